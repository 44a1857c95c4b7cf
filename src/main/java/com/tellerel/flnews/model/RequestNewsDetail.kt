package com.tellerel.flnews.model

/** Body of the news and video detail requests. */
class RequestNewsDetail(val newsId: String, val userId: String)
