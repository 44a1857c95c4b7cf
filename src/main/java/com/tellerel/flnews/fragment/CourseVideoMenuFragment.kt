/*
 * Shows a course's chapter list, lets the user tick single chapters or all of them for purchase,
 * keeps a running price total, and starts playback of a chosen chapter. On first visibility the
 * fragment parses the course bean from its arguments, registers a local broadcast receiver, builds
 * the views and fetches the chapter list; each matching broadcast fetches the list again.
 * Selection state is split between the fragment fields selected, selectedAll and isAll and each
 * CourseVideoBean's selected, selectedState and selectedPlay flags, which the inner adapter reads
 * when binding rows and writes from its click handlers. The price labels are rewritten by
 * clearPrice, updatePrice and updateAllPrice, and the pay button passes the chosen chapter ids and
 * totals to CoursePayActivity. Playing a chapter posts its id and asks the hosting
 * CourseDetailActivity to play the returned URL.
 */
package com.tellerel.flnews.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.activity.CourseDetailActivity
import com.tellerel.flnews.activity.CoursePayActivity
import com.tellerel.flnews.activity.LoginActivity
import com.tellerel.flnews.activity.listener.TwoStringListener
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.CommonConfig
import com.tellerel.flnews.model.CourseBean
import com.tellerel.flnews.model.CourseVideoBean
import com.tellerel.flnews.model.PlayBackUrl
import com.tellerel.flnews.model.RequestCourseDetail
import com.tellerel.flnews.model.ResponseColumnVDODataBean
import com.tellerel.flnews.model.ResponseCourseVideoListBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.NetworkUtils
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import okhttp3.Request

class CourseVideoMenuFragment : LazyLoadBaseFragment(){

    /**
     * Read once from the arguments on first access. A missing argument gives the text "null" here,
     * because toString() on a null String? returns that text rather than a Kotlin null.
     */
    private val courseId: String by lazy {
        arguments?.getString("courseId").toString()
    }

    private val title: String by lazy {
        arguments?.getString("title").toString()
    }

    /**
     * JSON text of the whole course; onFragmentFirstVisible parses it into courseBean.
     */
    private val courseBeanStr: String by lazy {
        arguments?.getString("bean").toString()
    }

    private var adapter: VideoMenuAdapter? = null
    /**
     * Set in onFragmentFirstVisible before any click handler exists. Its price and priceVip are
     * the whole-course prices used by choseAllCourse and by the pay button's buy-all path, both of
     * which dereference it with !!.
     */
    private var courseBean: CourseBean? = null
    /**
     * Chapter list from the latest successful fetch; it is handed to the adapter with setNewData,
     * so the adapter and this field refer to the same list afterwards.
     */
    var items = mutableListOf<CourseVideoBean>()
    /**
     * Chapters ticked one by one, or, after select-all, a filtered copy of every purchasable
     * chapter. updatePrice totals only this list.
     */
    var selected = mutableListOf<CourseVideoBean>()
    /**
     * Filled only by the select-all handler, with the chapters whose selectedState is not 1;
     * emptied by deselect-all, by unticking a single row and by every fetch.
     */
    var selectedAll = mutableListOf<CourseVideoBean>()
    /**
     * True only between a select-all tap and the next deselect-all, single untick or fetch; it
     * decides whether the pay button sends buyAll and whole-course prices.
     */
    private var isAll = false
    /**
     * Lets only the first successful fetch with a non-empty list auto-play the first chapter;
     * refetches triggered by the broadcast leave playback alone.
     */
    private var isFirstTime = true
    /**
     * Totals from the last updatePrice or updateAllPrice call; the pay button sends them to the
     * pay screen on the per-chapter path.
     */
    var priceSum = 0.0
    var vipSum = 0.0

    companion object {
        /**
         * Held in the companion object, so one listener is shared by every instance of this
         * fragment; calling registerVdoUrlRefresh again replaces the previous one.
         */
        var vdoUrlRefresh: TwoStringListener? = null

        fun registerVdoUrlRefresh(vDOUrlRefresh: TwoStringListener) {
            this.vdoUrlRefresh = vDOUrlRefresh
        }
    }

