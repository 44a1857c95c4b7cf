/*
 * Loads the list of course columns from the server once the fragment first becomes visible, then
 * builds one ViewPager page and tab per column. onFragmentFirstVisible registers the app bar
 * listener and the retry button, then calls getSubjectColumn. On a 200 response, getSubjectColumn
 * replaces subjectColumnList and calls initViewPage. The pager adapter reads subjectColumnList on
 * every call, so the list must be filled before initViewPage runs. No network, a request error and
 * a non-200 code all end in the same state: progress hidden, retry shown and a no-network toast.
 */
package com.tellerel.flnews.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.CourseColumnBean
import com.tellerel.flnews.model.CourseColumnList
import com.tellerel.flnews.model.CourseColumnRequest
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.NetworkUtils
import com.tellerel.flnews.utils.logE
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_course_layout.*
import okhttp3.Request

class CourseFragment : LazyLoadBaseFragment(), AppBarLayout.OnOffsetChangedListener {

    /**
     * Columns from the last successful response, in tab order; empty until getSubjectColumn
     * succeeds.
     */
    private var subjectColumnList: MutableList<CourseColumnBean> = ArrayList()

    override fun getContentViewRes(): Int {
        return R.layout.fragment_course_layout
    }

    private fun initViewPage() {

        // Only the fragment of the current page is resumed
        viewpage.adapter = object : androidx.fragment.app.FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            // Each page gets a fresh PublicCourseFragment whose "url" argument carries the column
            // id, not a URL.
            override fun getItem(position: Int): Fragment {
                val fragment = PublicCourseFragment()
                val bundle = Bundle()
                bundle.putString("url", subjectColumnList[position].id)
                fragment.arguments = bundle
                return fragment
            }

            override fun getCount(): Int {
                return subjectColumnList.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return subjectColumnList[position].name
            }
        }
        tabLayout.setViewPager(viewpage)
        // The limit equals the column count, so every column page stays alive once created and
        // switching tabs does not rebuild it.
        viewpage.offscreenPageLimit = subjectColumnList.size
        viewpage.currentItem = 0

        viewpage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Restyles every tab on each selection: the selected tab gets 18.2sp bold and every
            // other tab gets 15.4sp regular.
            override fun onPageSelected(position: Int) {
                val count = tabLayout.tabCount
                for (i in 0 until count) {
                    if (position == i) {
                        val textView = tabLayout.getTitleView(position)
                        textView.textSize = 18.2f
                        textView.typeface = Typeface.DEFAULT_BOLD
                    } else {
                        val textView = tabLayout.getTitleView(i)
                        textView.textSize = 15.4f
                        textView.typeface = Typeface.DEFAULT
                    }
                }
            }
        })
        // Page 0 is styled by hand because currentItem is set to 0 before the listener is added,
        // so onPageSelected never fires for the first page.
        tabLayout.getTitleView(0).typeface = Typeface.DEFAULT_BOLD
        tabLayout.getTitleView(0).textSize = 18.2f

    }

    override fun onFragmentFirstVisible() {
        // This registration sits outside getSubjectColumn, so repeated retries do not add the
        // listener again.
        app_bar_view.addOnOffsetChangedListener(this)

        loading_refresh.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A retry starts a new request only when ClickThrottle.isClickAllowed() returns
                // true.
                if (ClickThrottle.isClickAllowed()) {
                    getSubjectColumn()
                }
            }
        })
        getSubjectColumn()
    }

    fun getSubjectColumn() {
        // Without a network the request is skipped and the retry state is shown at once.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            //show the loading error
            loading_progress.visibility = View.GONE
            loading_refresh.visibility = View.VISIBLE
            ToastUtils.showShort(R.string.no_net)
            return
        }

        val columnRequestBody = CourseColumnRequest("")
        val json = Gson().toJson(columnRequestBody)
        HttpManager.postJsonAsync("https://api.newsapp.example/sport-api/cl/queryTypePages", json, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: Exception) {
                // The reply can arrive after the fragment's view is gone, so the callback returns
                // before touching any view.
                if (this@CourseFragment.view == null) return
                logE(exception)
                loading_progress.visibility = View.GONE
                loading_refresh.visibility = View.VISIBLE
                ToastUtils.showShort(R.string.no_net)
            }

            override fun onResponse(response: BaseData) {
                if (this@CourseFragment.view == null) return
                if (response.code == 200) {
                    loading_layout.visibility = View.GONE
                    // data carries the payload as a JSON string, which is parsed a second time
                    // into CourseColumnList; a null list inside it throws at the !! assertion.
                    val json = response.data as String
                    val subjectColumnRespBody = Gson().fromJson(json, CourseColumnList::class.java)
                    subjectColumnList = subjectColumnRespBody.data!!

                    initViewPage()
                } else {
                    loading_progress.visibility = View.GONE
                    loading_refresh.visibility = View.VISIBLE
                    ToastUtils.showShort(R.string.no_net)
                    logE(response.code.toString())
                }
            }
        })
    }

    /**
     * The toolbar gets the shape_bg scrim only when the bar is fully collapsed. With a
     * totalScrollRange of 300, an offset of 0 or -150 clears the scrim, and -300 sets it.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        if (verticalOffset == 0) {
            collapsing_toolbar.setContentScrim(null)
        } else if (Math.abs(verticalOffset) >= appBarLayout!!.totalScrollRange) {
            collapsing_toolbar.setContentScrimResource(R.drawable.shape_bg)
        } else {
            collapsing_toolbar.setContentScrim(null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
