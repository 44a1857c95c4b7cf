/*
 * Shows the anchor panel of a live detail screen: a fixed host label, the description of the
 * program passed in as JSON, and two horizontal lists, one of programs with the live status and
 * one of the current anchor's programs. When the fragment first becomes visible, it decodes the
 * argument and builds both lists with empty adapters. It then posts two asynchronous requests to
 * the same page endpoint. Each successful response replaces its adapter's data, leaving out the
 * program being watched. Tapping an item in either list opens LiveDetailActivity for that item and
 * closes the current activity.
 */
package com.tellerel.flnews.fragment

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.activity.LiveDetailActivity
import com.tellerel.flnews.R
import com.tellerel.flnews.fragment.adapter.LiveRecommendAdapter
import com.tellerel.flnews.fragment.adapter.ReviewAdapter
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.CommonConfig
import com.tellerel.flnews.model.ContentVdoUrlBean
import com.tellerel.flnews.model.LiveBean
import com.tellerel.flnews.model.RequestLiveRecommendList
import com.tellerel.flnews.model.RequestReviewList
import com.tellerel.flnews.model.ResponseColumnLiveDataBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.NetworkUtils
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import okhttp3.Request

class AnchorFragment : LazyLoadBaseFragment() {
    /**
     * Both adapters stay null until initView runs, and the callbacks use safe calls, so a response
     * that arrives before then only updates the backing list field.
     */
    private var recommendAdapter: LiveRecommendAdapter? = null;
    private var reViewAdapter: ReviewAdapter? = null;
    //正在直播的其他节目
    var liveRecommendItems: List<LiveBean> = arrayListOf();
    //当前主播的其他节目
    var liveReviewItems: List<LiveBean> = arrayListOf()
    /**
     * This is read once, on first access. When the arguments or the "liveBean" key are missing,
     * Kotlin's toString on null gives the literal text "null", which is then passed to
     * CommonConfig.fromJson.
     */
    private val liveBeanStr: String by lazy {
        arguments?.getString("liveBean").toString()
    }

    override fun getContentViewRes(): Int = R.layout.live_anchor_fragment_layout

    /**
     * Sets up the review list first and the recommend list second, each with a horizontal
     * LinearLayoutManager so items scroll sideways. If the fragment has no view yet, the adapters
     * are still created but attached to no RecyclerView.
     */
    private fun initView() {
        reViewAdapter = ReviewAdapter(
            this,
            liveReviewItems
        )
        view?.findViewById<RecyclerView>(R.id.live_review_recyclerView)?.run {
            val gridLayoutManager = LinearLayoutManager(requireContext())
            gridLayoutManager?.orientation = LinearLayoutManager.HORIZONTAL
            layoutManager = gridLayoutManager;
            itemAnimator = DefaultItemAnimator();
            adapter = reViewAdapter
        }

        // Taps that ClickThrottle does not allow are ignored. The item is read from the adapter's
        // current data, so after a response replaces the list, the position refers to the new
        // items.
        reViewAdapter?.setOnItemClickListener { adapter, _, position ->
            if (ClickThrottle.isClickAllowed()) {
                val datum: LiveBean = adapter.getData()[position] as LiveBean
                val liveState = datum.liveStatus?.value ?: return@setOnItemClickListener
                val pullUrl: ContentVdoUrlBean? = datum.pullUrl
                // Only the first pull URL is used; an empty or null content list, or a null URL,
                // yields the text "null" below.
                val url: String? = pullUrl?.content?.firstOrNull()?.url
                val intent = Intent();
                intent.setClass(requireActivity(), LiveDetailActivity::class.java);
                intent.putExtra("ROOM_ID", datum.roomId);
                intent.putExtra("liveUrl", url.toString());
                intent.putExtra("liveBean", datum.toJson());
                // An item with no liveStatus opens no detail screen.
                intent.putExtra("liveState", liveState);
                // The detail activity is started before the host is finished, so the tapped room
                // replaces the current screen instead of stacking on top of it.
                startActivity(intent);
                requireActivity().finish();
            }
        }


        recommendAdapter = LiveRecommendAdapter(
            this,
            liveRecommendItems
        )
        view?.findViewById<RecyclerView>(R.id.live_recommend_recyclerView)?.run {
            val gridLayoutManager = LinearLayoutManager(requireContext())
            gridLayoutManager?.orientation = LinearLayoutManager.HORIZONTAL
            layoutManager = gridLayoutManager;
            itemAnimator = DefaultItemAnimator();
            adapter = recommendAdapter
        }
        // This is handled the same way as the review list: the tapped program opens in
        // LiveDetailActivity and the current activity is closed.
        recommendAdapter?.setOnItemClickListener { adapter, _, position ->
            if (ClickThrottle.isClickAllowed()) {
                val datum: LiveBean = adapter.getData()[position] as LiveBean
                val liveState = datum.liveStatus?.value ?: return@setOnItemClickListener
                val pullUrl: ContentVdoUrlBean? = datum.pullUrl
                val url: String? = pullUrl?.content?.firstOrNull()?.url
                val intent = Intent();
                intent.setClass(requireActivity(), LiveDetailActivity::class.java);
                intent.putExtra("ROOM_ID", datum.roomId);
                intent.putExtra("liveUrl", url.toString());
                intent.putExtra("liveBean", datum.toJson());
                // An item with no liveStatus opens no detail screen.
                intent.putExtra("liveState", liveState);
                startActivity(intent);
                requireActivity().finish();
            }
        }
    }

