/*
 * Shows paged search results for one kind of content, chosen by a key type stored in shared
 * preferences, ten items per page. onFragmentFirstVisible reads the search key from the arguments
 * and the type, then initView sets up the list, picks one of four adapters and loads page 1. Each
 * of the four loaders follows the same path: show the spinner on page 1, POST a JSON search
 * request, and on a 200 reply parse the nested JSON string and replace or append the adapter's
 * data. Each loader then updates the load-more state and advances currentPage. The load-more
 * listener and all four reply handlers share currentPage, so one fragment pages through only one
 * kind.
 */
package com.tellerel.flnews.activity.search

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.tellerel.flnews.R
import com.tellerel.flnews.fragment.LazyLoadBaseFragment
import com.tellerel.flnews.fragment.adapter.LiveFragmentAdapter2
import com.tellerel.flnews.fragment.adapter.PingPongCourseFragmentAdapter
import com.tellerel.flnews.fragment.adapter.PubCourseFragmentAdapter
import com.tellerel.flnews.fragment.adapter.PubFragmentAdapter
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.CourseBean
import com.tellerel.flnews.model.LiveBean
import com.tellerel.flnews.model.NewsBean
import com.tellerel.flnews.model.RequestSearchPageList
import com.tellerel.flnews.model.ResponseColumnCourseDataBean
import com.tellerel.flnews.model.ResponseColumnDataBean
import com.tellerel.flnews.model.ResponseColumnLiveDataBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import kotlinx.android.synthetic.main.search_result_fragment_new.*
import okhttp3.Request

class SearchResultViewFragment : LazyLoadBaseFragment() {
  private var newsAdapter: PubFragmentAdapter? = null
  private var courseAdapter: PubCourseFragmentAdapter? = null
  private var pingPongAdapter: PingPongCourseFragmentAdapter? = null
  private var liveAdapter: LiveFragmentAdapter2? = null
  /**
   * Only selectLiveData writes this field with the raw JSON string of its last reply; the other
   * loaders parse a local variable of the same name.
   */
  var listDataString: String? = null
  /**
   * Each of these lists is replaced by the latest page received, not added to; the adapter holds
   * the full list across pages.
   */
  var newsItems: MutableList<NewsBean> = ArrayList()
  var courseItems: MutableList<CourseBean> = ArrayList()
  var pingPongItems: MutableList<CourseBean> = ArrayList()
  var liveItems: MutableList<LiveBean> = ArrayList()
  /**
   * Next page to ask for on load-more; while it is 1, a successful reply replaces the adapter's
   * data instead of appending. Every successful reply increments it.
   */
  private var currentPage = 1
  /**
   * Both views are inflated once in onFragmentFirstVisible. The adapter shows emptyView when page
   * 1 comes back empty and errorView when the reply code is not 200.
   */
  var emptyView: View? = null
  var errorView: View? = null
  /**
   * Read from the arguments under "SearchKey"; every loader returns at once on an empty key, and
   * the !! calls expect a value.
   */
  private var searchKey: String? = ""

  override fun getContentViewRes(): Int {
    return R.layout.search_result_fragment_new
  }

  override fun onFragmentFirstVisible() {
    searchKey = arguments?.getString("SearchKey")
    // The parent is passed with attachToRoot false, so the view takes the list parent's layout
    // params without being added to it.
    emptyView = layoutInflater.inflate(R.layout.empty_view, recyclerview.parent as ViewGroup, false)
    errorView = layoutInflater.inflate(R.layout.error_view, recyclerview.parent as ViewGroup, false)
    // With no stored preference the type is 0, which matches no branch below, so no adapter is
    // attached and nothing loads.
    val keyType = SPUtils.get(requireActivity(), "keyType", 0) as Int
    initView(keyType)
  }

