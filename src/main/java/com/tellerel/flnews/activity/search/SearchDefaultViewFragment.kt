/*
 * Offers four search categories once the fragment is first shown. A tap on a category view stores
 * a number from 1 to 4 under "keyType" through SPUtils, then asks the hosting SearchActivity to
 * react through onKeyTypeSelected. Views are looked up once and kept in a per-fragment map, which
 * is emptied when the view is destroyed.
 */
package com.tellerel.flnews.activity.search

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.tellerel.flnews.R
import com.tellerel.flnews.activity.SearchActivity
import com.tellerel.flnews.fragment.LazyLoadBaseFragment
import com.tellerel.flnews.utils.SPUtils

class SearchDefaultViewFragment : LazyLoadBaseFragment() {

    private var keyWordListener: KeyWordSelectedListener? = null
    private var viewCache: HashMap<Int, View?>? = null
    override fun onFragmentFirstVisible() {
        // The preference is written before onKeyTypeSelected runs, so the activity sees the new
        // value; the cast throws if the host is a different activity.
        getCachedView(R.id.news_type)!!.setOnClickListener {
            SPUtils.instance.put(requireActivity(), "keyType", 1)
            (activity as SearchActivity).onKeyTypeSelected()
        }

        getCachedView(R.id.pingpong_type)!!.setOnClickListener {
            SPUtils.instance.put(requireActivity(), "keyType", 2)
            (activity as SearchActivity).onKeyTypeSelected()
        }

        getCachedView(R.id.live_type)!!.setOnClickListener {
            SPUtils.instance.put(requireActivity(), "keyType", 3)
            (activity as SearchActivity).onKeyTypeSelected()
        }

        getCachedView(R.id.course_type)!!.setOnClickListener {
            SPUtils.instance.put(requireActivity(), "keyType", 4)
            (activity as SearchActivity).onKeyTypeSelected()
        }
    }

    /**
     * Fires the news view's click handler, which stores keyType 1 and notifies the activity
     * exactly as a tap would; throws if the view does not exist yet.
     */
    fun getObserver() {
        ( getCachedView(R.id.news_type)!! as TextView).performClick()
    }

    override fun onAttach(activity: Activity) {
        try {
            // The host must implement KeyWordSelectedListener; a failed cast is rethrown with the
            // activity named in the message.
            keyWordListener = activity as KeyWordSelectedListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement KeyWordSeclctedListener")
        }

        super.onAttach(activity)
    }

    fun getCachedView(viewId: Int): View? {
        var cache = viewCache
        if (cache == null) {
            cache = hashMapOf()
            viewCache = cache
        }
        var v = cache!![viewId]
        // Misses are not stored, so a lookup made before the view exists is retried on the next
        // call instead of being remembered as null.
        if (v == null) {
            v = view?.findViewById(viewId)
            if (v == null) {
                return null
            }
            cache[viewId] = v
        }
        return v
    }


    private fun clearViews() {
        viewCache?.clear()
    }

    interface KeyWordSelectedListener {
        fun onKeyWordSelected(keyWord: String)
    }

    override fun getContentViewRes(): Int = R.layout.fragment_default_catergory

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the map here keeps views of the destroyed layout from being returned after a
        // new layout is inflated.
        clearViews()
    }
}
