package com.tellerel.flnews.model

/** Empty body of the VIP plan list request. */
class PhoneBaseReq
