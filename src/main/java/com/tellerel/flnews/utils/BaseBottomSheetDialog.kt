package com.tellerel.flnews.utils

/**
 * Comment sheet that opens expanded at the height getHeight gives, the screen height unless a
 * subclass says otherwise.
 */
open class BaseBottomSheetDialog : FullHeightBottomSheetDialog() {
    open fun getHeight(): Int = super.getScreenHeight()

    /**
     * getHeight's default calls super, not this method, so the two never recurse.
     */
    override fun getScreenHeight(): Int = getHeight()
}
