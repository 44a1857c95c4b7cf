package com.tellerel.flnews.model

/** Body of the third-party login: otherType 1 WeChat, 2 Sina, 3 QQ, 4 Facebook, 5 other. */
class RequestThirdLogin(
    val headImage: String,
    val nickname: String,
    val otherAccount: String,
    val otherType: Int
)
