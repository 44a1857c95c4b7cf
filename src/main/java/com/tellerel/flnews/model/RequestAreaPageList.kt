package com.tellerel.flnews.model

/** Body of the paged meet-ball list of a city. */
class RequestAreaPageList(val cityName: String, val pageSize: Int, val pageNo: Int, val userId: String)