    override fun getContentViewRes(): Int {
        return R.layout.fragment_videomenu_layout
    }

    /**
     * Kept as a field so the same receiver object is registered in onFragmentFirstVisible and
     * unregistered in onDestroy.
     */
    private val refreshCourseVideoListStateBroad = RefreshCourseVideoListStateBroad()

    /**
     * Order matters: courseBean must be parsed before any price or pay handler can read it, and
     * initView must create the adapter and views before getSelectNewsDetail's response writes to
     * them.
     */
    override fun onFragmentFirstVisible() {
        courseBean = CommonConfig.fromJson(courseBeanStr, CourseBean::class.java)
        // Only broadcasts sent through LocalBroadcastManager with exactly this action string reach
        // the receiver.
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(refreshCourseVideoListStateBroad, IntentFilter("com.tellerel.flnews.refresh.course.videolist"))
        initView()
        getSelectNewsDetail()
    }

    /**
     * Writes zeroed price labels, builds the adapter and RecyclerView, and wires the select-all
     * and pay buttons. The labels depend on the stored user: a VIP (isVip() == 1) sees the member
     * price as the headline and the original price below it, while other users and logged-out
     * users see the amount payable with the member price below.
     */
    private fun initView(){
        if (SportsApplication.isLoggedIn()){
            val userStr = SPUtils.instance[requireActivity(),"user",""].toString()
            val bean = Gson().fromJson(userStr,UserBean::class.java)
            if (bean.isVip() == 1){
                (requireView().findViewById(R.id.price_title) as TextView).text = "会员价："
                (requireView().findViewById(R.id.price_no) as TextView).text = "¥ 0"
                (requireView().findViewById(R.id.vip_sum) as TextView).text = "原价：¥ 0"
            } else {
                (requireView().findViewById(R.id.price_title) as TextView).text = "应付："
                (requireView().findViewById(R.id.price_no) as TextView).text = "¥ 0"
                (requireView().findViewById(R.id.vip_sum) as TextView).text = "会员价：¥ 0"
            }
        } else {
            (requireView().findViewById(R.id.price_title) as TextView).text = "应付："
            (requireView().findViewById(R.id.price_no) as TextView).text = "¥ 0"
            (requireView().findViewById(R.id.vip_sum) as TextView).text = "会员价：¥ 0"
        }
        // Built over the current, still empty items list; each fetch later replaces its contents
        // through setNewData.
        adapter = VideoMenuAdapter(requireContext(),items)
        (requireView().findViewById(R.id.recyclerview) as RecyclerView?)?.apply {
            layoutManager = LinearLayoutManager(requireContext()).apply {
                // Smooth scrollbar and auto-measure are set on the layout manager. The list is not
                // nested-scrolled, so the enclosing view is what does the scrolling.
                setSmoothScrollbarEnabled(true)
                setAutoMeasureEnabled(true)
            }
            itemAnimator = DefaultItemAnimator()
            adapter = this@CourseVideoMenuFragment.adapter
            isNestedScrollingEnabled = false
        }

        (requireView().findViewById(R.id.select_iv_all_layout) as LinearLayoutCompat).setOnClickListener {
            // Deselect-all touches only rows whose selectedState is not 1, so free or already
            // viewable rows keep their locked marker.
            if (isAll){
                isAll = false
                adapter?.data?.filter {
                    it.selectedState != 1}?.forEach {
                    it.selected = false
                }
                selected.clear()
                // After deselect-all, both selectedAll and selected are emptied, so the pay
                // button's "selected or selectedAll non-empty" test fails.
                selectedAll.clear()
                (requireView().findViewById(R.id.select_iv_all)as ImageView).setImageResource(R.mipmap.noselected_light)
                // Rebinding every row redraws each select box from its item's selected flag;
                // clearPrice then zeroes the totals and greys the pay button.
                adapter?.notifyDataSetChanged()
                clearPrice()
            } else {
                // Select-all marks every purchasable row and fills selectedAll and selected with
                // two separate filtered lists. Example: five chapters, two of them with
                // selectedState 1, leave both lists holding the other three.
                isAll = true
                adapter?.data?.filter {
                    it.selectedState != 1
                }?.forEach {
                    it.selected = true
                }
                selectedAll = adapter?.data?.filter {
                        it.selectedState != 1
                }?.toMutableList()!!
                selected.clear()
                selected = adapter?.data?.filter {
                        it.selectedState != 1
                }?.toMutableList()!!
                (requireView().findViewById(R.id.select_iv_all)as ImageView).setImageResource(R.mipmap.selected)
                adapter?.notifyDataSetChanged()
                // updateAllPrice sums selectedAll and then, since isAll is now true,
                // choseAllCourse overwrites the labels with the whole-course prices.
                updateAllPrice()
            }
        }

        (requireView().findViewById(R.id.goto_pay)as TextView).setOnClickListener {
            // ClickThrottle lets a tap through only when isClickAllowed returns true.
            if (ClickThrottle.isClickAllowed()){
                if (SportsApplication.isLoggedIn()){
                    // A logged-in user with nothing selected gets no response from the pay button.
                    if (selected.size>0||selectedAll.size>0){
                        activity?.run {
                            val intent = Intent()
                            intent.setClass(requireActivity(), CoursePayActivity::class.java)
                            intent.putExtra("curriculumId",courseId)
                            intent.putExtra("title",this@CourseVideoMenuFragment.title)
                            // Buy-all path: chapter ids come from selectedAll, and the prices sent
                            // are the whole-course prices from courseBean, not the summed chapter
                            // prices. A VIP sends priceVip as vipSum and price as priceSum; others
                            // send price for both.
                            if (isAll) {
                                chapterIds.clear()
                                selectedAll.forEach {
                                    chapterIds.add(it.id)
                                }
                                intent.putExtra("buyAll", true)
                                intent.putStringArrayListExtra("chapterIds", chapterIds as ArrayList<String>)
                                if (SportsApplication.isLoggedIn()){
                                    val userStr = SPUtils.instance[requireActivity(),"user",""].toString()
                                    val bean = Gson().fromJson(userStr,UserBean::class.java)
                                    if (bean.isVip() == 1){
                                        intent.putExtra("vipSum", courseBean!!.priceVip)
                                        intent.putExtra("priceSum", courseBean!!.price)
                                    } else {
                                        intent.putExtra("vipSum", courseBean!!.price)
                                        intent.putExtra("priceSum", courseBean!!.price)
                                    }
                                }
                            } else {
                                // Per-chapter path: ids come from selected and the totals from the
                                // last updatePrice call. A non-VIP sends priceSum under both keys,
                                // so the pay screen receives no member discount for them.
                                chapterIds.clear()
                                selected.forEach {
                                    chapterIds.add(it.id)
                                }
                                intent.putStringArrayListExtra("chapterIds",chapterIds as ArrayList<String>)
                                intent.putExtra("buyAll",false)
                                if (SportsApplication.isLoggedIn()){
                                    val userStr = SPUtils.instance[requireActivity(),"user",""].toString()
                                    val bean = Gson().fromJson(userStr,UserBean::class.java)
                                    if (bean.isVip() == 1){
                                        intent.putExtra("vipSum", vipSum)
                                        intent.putExtra("priceSum", priceSum)
                                    } else {
                                        intent.putExtra("vipSum", priceSum)
                                        intent.putExtra("priceSum", priceSum)
                                    }
                                }
                            }
                            startActivity(intent)
                        }
                    }
                } else {
                    // A logged-out user is sent to the login screen; the current selection stays
                    // in memory.
                    activity?.run {
                        val intent = Intent()
                        intent.setClass(requireActivity(), LoginActivity::class.java)
                        startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * Undoes the registration made in onFragmentFirstVisible.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(refreshCourseVideoListStateBroad)
    }

    /**
     * Every broadcast with the registered action refetches the chapter list, which also resets the
     * selection and totals.
     */
    inner class RefreshCourseVideoListStateBroad : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            logE("courseVideomenufragment 课程刷新")
            getSelectNewsDetail()
        }

    }

    /**
     * Reused buffer: cleared and refilled from selected or selectedAll on each pay tap before
     * being put into the intent.
     */
    private var chapterIds: MutableList<String> = mutableListOf()

    /**
     * Zeroes both totals, greys the pay button (color_999999) and rewrites the zero labels with
     * the same VIP and login wording as initView.
     */
    private fun clearPrice(){
        priceSum = 0.toDouble()
        vipSum = 0.toDouble()
        (requireView().findViewById(R.id.goto_pay)as TextView).text = "结算"
        (requireView().findViewById(R.id.goto_pay)as TextView).setBackgroundColor(resources.getColor(R.color.color_999999))
        if (SportsApplication.isLoggedIn()){
            val userStr = SPUtils.instance[requireActivity(),"user",""].toString()
            val bean = Gson().fromJson(userStr,UserBean::class.java)
            if (bean.isVip() == 1){
                (requireView().findViewById(R.id.price_title) as TextView).text = "会员价："
                (requireView().findViewById(R.id.price_no) as TextView).text = "¥ 0"
                (requireView().findViewById(R.id.vip_sum) as TextView).text = "原价：¥ 0"
            } else {
                (requireView().findViewById(R.id.price_title) as TextView).text = "应付："
                (requireView().findViewById(R.id.price_no) as TextView).text = "¥ 0"
                (requireView().findViewById(R.id.vip_sum) as TextView).text = "会员价：¥ 0"
            }
        } else {
            (requireView().findViewById(R.id.price_title) as TextView).text = "应付："
            (requireView().findViewById(R.id.price_no) as TextView).text = "¥ 0"
            (requireView().findViewById(R.id.vip_sum) as TextView).text = "会员价：¥ 0"
        }
    }

    /**
     * Fetches the chapter list for courseId. When the network is unavailable it shows a toast and
     * returns without a request; otherwise it posts the course id together with the user id, or an
     * empty user id when logged out.
     */
    fun getSelectNewsDetail(){
        if (!NetworkUtils.isNetworkAvailable(requireContext())){
            ToastUtils.showShort("网络不给力")
            return
        }
        val detail = if (SportsApplication.isLoggedIn()){
            val userStr = SPUtils.instance[requireContext(),"user",""]as String
            val bean = Gson().fromJson(userStr, UserBean::class.java)
            RequestCourseDetail(courseId,bean.id)
        } else {
            RequestCourseDetail(courseId,"")
        }
        val json = Gson().toJson(detail)
        // onError only logs and shows a toast; the list, selection and totals stay as they were.
        HttpManager.postJsonAsync("https://api.coursehub.example/sport-api/cl/queryChapterPages",json,object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: Exception) {
                logE(exception)
                ToastUtils.showShort("网络不给力")
            }

            override fun onResponse(response: BaseData) {
                // The response can arrive after the fragment is detached or its view destroyed;
                // without this check the requireView calls below would throw.
                if (!isAdded || view == null) return
                response.run {
                    // The data field carries a JSON string that is parsed a second time into the
                    // chapter list bean.
                    if (this.code == 200){
                        val data = Gson().fromJson((this.data as String), ResponseCourseVideoListBean::class.java)
                        // items is replaced by the list just parsed. The adapter gets that new
                        // list, and the earlier selection and totals are cleared.
                        items =data.data
                        // Any earlier selection may refer to items no longer in the list, so
                        // selected, selectedAll and isAll are reset along with the select-all icon
                        // and price labels.
                        selected.clear()
                        selectedAll.clear()
                        isAll = false
                        (requireView().findViewById(R.id.select_iv_all)as ImageView).setImageResource(R.mipmap.noselected_light)
                        clearPrice()
                        // Empties the adapter's current list before the new one is set.
                        adapter?.data?.clear()
                        // When every chapter has viewState 1, all rows switch to view type 1 (no
                        // select box) and the bottom pay bar is hidden. Example: 4 of 4 viewable
                        // hides the bar, 3 of 4 keeps it. An empty list also hides it, since 0
                        // equals 0.
                        if (items.filter {
                                it.viewState.value == 1}.size == items.size){
                            items.forEach {
                                it.viewType = 1
                            }
                            (requireView().findViewById(R.id.bottom_view)as LinearLayoutCompat).visibility = View.GONE
                        }
                        adapter?.setNewData(items)
                        // Only the first non-empty fetch marks chapter 0 as playing, shows the
                        // video area and requests its URL; the cast requires the host activity to
                        // be CourseDetailActivity.
                        if (items.size > 0 && isFirstTime) {
                            isFirstTime = false
                            items[0].selectedPlay = true
                            (activity as CourseDetailActivity).showVideo()
                            getPlayVDO(items[0])
                        }
                    } else {
                        // Any non-200 code is shown to the user as its bare number.
                        ToastUtils.showShort(this.code.toString())
                    }
                }
            }
        })
    }

