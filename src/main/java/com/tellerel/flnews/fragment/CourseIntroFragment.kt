/*
 * Loads a course's intro when the fragment first becomes visible, and keeps a local copy of the
 * like and collect state so each toggle knows which endpoint to call. onFragmentFirstVisible wires
 * the click handlers and calls loadDetail. loadDetail posts the course id and the reader's id,
 * then either shows the retry layer or hides the loading layer and calls bind. bind fills the
 * views and seeds isLike, likeCount and isCollect through setLike and setCollect. Every later
 * toggle goes through toggle, which changes that state only after the server answers ok, and each
 * callback that touches views first returns if the fragment has no view.
 */
package com.tellerel.flnews.fragment

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.activity.LoginActivity
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.CourseDetailBean
import com.tellerel.flnews.model.RequestCourseCollect
import com.tellerel.flnews.model.RequestCourseDetail
import com.tellerel.flnews.model.RequestLike
import com.tellerel.flnews.model.ResponseCourseDetailBean
import com.tellerel.flnews.model.ResponseDataBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.net.ApiPaths
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.net.UrlConstants
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.ImageLoader
import com.tellerel.flnews.utils.NetworkUtils
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import okhttp3.Request

/**
 * The intro page of a course (argument "courseId"): title, lecturer and description from
 * cl/getCLDetails, with like and collect toggles for a logged-in reader.
 */
class CourseIntroFragment : LazyLoadBaseFragment() {
    /**
     * Read lazily on first use. A missing argument becomes an empty id that is still sent in every
     * request.
     */
    private val courseId: String by lazy { arguments?.getString("courseId") ?: "" }
    /**
     * These three fields mirror the server state last seen, either from bind or from a successful
     * toggle; likeCount never drops below 0 because setLike clamps it.
     */
    private var isLike = false
    private var isCollect = false
    private var likeCount = 0

    override fun getContentViewRes(): Int = R.layout.fragment_pingpong_introduce_layout

    override fun onFragmentFirstVisible() {
        val view = requireView()
        // The course screen has its own share entry in the player, and no help chat.
        view.findViewById<View>(R.id.share_news).visibility = View.GONE
        view.findViewById<View>(R.id.ask).visibility = View.GONE
        // The endpoint is chosen from isLike at click time. The lambda reads isLike again when the
        // ok reply arrives, before setLike flips it. For example, with isLike false and likeCount
        // 5, a successful add gives setLike(true, 6).
        view.findViewById<View>(R.id.like_layout).setOnClickListener {
            val path = if (isLike) ApiPaths.CL_CANCEL_LIKE else ApiPaths.CL_ADD_LIKE
            toggle(path, RequestLike(1, courseId, userId())) { setLike(!isLike, likeCount + if (isLike) -1 else 1) }
        }
        // Same pattern as the like toggle: for example, with isCollect true the cancel path is
        // posted, and an ok reply sets it to false.
        view.findViewById<View>(R.id.course_save).setOnClickListener {
            val path = if (isCollect) ApiPaths.CL_CANCEL_COLLECT else ApiPaths.CL_ADD_COLLECT
            toggle(path, RequestCourseCollect(courseId, userId())) { setCollect(!isCollect) }
        }
        // The retry layer reloads the detail, with rapid taps filtered by ClickThrottle.
        view.findViewById<View>(R.id.loading_refresh).setOnClickListener {
            if (ClickThrottle.isClickAllowed()) loadDetail()
        }
        loadDetail()
    }

    /**
     * Empty when logged out. Otherwise the stored "user" preference is parsed as UserBean JSON and
     * its id is taken. For a guest, the detail request still goes out with an empty user id.
     */
    private fun userId(): String {
        if (!SportsApplication.isLoggedIn()) return ""
        return Gson().fromJson(SPUtils.get(requireContext(), "user", "").toString(), UserBean::class.java).id
    }

    /**
     * Used both when there is no network and when the reply is bad, so both cases show the same
     * no-network toast and retry button.
     */
    private fun showRetry() {
        requireView().findViewById<View>(R.id.loading_progress).visibility = View.GONE
        requireView().findViewById<View>(R.id.loading_refresh).visibility = View.VISIBLE
        ToastUtils.showShort(R.string.no_net)
    }

