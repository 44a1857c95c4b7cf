package com.tellerel.flnews.model

/** Body of a VIP order: type "1" Alipay, "2" WeChat. */
class VipRequest(val type: String, val userId: String, val vipId: String)
