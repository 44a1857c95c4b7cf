/*
 * Holds a nationwide city label and two string keys for city names.
 */
package com.tellerel.flnews.net

object CityConstants {
    const val NATIONWIDE = "全国"
    const val CITY_NAME_KEY = "cityName"
    const val LOCATION_CITY_NAME_KEY = "locationCityName"
}
