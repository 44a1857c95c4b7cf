package com.tellerel.flnews.model

/** Body of the recommended live list. */
class RequestLiveRecommendList(val pageSize: Int, val pageNo: Int, val status: String)
