package com.tellerel.flnews.activity

import com.google.android.gms.ads.v.b_2
import com.google.android.gms.ads.v.c_2

/**
 * Receives completion of ads initialisation and does nothing with the status.
 */
object InitCompleteListener :c_2 
{
    override fun a(status: b_2?) {
        
    }
}
