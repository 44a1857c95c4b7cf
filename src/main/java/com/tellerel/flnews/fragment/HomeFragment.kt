/*
 * Builds the home screen's column pages. When the fragment first becomes visible, it wires up the
 * search and retry buttons and requests the column list. A successful response is parsed with
 * Gson. The id of any column whose pageType is 3 is saved in SPUtils under "liveTabId", those
 * columns are dropped, and the rest feed a ViewPager adapter and the tab strip. No network, a
 * request error or a non-200 code hides the progress view and shows the retry button. Jzvd videos
 * are released whenever a page is selected and when the fragment pauses.
 */
package com.tellerel.flnews.fragment

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.jzvd.Jzvd
import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
import com.tellerel.flnews.activity.SearchActivity
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.SubjectColumnBean
import com.tellerel.flnews.model.SubjectColumnList
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.NetworkUtils
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_home_layout.*
import okhttp3.Request

class HomeFragment : LazyLoadBaseFragment() {

    //实体集合
    private var subjectColumnList: MutableList<SubjectColumnBean> = arrayListOf()

    override fun onFragmentFirstVisible() {
        // Opens SearchActivity only while the fragment is attached to an activity.
        go_search.setOnClickListener {
            activity?.let {
                val intent = Intent()
                intent.setClass(requireContext(), SearchActivity::class.java)
                it.startActivity(intent)
            }
        }
        // Retry repeats the same request, but only when ClickThrottle allows the click.
        loading_refresh.setOnClickListener{
            if (ClickThrottle.isClickAllowed()){
                getSubjectColumn()
            }
        }
        getSubjectColumn()
    }

//     网络请求数据
    fun getSubjectColumn() {
        // Offline, the request is skipped and the screen shows the same retry state that a failed
        // request leaves.
        if (!NetworkUtils.isNetworkAvailable(activity)) { // 无网络时显示无网络
            loading_progress.visibility = View.GONE
            loading_refresh.visibility = View.VISIBLE
            ToastUtils.showShort(R.string.no_net)
            return
        }

        HttpManager.postJsonAsync("https://api.sportnews.example/sport-api/column/getColumn", "0", object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: Exception) {
                logE(exception)
                // The callback can arrive after the view is gone, and the synthetic view lookups
                // need a live view, so it returns without touching the UI.
                if (this@HomeFragment.view == null) return
                loading_progress.visibility = View.GONE
                loading_refresh.visibility = View.VISIBLE
                ToastUtils.showShort(R.string.no_net)
            }
            override fun onResponse(response: BaseData) {
                if (this@HomeFragment.view == null) return
                if (response.code == 200) {
                    loading_layout.visibility = View.GONE
                    // The payload's data field is expected to be a String holding JSON, which is
                    // parsed a second time into SubjectColumnList.
                    val dataStr = response.data as String
                    var subjectData = Gson().fromJson(dataStr, SubjectColumnList::class.java)

                    // A null column list throws here, before any UI is built.
                    subjectColumnList = subjectData.data!!

                    //找到有没有直播id
                    subjectColumnList.forEach {
                        // Each pageType 3 column overwrites the stored value, so with several of
                        // them the last id is kept.
                        if (it.pageType == 3) {
                            SPUtils.put(activity, "liveTabId", it.id)
                        }
                    }

                    //不显示直播栏目
                    subjectColumnList = subjectData.data!!.filterNot {
                        it.pageType == 3
                    }.toMutableList()

                    //重新生成viewPager和tabLayout
                    initViewPage()
                } else {
                    loading_progress.visibility = View.GONE
                    loading_refresh.visibility = View.VISIBLE
                    ToastUtils.showShort(response.code.toString())
                }
            }
        })
    }

    private fun initViewPage() {
        // A fresh adapter is built on every successful load. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        // lets only the visible page reach the resumed state.
        viewpage.adapter = object : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            // 按栏目类型创建对应的页面
            override fun getItem(position: Int): Fragment {
                val fragment: Fragment
                val bundle: Bundle
                // The pageType picks the page class and its arguments. Types 0 and 2 pass the column
                // id under "url", 1 and unknown types under "columnId". Type 4 passes linkUrl, so its
                // page loads a web address.
                when(subjectColumnList[position].pageType){
                    0->{
                        fragment = PingPongCourseFragment()
                        bundle = Bundle()
                        bundle.putString("url", subjectColumnList[position].id)
                    }

                    1->{
                        fragment = PublicFragment()
                        bundle = Bundle()
                        bundle.putString("columnId", subjectColumnList[position].id)
                        bundle.putString("title", subjectColumnList[position].name)
                    }

                    2->{
                        fragment = PublicVideoFragment()
                        bundle = Bundle()
                        bundle.putString("url", subjectColumnList[position].id)
                        bundle.putString("name", subjectColumnList[position].name)
                    }

                    4->{
                        fragment = PubWebViewFragment()
                        bundle = Bundle()
                        bundle.putString("url", subjectColumnList[position].linkUrl)
                    }
                    else->{
                        fragment = PublicFragment()
                        bundle = Bundle()
                        bundle.putString("columnId", subjectColumnList[position].id)
                        bundle.putString("title", subjectColumnList[position].name)
                    }
                }

                fragment.arguments = bundle
                return fragment
            }

            // Page count and titles come from the same list as getItem, so tab labels line up with
            // pages by index.
            override fun getCount(): Int = subjectColumnList.size
            override fun getPageTitle(position: Int): CharSequence? = subjectColumnList[position].name
        }
        // Binding after the adapter is set lets the tab strip read the titles from getPageTitle.
        tabLayout.setViewPager(viewpage)
        // A limit equal to the column count keeps every page alive once created; with 5 columns,
        // up to 5 neighbours on each side are retained. An empty list gives 0, which ViewPager
        // raises to 1.
        viewpage.offscreenPageLimit = subjectColumnList.size
        viewpage.currentItem = 0
        // Without columns there is no title view 0, so the first tab is only styled when the list
        // is non-empty.
        if (subjectColumnList.isNotEmpty()) {
            tabLayout.getTitleView(0).setTypeface(Typeface.DEFAULT_BOLD)
            tabLayout.getTitleView(0).setTextSize(18.2f)
        }
        viewpage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                    // Stops any video started on the page being left before the tab styling
                    // changes.
                    Jzvd.releaseAllVideos()
                    // The selected title becomes bold at 18.2 and every other title plain at 15.4,
                    // matching the styling set on tab 0 when the pager is first built.
                    for (i in 0 until tabLayout.tabCount) {
                        if (position == i) {
                            val titleView = tabLayout.getTitleView(position)
                            titleView.textSize = 18.2f
                            titleView.typeface = Typeface.DEFAULT_BOLD
                        } else {
                            val titleView = tabLayout.getTitleView(i)
                            titleView.textSize = 15.4f
                            titleView.typeface = Typeface.DEFAULT
                        }
                    }
            }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    override fun onPause() {
        super.onPause()
        // Pausing the fragment also stops playback, so video does not keep playing while the
        // fragment is in the background.
        Jzvd.releaseAllVideos()
    }

    /**
     * Layout resource that LazyLoadBaseFragment uses for this fragment.
     */
    override fun getContentViewRes(): Int = R.layout.fragment_home_layout

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