    /**
     * Two row layouts: type 0 (course_video_item) has a select box and price handling, type 1
     * (pingpong_course_video_item) only shows and plays chapters.
     */
    inner class VideoMenuAdapter(context: Context,data: MutableList<CourseVideoBean>) : BaseMultiItemQuickAdapter<CourseVideoBean, BaseViewHolder>(data){

        init {
            addItemType(0,R.layout.course_video_item)
            addItemType(1,R.layout.pingpong_course_video_item)
        }

        /**
         * Binding also writes state: free rows (pricType 2) and, in type 0, viewable rows
         * (viewState 1) get selectedState 1, which the select-all filters and the tick handler
         * then skip.
         */
        override fun convert(helper: BaseViewHolder, item: CourseVideoBean?) {
            when(helper.itemViewType){
                // Type 1 row: title turns red while this chapter is playing, the icon follows
                // viewState and the price text follows pricType; there is no selection.
                1 -> {
                    (helper.itemView.findViewById(R.id.video_title)as TextView).text = item?.title
                    if (item?.isSelectedPlay()!!){
                        (helper.itemView.findViewById(R.id.video_title)as TextView).setTextColor(resources.getColor(R.color.ball_red_txt_color,null))
                    } else {
                        (helper.itemView.findViewById(R.id.video_title)as TextView).setTextColor(resources.getColor(R.color.video_text_color,null))
                    }
                    // viewState 0 shows the trial icon, 1 the full play icon; other values leave
                    // the recycled view's icon unchanged.
                    when(item?.viewState?.value){
                        0 -> {
                            //看视频
                            (helper.itemView.findViewById(R.id.video_play)as ImageView).setImageResource(R.mipmap.shikan)
                        }
                        1 -> {
                            //播放
                            (helper.itemView.findViewById(R.id.video_play)as ImageView).setImageResource(R.mipmap.bofang)
                        }
                    }
                    // pricType 1 shows the price with a VIP-free note, 2 shows free and hides the
                    // VIP label, 3 shows both the price and priceVip.
                    when (item?.pricType?.value!!){
                        1 -> {
                            (helper.itemView.findViewById(R.id.price)as TextView).text = "¥${item!!.price}"
                            (helper.itemView.findViewById(R.id.vip_price)as TextView).text = "VIP免费"
                        }
                        2 ->{
                            (helper.itemView.findViewById(R.id.price) as TextView).text = "免费"
                            (helper.itemView.findViewById(R.id.vip_price) as TextView).visibility = View.GONE
                            item!!.selectedState = 1
                        }
                        3 -> {
                            (helper.itemView.findViewById(R.id.price) as TextView).text = "¥${item!!.price}"
                            (helper.itemView.findViewById(R.id.vip_price) as TextView).text = "VIP¥${item.priceVip}"
                        }
                    }

                    (helper.itemView.findViewById(R.id.video_play)as ImageView).setOnClickListener {
                        // Exactly one row holds selectedPlay: all flags are cleared, this one set,
                        // every row redrawn so the red title moves, and then the chapter's URL is
                        // requested.
                        if (ClickThrottle.isClickAllowed()) {
                            (activity as CourseDetailActivity).showVideo()
                            adapter?.data?.forEach {
                                it.selectedPlay = false
                            }
                            item!!.selectedPlay = true
                            adapter?.notifyDataSetChanged()
                            getPlayVDO(item)
                        }
                    }
                }

                // Type 0 row: same title, icon and price binding as type 1, plus a select box
                // driven by selectedState and selected.
                0 ->{
                    (helper.itemView.findViewById(R.id.video_title)as TextView).text = item?.title
                    if (item?.isSelectedPlay()!!){
                        (helper.itemView.findViewById(R.id.video_title)as TextView).setTextColor(resources.getColor(R.color.ball_red_txt_color,null))
                    } else {
                        (helper.itemView.findViewById(R.id.video_title)as TextView).setTextColor(resources.getColor(R.color.video_text_color,null))
                    }
                    when(item?.viewState?.value){
                        0 -> {
                            //看视频
                            (helper.itemView.findViewById(R.id.video_play)as ImageView).setImageResource(R.mipmap.shikan)

                        }
                        1 -> {
                            //播放
                            (helper.itemView.findViewById(R.id.video_play)as ImageView).setImageResource(R.mipmap.bofang)
                            // A chapter already viewable in full is locked against selection.
                            item!!.selectedState = 1
                        }
                    }
                    when (item?.pricType?.value!!){
                        1 -> {
                            (helper.itemView.findViewById(R.id.price)as TextView).text = "¥${item!!.price}"
                            (helper.itemView.findViewById(R.id.vip_price)as TextView).text = "VIP免费"
                        }
                        2 ->{
                            (helper.itemView.findViewById(R.id.price) as TextView).text = "免费"
                            (helper.itemView.findViewById(R.id.vip_price) as TextView).visibility = View.GONE
                            item!!.selectedState = 1
                        }
                        3 -> {
                            (helper.itemView.findViewById(R.id.price) as TextView).text = "¥${item!!.price}"
                            (helper.itemView.findViewById(R.id.vip_price) as TextView).text = "VIP¥${item.priceVip}"
                        }
                    }
                    // Locked rows (selectedState 1) show selected2; the rest show selected or
                    // noselected_light from their own selected flag.
                    if (item?.selectedState == 1){
                        (helper.itemView.findViewById(R.id.select_iv) as ImageView).setImageResource(R.mipmap.selected2)
                    } else {
                        if (item?.selected!!) {
                            (helper.itemView.findViewById(R.id.select_iv) as ImageView).setImageResource(R.mipmap.selected)
                        } else {
                            (helper.itemView.findViewById(R.id.select_iv) as ImageView).setImageResource(R.mipmap.noselected_light)
                        }
                    }
                    (helper.itemView.findViewById(R.id.select_iv) as ImageView).setOnClickListener {
                        // Taps on locked rows are ignored.
                        if (item!!.selectedState == 1) return@setOnClickListener
                        if (item.selected){
                            item.selected = false
                            // Unticking a row while select-all is on drops select-all mode and
                            // empties selectedAll; the other rows stay ticked in selected.
                            // Example: three chosen by select-all, one unticked, leaves selected
                            // with two and updatePrice totals those two.
                            if (isAll) {
                                isAll = false
                                selectedAll.clear()
                                (requireView().findViewById(R.id.select_iv_all)as ImageView).setImageResource(R.mipmap.noselected_light)
                            }
                            selected.remove(item)
                            (helper.itemView.findViewById(R.id.select_iv)as ImageView).setImageResource(R.mipmap.noselected_light)
                        } else {
                            item.selected = true
                            // Ticking adds the item to selected; isAll stays false even if every
                            // purchasable row ends up ticked.
                            selected.add(item)
                            (helper.itemView.findViewById(R.id.select_iv)as ImageView).setImageResource(R.mipmap.selected)
                        }
                        // Recomputes the totals from selected only, so the whole-course price
                        // shown by select-all is replaced by the per-chapter sum.
                        updatePrice()
                    }
                    (helper.itemView.findViewById(R.id.video_play)as ImageView).setOnClickListener {
                        if (ClickThrottle.isClickAllowed()) {
                            (activity as CourseDetailActivity).showVideo()
                            adapter?.data?.forEach {
                                it.selectedPlay = false
                            }
                            item!!.selectedPlay = true
                            adapter?.notifyDataSetChanged()
                            getPlayVDO(item)
                        }
                    }
                }

            }
        }

    }

