package com.tellerel.flnews.model

/** Body of the paged list requests of a column (mcode = column id). */
class RequestPageList(val mcode: String, val pageSize: Int, val pageNo: Int, val loginUserId: String)
