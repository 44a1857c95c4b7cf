package com.tellerel.flnews.model

/** Body of the paged match list of a column. */
class RequestMatchPageList(val columnId: String, val pageSize: Int, val pageNo: Int, val userId: String)
