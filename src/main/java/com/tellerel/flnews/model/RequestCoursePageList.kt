package com.tellerel.flnews.model

/** Body of the paged course list of a column. */
class RequestCoursePageList(val columnId: String, val pageSize: Int, val pageNo: Int, val userId: String)
