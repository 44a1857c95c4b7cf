package com.tellerel.flnews.model

/** Body of the user update; type 6 changes the password (both passwords encrypted). */
class RequestUpdataUserBean(
    val nickname: String,
    val headImage: String,
    val addrArea: String,
    val club: String,
    val account: String,
    val newPsw: String,
    val oldPsw: String,
    val userId: String,
    val type: Int
)
