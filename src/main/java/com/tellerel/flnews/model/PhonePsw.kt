package com.tellerel.flnews.model

/** Body of the phone + password login (psw encrypted). */
class PhonePsw(val phoneNo: String, val psw: String)
