/*
 * Callback that delivers one selected LiveBean to its implementer.
 */
package com.tellerel.flnews.activity.listener

import com.tellerel.flnews.model.LiveBean

interface LiveListener {

    fun onLiveSelected(live: LiveBean)
}
