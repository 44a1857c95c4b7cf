/*
 * Lists a course's chapters, lets the user tick chapters to buy with running price totals, and
 * asks the server for a play address when a chapter is tapped. On first visibility the list is
 * built, then the chapter list is fetched; the first chapter is marked as playing and its address
 * is handed to the hosting PingPongDetailActivity. Two lists hold the ticks, selected for single
 * picks and selectedAll for select-all, and isAll decides which one the pay button turns into
 * chapter ids for CoursePayActivity. Items with selectedState 1 are left out of select-all and out
 * of the all-ticked count.
 */
package com.tellerel.flnews.fragment

import android.content.Context
import android.content.Intent
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.activity.CoursePayActivity
import com.tellerel.flnews.activity.PingPongDetailActivity
import com.tellerel.flnews.activity.listener.TwoStringListener
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.CourseVideoBean
import com.tellerel.flnews.model.RequestCourseDetail
import com.tellerel.flnews.model.ResponseColumnVDODataBean
import com.tellerel.flnews.model.ResponseCourseVideoListBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.DurationFormatter
import com.tellerel.flnews.utils.NetworkUtils
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_pingpong_videomenu_layout.*
import okhttp3.Request

class PingPongVideoMenuFragment : LazyLoadBaseFragment() {
    /**
     * Read once from the arguments; toString on a missing value gives the text "null" rather than
     * null, and that text is what goes into the requests.
     */
    private val courseId by lazy { arguments?.getString("courseId").toString() }
    private val title by lazy { arguments?.getString("title").toString() }
    private var adapter: VideoMenuAdapter? = null
    /**
     * Rebuilt from zero by updatePrice or updateAllPrice and passed to CoursePayActivity as
     * extras.
     */
    var priceSum: Double = 0.00//添加购物车价格求和
    var vipSum: Double = 0.00//添加购物车价格求和
    /**
     * Starts empty and is handed to the adapter; a successful chapter fetch replaces this
     * reference with the server's list.
     */
    var items: MutableList<CourseVideoBean> = ArrayList()
    /**
     * Read by updatePrice and by the pay button when select-all is off.
     */
    var selected: MutableList<CourseVideoBean> = ArrayList()
    var selectedAll: MutableList<CourseVideoBean> = ArrayList()
    /**
     * Scratch list refilled on each pay click; the ArrayList cast holds because it is created as
     * an ArrayList.
     */
    private var chapterIds: MutableList<String> = ArrayList()
    companion object {
        // Held in the companion, so one listener is shared by every instance of this fragment.
        var vdoUrlRefresh: TwoStringListener? = null

        fun assignVdoUrlRefresh(vDOUrlRefresh: TwoStringListener) {
            vdoUrlRefresh = vDOUrlRefresh
        }
    }
    private var isAll = false//是否全选
    /**
     * Resets only the shown totals and greys the button; priceSum and vipSum keep their last
     * values.
     */
    private fun clearPrice() {
        sum.text = "应付：¥ 0"
        vip_sum.text = "会员价：¥ 0"
        goto_pay.text = "结算"
        goto_pay.setBackgroundColor(resources.getColor(R.color.color_999999))
    }
    /**
     * Uses the synthetic view references, so it must run after the view exists;
     * onFragmentFirstVisible calls it before the fetch so addData has an adapter to fill.
     */
    private fun initView() {
        adapter = VideoMenuAdapter(requireContext(), items)
        recyclerview?.run {
            layoutManager = LinearLayoutManager(requireContext()).apply {
                // Both flags are set on the layout manager before it is attached.
                setSmoothScrollbarEnabled(true)
                setAutoMeasureEnabled(true)
            }
            adapter = this@PingPongVideoMenuFragment.adapter
            // Scrolling is left to the enclosing scroll container.
            isNestedScrollingEnabled = false
        }
        /**
         * 全选中事件监听
         */
        select_iv_all_layout.setOnClickListener {
            if (isAll) {//当前是全选
                isAll = false
                // Items with selectedState 1 keep their tick state, matching how they are skipped
                // when select-all is turned on.
                adapter?.data?.filter { it.selectedState != 1 }?.forEach { it.selected = false }
                selected.clear()
                // After deselecting all, selectedAll is emptied too, so the pay button's check on
                // selectedAll.size fails with nothing ticked.
                selectedAll.clear()
                select_iv_all.setImageResource(R.mipmap.noselected_light)
                adapter?.notifyDataSetChanged()
                clearPrice()
            } else {
                isAll = true
                adapter?.data?.filter { it.selectedState != 1 }?.forEach { it.selected = true }
                // Builds a fresh list of eligible items; the adapter is created at the top of
                // initView, so the !! holds here. With 5 chapters of which 2 have selectedState 1,
                // selectedAll gets 3 entries.
                selectedAll = adapter?.data?.filter { it.selectedState != 1 }?.toMutableList()!!
                select_iv_all.setImageResource(R.mipmap.selected)
                adapter?.notifyDataSetChanged()
                updateAllPrice()
            }
        }

        /**
         * 结算
         */
        goto_pay.setOnClickListener {
            if (ClickThrottle.isClickAllowed()) {
                // Nothing happens unless at least one chapter is ticked in either list.
                if (selected.size > 0 || selectedAll.size > 0) {
                    activity?.let { it1 ->
                        val intent = Intent()
                        intent.setClass(activity!!, CoursePayActivity::class.java)
                        intent.putExtra("buyAll", isAll)
                        intent.putExtra("curriculumId", courseId)
                        intent.putExtra("priceSum", priceSum)
                        intent.putExtra("vipSum", vipSum)
                        intent.putExtra("title", title)
                        chapterIds.clear()
                        // isAll chooses which list supplies the ids, so the ids match the totals
                        // that were shown.
                        if (isAll) {//全选
                            selectedAll.forEach {
                                chapterIds.add(it.id)
                            }
                            intent.putStringArrayListExtra("chapterIds", chapterIds as ArrayList<String>)
                        } else {
                            selected.forEach {
                                chapterIds.add(it.id)
                            }
                            intent.putStringArrayListExtra("chapterIds", chapterIds as ArrayList<String>)
                        }
                        it1.startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * Sums every entry of selectedAll. Chapters priced 10.0 and 20.5 give priceSum 30.5, shown as
     * "应付：¥ 30.5"; the button turns orange only when the list is non-empty.
     */
    private fun updateAllPrice() {
        priceSum = 0.00
        vipSum = 0.00
        selectedAll.forEach {
            priceSum += it.price
            vipSum += it.priceVip
        }
        sum.text = "应付：¥ $priceSum"
        vip_sum.text = "会员价：¥ $vipSum"
        if (selectedAll.size > 0) {
            goto_pay.text = "结算"
            goto_pay.setBackgroundColor(resources.getColor(R.color.color_f1622e))

        } else {
            goto_pay.text = "结算"
            goto_pay.setBackgroundColor(resources.getColor(R.color.color_999999))
        }
    }

    /**
     * Same summing as updateAllPrice, but over selected; afterwards it also switches select-all on
     * when every eligible item is ticked.
     */
    private fun updatePrice() {
        priceSum = 0.00
        vipSum = 0.00
        selected.forEach {
            priceSum += it.price//添加购物车价格求和
            vipSum += it.priceVip//添加购物车价格求和
        }
        sum.text = "应付：¥ $priceSum"//添加购物车价格求和
        vip_sum.text = "会员价：¥ $vipSum"//添加购物车价格求和
        if (selected.size>0){
            goto_pay.text = "结算"
            goto_pay.setBackgroundColor(resources.getColor(R.color.color_f1622e))
        }else{
            goto_pay.text = "结算"
            goto_pay.setBackgroundColor(resources.getColor(R.color.color_999999))
        }
        // Counts items not marked selectedState 1. With 4 such items and 4 in selected, isAll
        // becomes true and the icon turns to selected. If the adapter is null, p is null, the
        // compare fails and nothing changes. This step only ever sets isAll to true.
        val p =adapter?.data?.filter { it.selectedState!=1 }?.toMutableList()?.size
        val s = selected.size
        if (p == s) {
            isAll = true
            select_iv_all.setImageResource(R.mipmap.selected)
        }
    }

    /**
     * Runs once; the view must be set up before the fetch so the response has an adapter to add
     * to.
     */
    override fun onFragmentFirstVisible() {
        // 仅一次
        initView()
        getSelectNewsDetail()
    }

    override fun getContentViewRes(): Int {
        return R.layout.fragment_pingpong_videomenu_layout
    }

    /**
     * Only delegates to the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Registers one item type (0) with one layout; every chapter row is bound by convert.
     */
    inner class VideoMenuAdapter(context: Context, data: MutableList<CourseVideoBean>) : BaseMultiItemQuickAdapter<CourseVideoBean, BaseViewHolder>(data) {
        init {
            addItemType(0, R.layout.youyue_video_item)
        }

        override fun convert(helper: BaseViewHolder, item: CourseVideoBean?) {
            helper.itemView.findViewById<TextView>(R.id.video_title).text = item?.title
            // The play icon is shown only on the chapter flagged as playing; the !! throws if the
            // bound item is null.
            if (item?.isSelectedPlay!!) {
                helper.itemView.findViewById<ImageView>(R.id.video_play).setImageResource(R.mipmap.video_playing_icon)
                helper.itemView.findViewById<ImageView>(R.id.video_play).visibility = VISIBLE
            } else {
                helper.itemView.findViewById<ImageView>(R.id.video_play).visibility = INVISIBLE
            }
            // Both view states set the same icon, so this only changes the image, not the
            // visibility chosen above.
            when (item?.viewState?.value) {
                0 -> {
                    helper.itemView.findViewById<ImageView>(R.id.video_play).setImageResource(R.mipmap.video_playing_icon)
                }
                1 -> {
                    helper.itemView.findViewById<ImageView>(R.id.video_play).setImageResource(R.mipmap.video_playing_icon)
                }
            }
            // Price type 1 shows the price plus "VIP免费", 2 shows "免费" and hides the VIP price, 3
            // shows both prices.
            when (item?.pricType?.value) {
                1 -> {
                    helper.itemView.findViewById<TextView>(R.id.price).text = "¥" + item.price
                    helper.itemView.findViewById<TextView>(R.id.vip_price).text = "VIP免费"
                    helper.itemView.findViewById<TextView>(R.id.vip_price).visibility = VISIBLE
                }
                2 -> {
                    helper.itemView.findViewById<TextView>(R.id.price).text = "免费"
                    helper.itemView.findViewById<TextView>(R.id.vip_price).visibility = GONE
                    // Marking the item here excludes it from select-all and from updatePrice's
                    // count, but only after its row has been bound once.
                    item.selectedState = 1
                }
                3 -> {
                    helper.itemView.findViewById<TextView>(R.id.price).text = "¥" + item.price
                    helper.itemView.findViewById<TextView>(R.id.vip_price).text = "VIP¥" + item.priceVip
                    helper.itemView.findViewById<TextView>(R.id.vip_price).visibility = VISIBLE
                }
            }
            // A tap clears the playing flag on every row, flags this one, redraws the list and
            // requests its play address; the host must be a PingPongDetailActivity or the cast
            // throws.
            helper.itemView.setOnClickListener {
                if (ClickThrottle.isClickAllowed()) {
                    (activity as PingPongDetailActivity).hideImage()
                    adapter?.data?.forEach { courseBean ->
                        courseBean.selectedPlay = false
                    }
                    item.selectedPlay = true
                    adapter?.notifyDataSetChanged()
                    getPlayVDO(item)
                }
            }
        }
    }
    
     /**
      * Returns early with a toast when offline. The request carries the course id and, when logged
      * in, the stored user's id, otherwise an empty id.
      */
     fun getSelectNewsDetail() {
         if (!NetworkUtils.isNetworkAvailable(requireContext())) {
             ToastUtils.showShort("网络不给力")
             return
         }
         val json = if (SportsApplication.isLoggedIn()) {
             val userJson = SPUtils.get(requireContext(), "user", "")
             // The user is stored as JSON in shared preferences and parsed back here.
             val bean = Gson().fromJson(userJson as String, UserBean::class.java)
             Gson().toJson(RequestCourseDetail(courseId,bean.id))
         }else{
             Gson().toJson(RequestCourseDetail(courseId,""))
         }
        HttpManager.postJsonAsync("https://api.sports.example/sport-api/pp/queryChapterPages", json, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, e: Exception) {
                e.logE()
                ToastUtils.showShort("网络不给力")
            }

            override fun onResponse(baseBean: BaseData) {
                if (baseBean.code == 200) {
                    // The payload arrives as a JSON string inside the response and is parsed a
                    // second time.
                    val data = baseBean.data as String
                    val datainfo = Gson().fromJson(data, ResponseCourseVideoListBean::class.java)
                    // addData appends to the adapter's list, so a second successful call would add
                    // the chapters again rather than replace them.
                    items = datainfo.data
                    adapter?.addData(items)
                    if (items.size>0){
                        // The first chapter starts as playing; if the host is not a
                        // PingPongDetailActivity, the callback returns before its address is
                        // requested.
                        items[0].selectedPlay=true
                        (activity as? PingPongDetailActivity ?: return).hideImage()
                        getPlayVDO(items[0])
                    }
                } else {
                    ToastUtils.showShort(baseBean.code.toString())
                }
            }
        })
    }


    /**
     * Posts the chapter id and user id to get play addresses. The stored user is parsed even when
     * logged out, but its id is read only when logged in.
     */
    fun getPlayVDO(item: CourseVideoBean?) {
        if (!NetworkUtils.isNetworkAvailable(activity!!)) {
            ToastUtils.showShort("网络不给力")
            return
        }
        val userJson = SPUtils.get(activity!!, "user", "").toString()
        val bean = Gson().fromJson(userJson, UserBean::class.java)
        val json = if (SportsApplication.isLoggedIn()) {
            Gson().toJson(RequestCourseDetail(item?.id!!,bean.id))
        }else{
            Gson().toJson(RequestCourseDetail(item?.id!!,""))
        }
        HttpManager.postJsonAsync("https://api.sports.example/sport-api/pp/palyVdo", json, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, e: Exception) {
                e.logE()
                ToastUtils.showShort("网络不给力")
            }

            override fun onResponse(baseBean: BaseData) {
                if (baseBean.code == 200) {
                    val data = baseBean.data as String
                    val datainfo: ResponseColumnVDODataBean = Gson().fromJson(data, ResponseColumnVDODataBean::class.java)
                    datainfo.logE()
                    // Only the first address in the content list is played.
                    if (datainfo.data.content.size>0){//只需要取第一位播放地址
                        // The address goes to the host together with the chapter's title,
                        // freeTimes and the item; with any other host, nothing plays.
                        val bean=datainfo.data.content[0]
                        (activity as? PingPongDetailActivity)?.play(bean?.url!!,item.title,item.freeTimes,item)
                    }else{
                        ToastUtils.showShort("播放地址有误")
                    }
                } else {
                    ToastUtils.showShort(baseBean.code.toString())
                }
            }
        })
    }
    /**
     * Uses the same request as getPlayVDO but only writes the first entry's duration into the
     * given TextView. Non-200 codes give no toast, and an empty content list leaves the text as it
     * was.
     */
    fun getPlayVDOTime(item: CourseVideoBean?, video_total_time: TextView) {
        if (!NetworkUtils.isNetworkAvailable(activity!!)) {
            ToastUtils.showShort("网络不给力")
            return
        }
        val userJson = SPUtils.get(activity!!, "user", "").toString()
        val user = Gson().fromJson(userJson, UserBean::class.java)
        val json = if (SportsApplication.isLoggedIn()) {
            Gson().toJson(RequestCourseDetail(item?.id!!,user.id))
        }else{
            Gson().toJson(RequestCourseDetail(item?.id!!,""))
        }
        HttpManager.postJsonAsync("https://api.sports.example/sport-api/pp/palyVdo", json, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, e: Exception) {
                e.logE()
                ToastUtils.showShort("网络不给力")
            }

            override fun onResponse(baseBean: BaseData) {
                if (baseBean.code == 200) {
                    val data = baseBean.data as String
                    val datainfo: ResponseColumnVDODataBean = Gson().fromJson(data, ResponseColumnVDODataBean::class.java)
                    datainfo.logE()
                    if (datainfo.data.content.size>0){//只需要取第一位播放地址
                        val bean=datainfo.data.content[0]
                        val size=datainfo.data.content[0].size!!
                        // A blank size gives an empty label; any other size is formatted by
                        // DurationFormatter.
                        video_total_time.text=if (size.length>0) DurationFormatter.formatDuration(datainfo.data.content[0].size) else ""
                    }
                }
            }
        })
    }
}