  private fun initView(keyType: Int) {
    // A view made again after Back returns to this result starts over from page 1.
    currentPage = 1
    recyclerview?.apply {
      layoutManager = LinearLayoutManager(this@SearchResultViewFragment.context)
      itemAnimator = DefaultItemAnimator()
    }

    // Pull-to-refresh is off, and load-more runs only when the user drags past the end, not
    // automatically on reaching it.
    refreshLayout.setEnableRefresh(false)
    refreshLayout.setEnableAutoLoadMore(false)

    refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
      override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Load-more passes currentPage, which the reply handlers have already advanced. After page
        // 1 succeeds, the next drag asks for page 2.
        when (keyType) {
          1 -> getSelectNewsPageData(searchKey!!, currentPage)
          2 -> selectPingPongData(searchKey!!, currentPage)
          3 -> selectLiveData(searchKey!!, currentPage)
          4 -> selectCourseData(searchKey!!, currentPage)
        }
      }
    })

    // The adapter is built over the fragment's matching list and attached before the first
    // request, so the reply handler finds it set.
    when (keyType) {
      1 -> {
        newsAdapter = PubFragmentAdapter(requireActivity(), newsItems)
        recyclerview.adapter = newsAdapter
        getSelectNewsPageData(searchKey!!, 1)
      }
      2 -> {
        pingPongAdapter = PingPongCourseFragmentAdapter(requireActivity(), pingPongItems)
        recyclerview.adapter = pingPongAdapter
        selectPingPongData(searchKey!!, 1)
      }
      3 -> {
        liveAdapter = LiveFragmentAdapter2(requireActivity(), liveItems)
        recyclerview.adapter = liveAdapter
        selectLiveData(searchKey!!, 1)
      }
      4 -> {
        courseAdapter = PubCourseFragmentAdapter(requireActivity(), courseItems)
        recyclerview.adapter = courseAdapter
        selectCourseData(searchKey!!, 1)
      }
    }
  }

  /**
   * Loads one page of news results. page only decides whether the spinner is shown and hidden on
   * error; the reply handler branches on currentPage. Example: page 1 returns 10 items, the
   * adapter is cleared and filled, load-more stays open and currentPage becomes 2.
   */
  fun getSelectNewsPageData(title: String, page: Int) {
    if (title.isEmpty()) return

    if (page == 1) {
      loading.visibility = View.VISIBLE
    }

    // The body is the search text, a page size of 10 and the page number, serialised with Gson.
    val requestSearchPageList = RequestSearchPageList(title, 10, page)
    val postString = Gson().toJson(requestSearchPageList)
    HttpManager.postJsonAsync(
      "https://api.sportnews.example/sport-api/news/selectNewsPage",
      postString,
      object : ResultCallback<BaseData>() {
        // A transport failure logs the exception and closes load-more; currentPage stays the same,
        // so the next drag asks for the same page again.
        override fun onError(request: Request, exception: Exception) {
          logE(exception)
          if (page == 1) {
            loading.visibility = View.GONE
          }
          refreshLayout.finishLoadMore()
        }

        override fun onResponse(response: BaseData) {
          if (response.code == 200) {
            // The reply's data field carries a JSON string, so it is cast to String and parsed a
            // second time into a bean whose data list holds the page.
            val listDataString = response.data as String
            val bean = Gson().fromJson(
              listDataString, ResponseColumnDataBean::class.java
            )
            newsItems = bean.data
            // On the first page the adapter's old data is cleared; an empty first page shows the
            // empty view instead of rows.
            if (currentPage == 1) {
              loading.visibility = View.GONE
              newsAdapter?.data?.clear()
              if (newsItems.size > 0) {
                newsAdapter?.addData(newsItems)
              } else {
                newsAdapter?.setEmptyView(emptyView)
              }
              refreshLayout.finishRefresh()
            } else {
              newsAdapter?.addData(newsItems)
            }

            // A short page means no more results. finishLoadMore(200, true, true) ends loading
            // after 200 ms as a success and marks no more data, so load-more stops. Example: 7
            // items out of 10 ends paging, while exactly 10 keeps it open even if the next page is
            // empty.
            if (newsItems.size < 10) {
              refreshLayout.finishLoadMore(200, true, true)
            } else {
              refreshLayout.finishLoadMore()
            }
            // This is advanced only on a 200 reply, so the page after a non-200 reply is requested
            // again.
            currentPage++
          } else {
            // Any code other than 200 shows the error view and closes both refresh and load-more
            // so the layout does not keep spinning; currentPage is unchanged.
            loading.visibility = View.GONE
            newsAdapter?.setEmptyView(errorView)
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
          }
        }
      }
    )
  }

  /**
   * Same flow as getSelectNewsPageData, but the reply is parsed into the course data bean and
   * shown through the ping-pong adapter.
   */
  private fun selectPingPongData(title: String, page: Int) {
    if (title.isEmpty()) return

    if (page == 1) {
      loading.visibility = View.VISIBLE
    }

    val requestSearchPageList = RequestSearchPageList(title, 10, page)
    val postString = Gson().toJson(requestSearchPageList)
    HttpManager.postJsonAsync(
      "https://api.sportnews.example/sport-api/pp/queryPingpangPages",
      postString,
      object : ResultCallback<BaseData>() {
        override fun onError(request: Request, exception: Exception) {
          logE(exception)
          if (page == 1) {
            loading.visibility = View.GONE
          }
          refreshLayout.finishLoadMore()
        }

        override fun onResponse(response: BaseData) {
          if (response.code == 200) {
            val listDataString = response.data as String
            val bean = Gson().fromJson(
              listDataString,
              ResponseColumnCourseDataBean::class.java
            )
            pingPongItems = bean.data
            if (currentPage == 1) {
              loading.visibility = View.GONE
              pingPongAdapter?.data?.clear()
              if (pingPongItems.size > 0) {
                pingPongAdapter?.addData(pingPongItems)
              } else {
                pingPongAdapter?.setEmptyView(emptyView)
              }
              refreshLayout.finishRefresh()
            } else {
              pingPongAdapter?.addData(pingPongItems)
            }

            // The ten-item cut-off matches the page size sent in the request, so a smaller page
            // closes load-more.
            if (pingPongItems.size < 10) {
              refreshLayout.finishLoadMore(200, true, true)
            } else {
              refreshLayout.finishLoadMore()
            }
            currentPage++
          } else {
            loading.visibility = View.GONE
            pingPongAdapter?.setEmptyView(errorView)
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
          }
        }
      }
    )
  }

  /**
   * Same flow as the ping-pong loader, against the course endpoint and the course adapter, sharing
   * the same currentPage counter.
   */
  private fun selectCourseData(title: String, page: Int) {
    if (title.isEmpty()) return

    if (page == 1) {
      loading.visibility = View.VISIBLE
    }

    val requestSearchPageList = RequestSearchPageList(title, 10, page)
    val postString = Gson().toJson(requestSearchPageList)
    HttpManager.postJsonAsync(
      "https://api.sportnews.example/sport-api/cl/queryCLPages",
      postString,
      object : ResultCallback<BaseData>() {
        override fun onError(request: Request, exception: Exception) {
          logE(exception)
          if (page == 1) {
            loading.visibility = View.GONE
          }
          refreshLayout.finishLoadMore()
        }

        override fun onResponse(response: BaseData) {
          if (response.code == 200) {
            val listDataString = response.data as String
            val bean = Gson().fromJson(
              listDataString,
              ResponseColumnCourseDataBean::class.java
            )
            courseItems = bean.data
            if (currentPage == 1) {
              loading.visibility = View.GONE
              courseAdapter?.data?.clear()
              if (courseItems.size > 0) {
                courseAdapter?.addData(courseItems)
              } else {
                courseAdapter?.setEmptyView(emptyView)
              }
              refreshLayout.finishRefresh()
            } else {
              courseAdapter?.addData(courseItems)
            }

            // As in the other loaders, fewer than 10 items marks the end of the results.
            if (courseItems.size < 10) {
              refreshLayout.finishLoadMore(200, true, true)
            } else {
              refreshLayout.finishLoadMore()
            }
            currentPage++
          } else {
            loading.visibility = View.GONE
            courseAdapter?.setEmptyView(errorView)
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
          }
        }
      }
    )
  }

  /**
   * Same flow as the other loaders, parsed into the live data bean; here the raw data string is
   * kept in the listDataString field.
   */
  private fun selectLiveData(title: String, page: Int) {
    if (title.isEmpty()) return

    if (page == 1) {
      loading.visibility = View.VISIBLE
    }

    val requestSearchPageList = RequestSearchPageList(title, 10, page)
    val postString = Gson().toJson(requestSearchPageList)
    HttpManager.postJsonAsync(
      "https://api.sportnews.example/sport-api/live/selectLivePage",
      postString,
      object : ResultCallback<BaseData>() {
        override fun onError(request: Request, exception: Exception) {
          logE(exception)
          if (page == 1) {
            loading.visibility = View.GONE
          }
          refreshLayout.finishLoadMore()
        }

        override fun onResponse(response: BaseData) {
          if (response.code == 200) {
            listDataString = response.data as String
            val bean = Gson().fromJson(
              listDataString,
              ResponseColumnLiveDataBean::class.java
            )
            liveItems = bean.data
            // The same currentPage check decides between replacing and appending, so page 1 here
            // also clears the live adapter first.
            if (currentPage == 1) {
              loading.visibility = View.GONE
              liveAdapter?.data?.clear()
              if (liveItems.size > 0) {
                liveAdapter?.addData(liveItems)
              } else {
                liveAdapter?.setEmptyView(emptyView)
              }
              refreshLayout.finishRefresh()
            } else {
              liveAdapter?.addData(liveItems)
            }

            if (liveItems.size < 10) {
              refreshLayout.finishLoadMore(200, true, true)
            } else {
              refreshLayout.finishLoadMore()
            }
            // Incremented after the adapter update, so a load-more started now asks for the
            // following page.
            currentPage++
          } else {
            loading.visibility = View.GONE
            liveAdapter?.setEmptyView(errorView)
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
          }
        }
      }
    )
  }
}
