/*
 * Share callback whose start, result, error and cancel handlers are all empty, so every share
 * outcome is ignored.
 */
package com.tellerel.flnews.activity

import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

class ShareResultListener : UMShareListener {
    override fun onStart(media: SHARE_MEDIA?) {
    
    }

    override fun onResult(media: SHARE_MEDIA?) {
   
    }

    override fun onError(media: SHARE_MEDIA?, throwable: Throwable?) {
    
    }

    override fun onCancel(media: SHARE_MEDIA?) {
       
    }
}
