/*
 * Lets the user search AMap points of interest by keyword within a chosen city, shows them 20 per
 * page in a list, and hands the tapped item back through a static callback. onCreate wires the
 * views; the search key calls startSearch, which builds a page-1 query and fires an async search
 * whose results arrive in onPoiSearched. Pulling up for more calls loadPage, which reuses poiQuery
 * and poiSearch with a new page number. pageCount, currentPage and poiQuery are shared by these
 * three methods, so a search must start before load-more can do anything. Callers set
 * addressCallback before opening this screen.
 */
package com.tellerel.flnews.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
import com.tellerel.flnews.activity.adapter.PoiItemAdapter
import com.tellerel.flnews.activity.listener.PoiItemListener
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.fragment.callback.OnStringResultListener
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.MyClearEditText
import com.tellerel.flnews.utils.RegionUtils
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * Registers itself as the search listener, so every page of results comes back through
 * onPoiSearched.
 */
class GameAddressPOIActivity: BaseAppActivity(), PoiSearch.OnPoiSearchListener {

    private var poiSearch: PoiSearch? = null
    private var poiQuery: PoiSearch.Query? = null
    private var poiResult: PoiResult? = null
    /**
     * Total pages reported by the latest result; loadPage stops requesting once currentPage passes
     * it.
     */
    private var pageCount:Int = 0
    private var poiItemAdapter: PoiItemAdapter?= null
    /**
     * Next page to request: set to 1 by each new search and advanced only after a non-empty page
     * arrives.
     */
    private var currentPage = 1
    private var defaultCity:String = "深圳"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.game_address_poi_layout)
        // Replaces the default city with the stored city name, or an empty string if none was
        // stored.
        defaultCity = SPUtils.get(this, "cityName","") as String
        findViewById<TextView>(R.id.location_city).text = RegionUtils.normalizeCity(defaultCity)
        findViewById<LinearLayoutCompat>(R.id.location_layout).setOnClickListener(
            object :View.OnClickListener {
                override fun onClick(p0: View?) {
                    if(ClickThrottle.isClickAllowed()) {
                        val intent = Intent()
                        intent.setClass(this@GameAddressPOIActivity, LocationCityActivity::class.java)
                        startActivity(intent)

                        // A city picked in LocationCityActivity updates the label and defaultCity.
                        // It only affects the next startSearch, because load-more reuses the
                        // existing query with its old city.
                        LocationCityActivity.setCallback(object : OnStringResultListener {
                            override fun onResult(str: String) {
                                findViewById<TextView>(R.id.location_city).text = str
                                defaultCity = str
                            }
                        })

                    }
                }
            }
        )

        findViewById<ImageView>(R.id.nav_back).setOnClickListener(
            object :View.OnClickListener {
                override fun onClick(p0: View?) {
                    finish()
                }
            }
        )

        findViewById<MyClearEditText>(R.id.search_edt).imeOptions = EditorInfo.IME_ACTION_SEARCH
        findViewById<MyClearEditText>(R.id.search_edt).setOnEditorActionListener(object :TextView.OnEditorActionListener{
            override fun onEditorAction(p0: TextView?, p1: Int, p2: KeyEvent?): Boolean {
                // Both the IME search action and a hardware Enter key trigger a search; returning
                // true consumes the event so the keyboard does nothing more with it.
                if (p1 == EditorInfo.IME_ACTION_SEARCH ||
                    (p2 != null && p2.keyCode == KeyEvent.KEYCODE_ENTER)) {
                    val str = findViewById<MyClearEditText>(R.id.search_edt).text.toString()
                    // Only a truly empty field is rejected; text made only of spaces still starts
                    // a search.
                    if(str.length==0) {
                        ToastUtils.showShort("搜索内容 不能为空")
                    } else {
                        startSearch()
                    }
                    return true
                }
                return false
            }
        })
        findViewById<MyClearEditText>(R.id.search_edt).addTextChangedListener(SearchTextWatcher())

        this.poiItemAdapter = PoiItemAdapter(this)
        findViewById<RecyclerView>(R.id.address_recyclerview)?.let {
            it.layoutManager = LinearLayoutManager(this)
            it.itemAnimator = DefaultItemAnimator()
            it.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))
            it.adapter = poiItemAdapter
        }
        // A tap hands the PoiItem to addressCallback once, clears it so it cannot fire twice, and
        // closes the screen; with no callback set, the tap is only logged.
        poiItemAdapter?.setRecyclerItemClick(object :PoiItemAdapter.RecyclerItemClick{
            override fun onItemClick(position: Int, data: MutableList<PoiItem>) {
                position.logE()
                (data[position].provinceName+data[position].cityName+
                        data[position].adName+data[position].snippet).logE()
                addressCallback?.let {
                    it.onPoiItem(data[position])
                    addressCallback = null
                    finish()
                }
            }
        })
        // Pull-to-refresh is off and load-more waits for the user, so extra pages load only on an
        // explicit pull-up.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableAutoLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener(
            object :OnRefreshListener{
                override fun onRefresh(refreshLayout: RefreshLayout) {
                }
            }
        )
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener(
            object :OnLoadMoreListener{
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    loadPage(currentPage)
                }
            }
        )
    }

    override fun onPoiItemSearched(p0: PoiItem?, p1: Int) {
    }

    override fun onPoiSearched(p0: PoiResult?, p1: Int) {
        // Code 1000 is treated as success; any other code shows the network toast and ends the
        // load-more spinner.
        if (p1==1000) {
            if (p0!=null && p0?.query!=null) {
                // Results whose query is not the current poiQuery are dropped, so a late reply
                // from an earlier search cannot mix into the new list.
                if(p0?.query == poiQuery) {
                    poiResult = p0
                    this.pageCount = p0.pageCount
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    val poiItems = poiResult?.pois
                    val suggestionCities = poiResult?.searchSuggestionCitys

                    // Appends the page and advances the counter, e.g. page 1 returns 20 items, so
                    // currentPage becomes 2 and the next pull-up asks for page 2.
                    if (poiItems!=null && poiItems.size>0) {
                        poiItemAdapter?.addData(poiItems)
                        currentPage++
                    } else if (suggestionCities==null || suggestionCities.size<=0) {
                        ToastUtils.showShort("对不起，没有搜索到相关数据！")
                    }
                }
            } else {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                ToastUtils.showShort("对不起，没有搜索到相关数据！")
            }
        } else {
            ToastUtils.showShort("网络不给力")
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }
    }

    /**
     * All three callbacks leave the screen unchanged; typing has no effect until a search is
     * submitted.
     */
    private class SearchTextWatcher : TextWatcher {
        override fun onTextChanged(arg0:CharSequence, arg1:Int,
                                   arg2:Int, arg3:Int) {
            val input = arg0.length
        }
        override fun beforeTextChanged(arg0:CharSequence,
                                       arg1:Int, arg2:Int, arg3:Int) {
        }
        override fun afterTextChanged(arg0:Editable) {

        }
    }

    /**
     * Starts a fresh search with the field text as keyword, an empty type and defaultCity,
     * replacing the previous PoiSearch object.
     */
    private fun startSearch() {
        currentPage = 1
        // Clears a no-more-data state left by an earlier search, so load-more works again.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
        poiQuery = PoiSearch.Query(findViewById<MyClearEditText>(R.id.search_edt).text.toString(),"",defaultCity)
        poiQuery?.pageSize = 20
        poiQuery?.pageNum = currentPage
        poiSearch = PoiSearch(this, poiQuery)
        poiSearch?.setOnPoiSearchListener(this)
        poiSearch?.searchPOIAsyn()
        // Clears old rows so page-1 results of the new search are not appended to the previous
        // list.
        if (this@GameAddressPOIActivity.poiItemAdapter?.data?.size!! >0)
            this@GameAddressPOIActivity.poiItemAdapter?.clearDate()
    }

    private fun loadPage(currentPage:Int) {
        // Stops paging once the requested page passes pageCount, e.g. pageCount 3 and page 4 ends
        // load-more after 200 ms and marks no more data.
        if (this@GameAddressPOIActivity.pageCount<currentPage){
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(200,true,true)
        } else {
            poiQuery?.pageSize = 20
            poiQuery?.pageNum = currentPage
            poiSearch?.searchPOIAsyn()
        }
    }

    /**
     * Static, shared by all instances: the caller sets it before launching this screen, and a
     * selection clears it.
     */
    companion object {
        var addressCallback: PoiItemListener? = null
        fun setAddressRefresh(addressRefresh: PoiItemListener) {
            addressCallback = addressRefresh
        }
    }
}