    // Shows the whole-course price while every chapter is selected
    private fun choseAllCourse(){
        // Does nothing unless isAll. It replaces the summed labels written by updateAllPrice with
        // courseBean's whole-course prices: a VIP sees priceVip as the headline and price as the
        // original, others see price with priceVip below.
        if (isAll) {
            if (SportsApplication.isLoggedIn()) {
                val userStr = SPUtils.instance[requireActivity(), "user", ""].toString()
                val bean = Gson().fromJson(userStr, UserBean::class.java)
                if (bean.isVip() == 1) {
                    (requireView().findViewById(R.id.price_title) as TextView).text = "会员价："
                    (requireView().findViewById(R.id.price_no) as TextView).text = "¥ ${courseBean!!.priceVip}"
                    (requireView().findViewById(R.id.vip_sum) as TextView).text = "原价：¥ ${courseBean!!.price}"
                } else {
                    (requireView().findViewById(R.id.price_title) as TextView).text = "应付："
                    (requireView().findViewById(R.id.price_no) as TextView).text = "¥ ${courseBean!!.price}"
                    (requireView().findViewById(R.id.vip_sum) as TextView).text = "会员价：¥ ${courseBean!!.priceVip}"
                }
            } else {
                (requireView().findViewById(R.id.price_title) as TextView).text = "应付："
                (requireView().findViewById(R.id.price_no) as TextView).text = "¥ ${courseBean!!.price}"
                (requireView().findViewById(R.id.vip_sum) as TextView).text = "会员价：¥ ${courseBean!!.priceVip}"
            }
        }
    }

