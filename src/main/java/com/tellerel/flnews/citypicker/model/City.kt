package com.tellerel.flnews.citypicker.model

/** A city the picker offers: its name, its province and its weather-code style id. */
open class City(val name: String, val province: String, val code: String)

/** A city of the picker's hot-city row. */
class HotCity(name: String, province: String, code: String) : City(name, province, code)

/** The city the location SDK found. */
class LocatedCity(name: String, province: String, code: String) : City(name, province, code)
