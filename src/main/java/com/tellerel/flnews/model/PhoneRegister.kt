package com.tellerel.flnews.model

/** Body of the register and reset-password requests (psw encrypted). */
class PhoneRegister(val phoneNo: String, val phoneCode: String, val psw: String)