    /**
     * Sums selectedAll. Example: chapters priced 10.0 and 20.0 with member prices 5.0 and 8.0 give
     * priceSum 30.0 and vipSum 13.0; the button turns orange (color_f1622e) when the list is
     * non-empty, and choseAllCourse then overwrites the labels.
     */
    private fun updateAllPrice(){
        priceSum = 0.toDouble()
        vipSum = 0.toDouble()
        selectedAll.forEach {
            priceSum += it.price
            vipSum += it.priceVip
        }
        (requireView().findViewById(R.id.price_title) as TextView).text = "应付："
        (requireView().findViewById(R.id.price_no) as TextView).text = "¥ ${priceSum}"
        (requireView().findViewById(R.id.vip_sum) as TextView).text = "会员价：¥ $vipSum"
        if (selectedAll.size>0){
            (requireView().findViewById(R.id.goto_pay)as TextView).text = "结算"
            (requireView().findViewById(R.id.goto_pay)as TextView).setBackgroundColor(resources.getColor(R.color.color_f1622e))
        } else {
            (requireView().findViewById(R.id.goto_pay)as TextView).text = "结算"
            (requireView().findViewById(R.id.goto_pay)as TextView).setBackgroundColor(resources.getColor(R.color.color_999999))
        }
        choseAllCourse()
    }

