/*
 * Singleton callback for ad SDK initialization that ignores the reported status, so nothing waits
 * on or reacts to completion.
 */
package com.tellerel.flnews.activity

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object InitCompleteListener :OnInitializationCompleteListener 
{
    override fun onInitializationComplete(status: InitializationStatus?) {
        
    }
}
