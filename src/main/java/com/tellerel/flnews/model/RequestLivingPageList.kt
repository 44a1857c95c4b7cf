package com.tellerel.flnews.model

/** Body of the paged live lists by status ("直播中", "未开始", "回放"). */
class RequestLivingPageList(val status: String, val pageSize: Int, val pageNo: Int, val userId: String)
