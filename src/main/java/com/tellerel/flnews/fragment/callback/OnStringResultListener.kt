/*
 * Callback interface that delivers one String through onResult.
 */
package com.tellerel.flnews.fragment.callback

interface OnStringResultListener {
    fun onResult(result: String)
}
