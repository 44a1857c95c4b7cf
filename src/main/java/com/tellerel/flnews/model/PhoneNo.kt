package com.tellerel.flnews.model

/** Body of the phone + code login. */
class PhoneNo(val phoneNo: String, val phoneCode: String)
