package com.tellerel.flnews.model

/** Body of the like / unlike requests: type 1 news or course, 2 comment. */
class RequestLike(val type: Int, val relatedId: String, val userId: String)
