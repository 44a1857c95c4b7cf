package com.tellerel.flnews.activity

import android.app.Activity

/** A payment under way: the screen that started it, closed once the payment has gone through. */
class PayFlow(val activity: Activity)
