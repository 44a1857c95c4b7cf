package com.tellerel.flnews.model

/** Body of the user info request. */
class RequestUserInfoBean(val userId: String)
