package com.tellerel.flnews.model

/** Body of the request for a login / register code. */
class PhoneCode(val phone: String)
