package com.tellerel.flnews.model

/** Body of the news collect / uncollect requests. */
class RequestCollect(val newsId: String, val userId: String)
