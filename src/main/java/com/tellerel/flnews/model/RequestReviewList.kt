package com.tellerel.flnews.model

/** Body of the replay list of an anchor. */
class RequestReviewList(val anchor: String, val pageSize: Int, val pageNo: Int, val status: String)
