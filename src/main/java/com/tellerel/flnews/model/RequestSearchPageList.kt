package com.tellerel.flnews.model

/** Body of the paged search requests (title = the keyword). */
class RequestSearchPageList(val title: String, val pageSize: Int, val pageNo: Int)