    /**
     * Sums selected and shows the totals by user type. Example: one chapter at 9.9 with member
     * price 4.9 shows a VIP ¥ 4.9 with original ¥ 9.9, and anyone else ¥ 9.9 payable with member
     * price ¥ 4.9.
     */
    private fun updatePrice(){
        priceSum = 0.toDouble()
        vipSum = 0.toDouble()
        selected.forEach {
            priceSum += it.price
            vipSum += it.priceVip
        }
        if (SportsApplication.isLoggedIn()) {
            val userStr = SPUtils.instance[requireActivity(),"user",""].toString()
            val bean = Gson().fromJson(userStr,UserBean::class.java)
            if (bean.isVip() == 1) {
                (requireView().findViewById(R.id.price_title) as TextView).text = "会员价："
                (requireView().findViewById(R.id.price_no) as TextView).text = "¥ ${vipSum}"
                (requireView().findViewById(R.id.vip_sum) as TextView).text = "原价：¥ $priceSum"
            } else {
                (requireView().findViewById(R.id.price_title) as TextView).text = "应付："
                (requireView().findViewById(R.id.price_no) as TextView).text = "¥ ${priceSum}"
                (requireView().findViewById(R.id.vip_sum) as TextView).text = "会员价：¥ $vipSum"
            }
        } else {
            (requireView().findViewById(R.id.price_title) as TextView).text = "应付："
            (requireView().findViewById(R.id.price_no) as TextView).text = "¥ ${priceSum}"
            (requireView().findViewById(R.id.vip_sum) as TextView).text = "会员价：¥ $vipSum"
        }

        // Only the background colour changes with the selection; the button text is the same in
        // both branches.
        if (selected.size>0){
            (requireView().findViewById(R.id.goto_pay)as TextView).text = "结算"
            (requireView().findViewById(R.id.goto_pay)as TextView).setBackgroundColor(resources.getColor(R.color.color_f1622e))
        } else {
            (requireView().findViewById(R.id.goto_pay)as TextView).text = "结算"
            (requireView().findViewById(R.id.goto_pay)as TextView).setBackgroundColor(resources.getColor(R.color.color_999999))
        }
    }

