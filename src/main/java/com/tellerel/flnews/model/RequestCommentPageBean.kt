package com.tellerel.flnews.model

/** Body of the paged comment lists. */
class RequestCommentPageBean(val newsId: String, val userId: String, val perSize: Int, val nowPage: Int)