    /**
     * Checks the network first so that an offline reader goes straight to the retry layer without
     * a request.
     */
    private fun loadDetail() {
        if (!NetworkUtils.isNetworkAvailable(requireContext())) {
            showRetry()
            return
        }
        val json = Gson().toJson(RequestCourseDetail(courseId, userId()))
        HttpManager.postJsonAsync(UrlConstants.API_BASE_URL + ApiPaths.CL_GET_DETAILS, json, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: Exception) {
                logE(exception)
                // The reply can arrive after the view is gone, and requireView in showRetry would
                // throw then.
                if (this@CourseIntroFragment.view == null) return
                showRetry()
            }

            override fun onResponse(response: BaseData) {
                if (this@CourseIntroFragment.view == null) return
                // A non-200 code leaves detail null. A 200 whose JSON has ok false or no data ends
                // up in the same retry path. The body is cast to String, which matches what
                // BaseData carries for a 200.
                val detail = if (response.code == 200) Gson().fromJson(response.data as String, ResponseCourseDetailBean::class.java) else null
                if (detail?.ok != true || detail.data == null) {
                    showRetry()
                    return
                }
                // The loading layer is hidden only on success, so a failed load keeps it covering
                // the page.
                requireView().findViewById<View>(R.id.loading_layout).visibility = View.GONE
                bind(detail.data)
            }
        })
    }

    /**
     * A missing lecturer leaves the name and remark texts null, and the head image gets a null
     * url, with the avatar mipmap as both placeholder and error image.
     */
    private fun bind(bean: CourseDetailBean) {
        val view = requireView()
        view.findViewById<TextView>(R.id.course_title).text = bean.title
        view.findViewById<TextView>(R.id.nickname).text = bean.clLecturerDto?.name
        view.findViewById<TextView>(R.id.des).text = bean.clLecturerDto?.remark
        val head = view.findViewById<ImageView>(R.id.me_image)
        ImageLoader.with(head).load(bean.clLecturerDto?.headImg?.content?.firstOrNull()?.url)
            .centerCrop().placeholder(R.mipmap.avatar).error(R.mipmap.avatar).into(head)
        setLike(bean.like, bean.likeAmount)
        setCollect(bean.collect)
        // The HTML fragment is wrapped in a minimal html/body document with no base URL, and a
        // null contentHtml gives an empty body.
        view.findViewById<WebView>(R.id.course_web)
            .loadDataWithBaseURL(null, "<html><body>${bean.contentHtml ?: ""}</body></html>", "text/html", "utf-8", null)
    }

    /**
     * Clamps the count at 0, so a cancel from 0 (0 - 1 = -1) shows 0. A count of 0 is shown as
     * blank text rather than "0".
     */
    private fun setLike(like: Boolean, count: Int) {
        isLike = like
        likeCount = maxOf(count, 0)
        requireView().findViewById<ImageView>(R.id.like_good).setImageResource(if (like) R.mipmap.liked_small else R.mipmap.like_small)
        requireView().findViewById<TextView>(R.id.like_count).text = if (likeCount > 0) "$likeCount" else ""
    }

    /**
     * Only the icon reflects the collect state; no count is kept.
     */
    private fun setCollect(collect: Boolean) {
        isCollect = collect
        requireView().findViewById<ImageView>(R.id.course_save_img).setImageResource(if (collect) R.mipmap.saved else R.mipmap.save)
    }

    /** Posts a like or collect change for a logged-in reader and applies it when the server says ok. */
    private fun toggle(path: String, body: Any, onOk: () -> Unit) {
        // A guest is sent to the login screen and no request is made.
        if (!SportsApplication.isLoggedIn()) {
            startActivity(Intent(requireContext(), LoginActivity::class.java))
            return
        }
        if (!NetworkUtils.isNetworkAvailable(requireContext())) {
            ToastUtils.showShort("网络不给力")
            return
        }
        HttpManager.postJsonAsync(UrlConstants.API_BASE_URL + path, Gson().toJson(body), object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: Exception) {
                logE(exception)
                ToastUtils.showShort("网络不给力")
            }

            override fun onResponse(response: BaseData) {
                if (this@CourseIntroFragment.view == null) return
                // A non-200 status is shown as its bare number in a toast, and the local state
                // stays as it was.
                if (response.code != 200) {
                    ToastUtils.showShort(response.code.toString())
                    return
                }
                // The ok flag decides whether onOk runs; otherwise the server's msg is shown and
                // the state is left unchanged.
                val result = Gson().fromJson(response.data as String, ResponseDataBean::class.java)
                if (result.ok) onOk() else ToastUtils.showShort(result.msg.toString())
            }
        })
    }
}
