package com.tellerel.flnews.model

/** Body of the paged list of all live programmes. */
class RequestAllLivingPageList(val pageSize: Int, val pageNo: Int, val userId: String)