    /**
     * Requests the play URL for one chapter, posting its id with the user id or an empty one, and
     * on success passes the first URL, the title, freeTimes and the item to
     * CourseDetailActivity.play.
     */
    fun getPlayVDO(item: CourseVideoBean?){
        if (!NetworkUtils.isNetworkAvailable(requireContext())){
            ToastUtils.showShort("网络不给力")
            return
        }
        val userStr = SPUtils.instance[activity!!, "user", ""].toString()
        val bean = Gson().fromJson(userStr, UserBean::class.java)
        val baseReq = if (SportsApplication.isLoggedIn()){
            RequestCourseDetail(item?.id!!, bean.id)
        } else {
            RequestCourseDetail(item?.id!!,"")
        }

        val json = Gson().toJson(baseReq)
        HttpManager.postJsonAsync("https://api.coursehub.example/sport-api//cl/palyVdo",json,object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: Exception) {
                logE(exception)
                ToastUtils.showShort("获取播放地址失败")
            }

            override fun onResponse(response: BaseData) {
                response.run {
                    if (this.code == 200){
                        val res = Gson().fromJson((this.data as String), ResponseColumnVDODataBean::class.java)
                        logE(res)
                        // A null data object and an empty content list give different toasts; when
                        // content has entries, only the first is used.
                        if (res.data != null){
                            if (res.data.content.size > 0) {
                                // The first content entry is cast to PlayBackUrl and its url
                                // dereferenced with !! before being passed on.
                                val its = res.data.content[0] as PlayBackUrl?
                                val act = activity as? CourseDetailActivity ?: return
                                act.play(its?.url!!, item!!.title, item.freeTimes, item)
                            } else {
                                ToastUtils.showShort("播放地址有误")
                            }
                        } else {
                            ToastUtils.showShort("没有设置播放地址")
                        }
                    } else {
                        // As in getSelectNewsDetail, a non-200 code is shown as its bare number.
                        ToastUtils.showShort(this.code.toString())
                    }
                }
            }
        })
    }
}
