/*
 * Receives share start, result, error and cancel events and ignores all four, so a share made with
 * this listener has no side effects here.
 */
package com.tellerel.flnews.fragment

import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

class ShareResultListener: UMShareListener {

    override fun onStart(media: SHARE_MEDIA?) {}

    override fun onResult(media: SHARE_MEDIA?) {}

    override fun onError(media: SHARE_MEDIA?, throwable: Throwable?) {}

    override fun onCancel(media: SHARE_MEDIA?) {}
}
