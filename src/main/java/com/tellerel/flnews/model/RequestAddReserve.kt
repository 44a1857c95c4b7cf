package com.tellerel.flnews.model

/** Body of the add / cancel reservation requests of a live programme. */
class RequestAddReserve(val liveId: String, val requestId: String)
