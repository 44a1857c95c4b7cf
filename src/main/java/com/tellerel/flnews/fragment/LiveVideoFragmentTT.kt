/*
 * Shows live-video columns as swipeable pages under a sliding tab strip, with the column list
 * fetched from a server. On first visibility, onFragmentFirstVisible builds the pager and channel
 * helper once, then requests the columns. The asynchronous response is parsed from JSON and passed
 * to updateTabs, which filters it through ChannelDataHelper and refreshes the adapter.
 * onChannelSeleted either switches pages at once or stores a pending index that updateTabs applies
 * after the next refresh.
 */
package com.tellerel.flnews.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
import com.tellerel.flnews.base.BaseFragment
import com.tellerel.flnews.fragment.adapter.SubjectColumnPagerAdapter
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.SubjectColumnBean
import com.tellerel.flnews.model.SubjectColumnList
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.logE
import com.flyco.tablayout.SlidingTabLayout
import com.google.gson.Gson
import com.trs.channellib.channel.channel.helper.ChannelDataHelper
import okhttp3.Request

class LiveVideoFragmentTT : BaseFragment(), ChannelDataHelper.ChannelDataRefreshListenter {
    /**
     * Keeps the pager setup and first fetch in onFragmentFirstVisible to a single run.
     */
    private var isLoadedView = false
    private var dataHelper: ChannelDataHelper<SubjectColumnBean>? = null
    internal var adapter: SubjectColumnPagerAdapter? = null
    private var stlMain: SlidingTabLayout? = null
    private var vpMain: ViewPager? = null
    private var columnMore: ImageView? = null
    /**
     * A value of -1 means no pending selection; any other value is a tab index saved by
     * onChannelSeleted and used once by updateTabs.
     */
    private var needShowPosition = -1
    private var subjectColumnList = mutableListOf<SubjectColumnBean>()
    private var mFragments = mutableListOf<Fragment>()



    override fun getLayoutResources(): Int {
        return R.layout.fragment_live_video
    }




    /**
     * Builds one child fragment per column, each given the column id under "columnId". A column
     * with the bookings label gets MyLiveBookFragment and every other column gets
     * LiveSportsFragment. The list is cleared first so repeated calls do not duplicate pages.
     */
    private fun initTabColumn() {
        mFragments.clear()
        for (subjectColumnBean in subjectColumnList) {
            // The "my bookings" column gets its own fragment type
            if (subjectColumnBean.name== "我的预约"){
                val    newsItemFragment: MyLiveBookFragment =  MyLiveBookFragment()
                val bundle = Bundle()
                bundle.putString("columnId", subjectColumnBean.id);
                newsItemFragment.setArguments(bundle)
                mFragments.add(newsItemFragment)
            }else{
                val    newsItemFragment: LiveSportsFragment =  LiveSportsFragment()
                val bundle = Bundle()
                bundle.putString("columnId", subjectColumnBean.id);
                newsItemFragment.setArguments(bundle)
                mFragments.add(newsItemFragment)
            }

        }
    }


    private fun initViewPage() {
        // rootView must already be inflated, because the !! throws otherwise. The helper is given
        // this fragment as its listener, so channel choices come back through onChannelSeleted.
        dataHelper = ChannelDataHelper(requireActivity(), this, rootView!!.findViewById(R.id.vpColumn))
        dataHelper?.setSwitchView(
            rootView!!.findViewById(R.id.llMore)
        )
        adapter = SubjectColumnPagerAdapter(childFragmentManager, subjectColumnList)
        vpMain?.adapter = adapter
        stlMain?.setViewPager(vpMain)
        // This runs before any columns are fetched, so it uses whatever size the list has at that
        // moment. ViewPager raises values below 1 to 1.
        vpMain?.setOffscreenPageLimit(subjectColumnList.size)
        vpMain?.setCurrentItem(0)
        // Styles the first tab to match setCurrentItem(0), since the listener below only restyles
        // tabs on later page changes.
        stlMain?.getTitleView(0)?.typeface = Typeface.DEFAULT_BOLD
        stlMain?.getTitleView(0)?.textSize = 18.2f
        vpMain?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Selected tab is enlarged and bold, the others normal
                for (i in 0 until stlMain?.getTabCount()!!) {
                    var msgView = stlMain?.getTitleView(i)
                    if (position == i) {
                        msgView?.textSize = 18.2f
                        msgView?.setTypeface(Typeface.DEFAULT_BOLD)
                    } else {
                        msgView?.textSize = 15.4f
                        msgView?.setTypeface(Typeface.DEFAULT)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }


    /**
     * initViewPage must run before getSubjectColumn, because the response reaches updateTabs,
     * which needs dataHelper and adapter to exist.
     */
    override fun onFragmentFirstVisible() {
        if (!isLoadedView) {
            isLoadedView = true
            initViewPage()
            getSubjectColumn()

        }
    }



    /**
     * If update is false, the page switches now. If it is true, the index waits in
     * needShowPosition until updateTabs runs.
     */
    override fun onChannelSeleted(update: Boolean, position: Int) {
        if (!update) {
            vpMain?.setCurrentItem(position)
        } else {
            needShowPosition = position
        }
    }

    fun getSubjectColumn(){
        // Failures are only logged. A reply with a code other than 200 shows that code number in a
        // toast.
        HttpManager.postJsonAsync("https://api.newsportal.example/sport-api/column/getColumn", "0886a054a97649539d04e688bb521359", object : ResultCallback<BaseData>(){
            override fun onError(request: Request, exception: Exception) {
                logE(exception)
            }

            override fun onResponse(response: BaseData) {
                if(response.code==200){
                    val gson= Gson()
                    // response.data is cast to String and parsed as JSON; the !! below throws if
                    // the parsed object has no data.
                    val subjectColumnList =  gson.fromJson(response.data as String, SubjectColumnList::class.java)
                    this@LiveVideoFragmentTT.subjectColumnList=subjectColumnList.data!!
                    this@LiveVideoFragmentTT.updateTabs(this@LiveVideoFragmentTT.subjectColumnList)
                }else{
                    ToastUtils.showShort(response.code.toString())
                }
            }

        } )
    }



    fun loadData() {
        getSubjectColumn()
    }

    public override fun updateData() {
        getSubjectColumn()
    }

    /**
     * Only the channels returned by the helper stay in subjectColumnList; a null result leaves it
     * empty. For example, a pending needShowPosition of 2 moves the pager to page 2 and resets the
     * field to -1, so it applies only once.
     */
    private fun updateTabs(subjectColumnBeans: List<SubjectColumnBean>) {
        val showChannels = dataHelper?.getShowChannels(subjectColumnBeans)
        subjectColumnList.clear()
        if (showChannels != null) {
            subjectColumnList.addAll(showChannels)
        }
        adapter?.notifyDataSetChanged()
        // Apply a channel selection that arrived while the list was being updated
        if (needShowPosition != -1) {
            vpMain?.setCurrentItem(needShowPosition)
            needShowPosition = -1
        }
    }


}
