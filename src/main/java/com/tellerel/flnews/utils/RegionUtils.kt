package com.tellerel.flnews.utils

/** City names as the location SDK, the city picker and the API use them. */
object RegionUtils {
    /**
     * This is the object itself, so RegionUtils.instance.normalizeCity and
     * RegionUtils.normalizeCity are the same call.
     */
    val instance get() = this

    /** "深圳市" and "深圳" both give "深圳", the form the API takes and the city picker shows. */
    fun normalizeCity(city: String): String = city.trim().removeSuffix("市")

    /** The located city; where the SDK leaves it empty (county-level cities) the district. */
    fun resolveCity(city: String?, district: String?): String = if (city.isNullOrEmpty()) district.orEmpty() else city

    /** An 11-digit mainland mobile number starting with 13 to 19. */
    fun isValidMobile(phone: String) = Regex("1[3-9]\\d{9}").matches(phone)
}
