package com.tellerel.flnews.model

/** Body of the request that sets the user's city. */
class RequestAddArea(val addrArea: String, val userId: String)
