/*
 * Callback interface with a single no-argument completion notification.
 */
package com.tellerel.flnews.fragment.callback

interface OnCompleteListener {
    fun onComplete()
}