    /**
     * initView must run before the two requests so the adapters exist when the callbacks fire. The
     * nickname field always shows the fixed text 主播, not a value from the bean.
     */
    override fun onFragmentFirstVisible() {
        var liveBean = CommonConfig.fromJson(liveBeanStr, LiveBean::class.java)
        initView()
        view?.findViewById<TextView>(R.id.anchor_nickname)?.run {
            text = "主播"
        }
        view?.findViewById<TextView>(R.id.anchor_des)?.run {
            text = liveBean.desc
        }
        getReviewListPageData(liveBean)
        getLiveRecommendListPageData(liveBean)
    }


    /**
     * With no network it shows a toast and sends nothing. Otherwise it asks for programs with the
     * literal status 直播中, and on code 200 it parses response.data as a JSON string into
     * ResponseColumnLiveDataBean.
     */
    fun getLiveRecommendListPageData(liveBean: LiveBean) {
        if (!NetworkUtils.isNetworkAvailable(requireActivity())) {  //判断网络是不是可用
            ToastUtils.showShort("网络不给力")
            return
        }
        val requestLiveRecommendList = RequestLiveRecommendList(10, 1, "直播中");

        val gson = Gson()
        val requestBody = gson.toJson(requestLiveRecommendList)

        HttpManager.postJsonAsync(
            "https://api.sports-news.example/sport-api/live/selectLivePage",
            requestBody,
            object : ResultCallback<BaseData>() {
                // Failures are logged and shown as a toast, and the list keeps whatever it showed
                // before.
                override fun onError(request: Request, e: Exception) {
                    logE(e)
                    ToastUtils.showShort("网络不给力")
                }

                override fun onResponse(response: BaseData) {
                    if (response.code == 200) {
                        val responseColumnLiveDataBean = gson.fromJson(
                            response.data as String,
                            ResponseColumnLiveDataBean::class.java
                        )
                        var liveBeans: MutableList<LiveBean> = arrayListOf();
                        for (liveBeanData in responseColumnLiveDataBean.data) {
                            // An item is skipped when its id equals either the liveId or the id of
                            // the watched bean. For example, watching id 7 with liveId 12 drops
                            // items 7 and 12 and keeps the rest.
                            if (liveBeanData.id != liveBean.liveId && liveBeanData.id != liveBean.id) {
                                liveBeans.add(liveBeanData)
                            }
                        }
                        // The list is replaced, not appended: the adapter is cleared first, so
                        // each response shows only its own results. A non-200 code leaves the old
                        // list in place.
                        liveRecommendItems = liveBeans.toList();
                        recommendAdapter?.data?.clear()
                        recommendAdapter?.addData(liveRecommendItems)
                    }

                }
            })
    }

    /**
     * Builds its request from the bean's anchor with the literal 回放. When anchor is null, no
     * RequestReviewList is made and the null value is what Gson serializes as the body.
     */
    fun getReviewListPageData(liveBean: LiveBean) {
        if (!NetworkUtils.isNetworkAvailable(requireActivity())) {  //判断网络是不是可用
            ToastUtils.showShort("网络不给力")
            return
        }
        var anchor = liveBean.anchor
        val requestReviewList = anchor?.let { RequestReviewList(it, 10, 1, "回放") };

        val gson = Gson()
        val requestBody = gson.toJson(requestReviewList)

        HttpManager.postJsonAsync(
            "https://api.sports-news.example/sport-api/live/selectLivePage",
            requestBody,
            object : ResultCallback<BaseData>() {
                override fun onError(request: Request, e: Exception) {
                    logE(e)
                    ToastUtils.showShort("网络不给力")
                }

                override fun onResponse(response: BaseData) {
                    if (response.code == 200) {
                        val responseColumnLiveDataBean = gson.fromJson(
                            response.data as String,
                            ResponseColumnLiveDataBean::class.java
                        )
                        var liveBeans: MutableList<LiveBean> = arrayListOf();
                        for (liveBeanData in responseColumnLiveDataBean.data) {
                            // Uses the same exclusion as the recommend list, so the program on
                            // screen is left out of its own anchor's items.
                            if (liveBeanData.id != liveBean.liveId && liveBeanData.id != liveBean.id) {
                                liveBeans.add(liveBeanData)
                            }
                        }
                        // Clearing before adding keeps the adapter's contents equal to
                        // liveReviewItems after each successful response.
                        liveReviewItems = liveBeans.toList();
                        reViewAdapter?.data?.clear()
                        reViewAdapter?.addData(liveReviewItems)
                    }

                }
            })
    }




    /**
     * Adds nothing to the base behaviour. The adapter fields are not cleared here, so they keep
     * pointing at the adapters built for the old view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
