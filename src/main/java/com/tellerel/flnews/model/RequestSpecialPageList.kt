package com.tellerel.flnews.model

/** Body of the paged list of a special. */
class RequestSpecialPageList(val specialId: String, val pageSize: Int, val pageNo: Int)
