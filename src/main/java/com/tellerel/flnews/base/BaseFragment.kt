package com.tellerel.flnews.base

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import com.tellerel.flnews.fragment.LazyLoadBaseFragment

/**
 * Lazy-loading fragment that keeps its inflated view as rootView; onFragmentFirstVisible runs on
 * the first resume of each view.
 */
abstract class BaseFragment : LazyLoadBaseFragment() {

    var rootView: View? = null

    @LayoutRes
    abstract fun getLayoutResources(): Int

    override fun getContentViewRes(): Int = getLayoutResources()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set after super, so rootView stays null until the view exists. Nothing here clears it
        // when the view is destroyed.
        rootView = view
    }
}
