/*
 * Base fragment that inflates its layout once and returns the same root view from later
 * onCreateView calls. It runs initViews each time a view is created and turns setUserVisibleHint
 * calls into onVisibilityChanged callbacks. Views found by id are cached, and the cache is emptied
 * when the view is destroyed.
 */
package com.tellerel.flnews.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

abstract class BaseLazyFragment : Fragment(){

    var isVisibleToUser = false
    var rootView:View? = null
    var isInflated = false

    private var viewCache: HashMap<Int, View?>? = null
    protected open fun onVisibilityChanged(isVisibleToUser: Boolean) {}

    open fun findCachedView(viewId: Int): View? {
        var viewCache = viewCache
        if (viewCache == null) {
            viewCache = hashMapOf()
            this.viewCache = viewCache
        }
        var v = viewCache[viewId]
        if (v == null) {
            v = view?.findViewById(viewId)
            viewCache[viewId] = v
        }
        return v
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    abstract @LayoutRes
    fun getLayoutId(): Int

    abstract fun initViews()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // rootView survives onDestroyView, so a recreated view reuses the first inflated hierarchy
        // and initViews runs on it again.
        if (rootView == null) {
            rootView = inflater.inflate(
                getLayoutId(), container, false)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Trace: a true hint after false calls onVisibilityChanged(true). A false hint after true
        // calls onVisibilityChanged(false) and resets isInflated. Before rootView exists only
        // isInflated can change, and isVisibleToUser keeps its old value.
        if (isVisibleToUser) {
            this.isInflated = true
        }

        if (rootView == null) {
            return
        }
        if (this.isVisibleToUser && isInflated) {
            onVisibilityChanged(false)
            this.isInflated = false
        }
        if (!this.isVisibleToUser && isInflated) {
            onVisibilityChanged(true)
        }
        this.isVisibleToUser = isVisibleToUser
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
