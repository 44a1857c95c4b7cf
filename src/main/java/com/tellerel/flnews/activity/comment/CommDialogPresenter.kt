/*
 * Presents a comment input dialog and posts the entered text as JSON to a comment endpoint, then
 * broadcasts a refresh intent so other screens can reload. Each constructor fills a different
 * subset of ids and flags. Those fields decide three things: which submit method runs
 * (commentType), what request body and URL are built (type, isReply), and which broadcast action
 * is sent. showCommDialog builds the dialog on first use and reuses it afterwards. Each submit
 * callback reads the outer BaseData code, then parses its data string as a ResponseDataBean, and
 * either broadcasts or shows a toast.
 */
package com.tellerel.flnews.activity.comment

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import com.google.gson.Gson
import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.RequestCommentBean
import com.tellerel.flnews.model.ResponseDataBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.NetworkUtils
import com.tellerel.flnews.utils.logE
import okhttp3.Request

class CommDialogPresenter {
    private var mContext: Context?
    private var mView: ICommDialogView? = null

    /**
     * Created together with commentDialog on the first showCommDialog call and reused on later
     * calls; resetContent and clearContent act on this builder.
     */
    private var commentDialogBuilder: CommentDialog.Builder? = null
    private var commentDialog: CommentDialog? = null
    private var newsId: String? = ""
    private var prentId: String? = ""
    private var replyUserId: String? = ""
    private var userId: String? = ""
    private var objId = ""
    /**
     * Drives the request body, the URL in submitComment and the broadcast action; stays 1 when a
     * constructor does not set it.
     */
    private var type = 1
    /**
     * Read only when type is 5, where it separates a reply from a top-level comment.
     */
    private var isReply = false
    private var tag = ""
    /**
     * 1 routes submissions to submitCourseComment and 2 to submitPingPongCourseComment; any other
     * value, including the default 0, goes to submitComment.
     */
    private var commentType = 0
    private val mAllCommPage = 1
    private val mHandler = object : Handler() {
        override fun dispatchMessage(msg: Message) {
            val content = msg.obj as String
        }
    }

    constructor(mContext: Context, mView: ICommDialogView?, objId : String, userId: String, type : Int, commentType: Int){
        this.mContext = mContext
        this.mView = mView
        this.objId = objId
        this.userId = userId
        this.type = type
        this.commentType = commentType
    }

    /**
     * Like the previous constructor, but also sets prentId, which the course submitters use as the
     * target id when type is 2.
     */
    constructor(mContext: Context, mView: ICommDialogView?, objId : String, prentId: String, userId: String, type : Int, commentType: Int){
        this.mContext = mContext
        this.mView = mView
        this.objId = objId
        this.prentId = prentId
        this.userId = userId
        this.type = type
        this.commentType = commentType
    }

    /**
     * Leaves type at 1 and commentType at 0, so submissions post a top-level news comment and
     * broadcast "refresh".
     */
    constructor(mContext: Context, mView: ICommDialogView?, newsId: String, userId: String){
        this.mContext = mContext
        this.mView = mView
        this.newsId = newsId
        this.userId = userId
    }

    constructor(mContext: Context, mView: ICommDialogView?, newsId: String, userId: String, type : Int, objId: String){
        this.mContext = mContext
        this.mView = mView
        this.newsId = newsId
        this.userId = userId
        this.type = type
        this.objId = objId
    }

    constructor(mContext: Context, mView: ICommDialogView?, newsId: String, userId: String, type : Int){
        this.mContext = mContext
        this.mView = mView
        this.newsId = newsId
        this.userId = userId
        this.type = type
    }

    /**
     * With type 5 and isReply true, a submission is sent as a level-2 reply and broadcasts
     * "meetBallBottomSheetRefresh".
     */
    constructor(mContext: Context, mView: ICommDialogView, newsId: String, prentId: String, userId: String,  type : Int, isReply: Boolean){
        this.mContext = mContext
        this.mView = mView
        this.newsId = newsId
        this.prentId = prentId
        this.userId = userId
        this.type = type
        this.isReply = isReply
    }

    constructor(mContext: Context, mView: ICommDialogView, newsId: String, prentId: String, userId: String,  type : Int, tag : String){
        this.mContext = mContext
        this.mView = mView
        this.newsId = newsId
        this.prentId = prentId
        this.userId = userId
        this.type = type
        this.tag = tag
    }

    /**
     * Maps type to a broadcast action; only 1, 2, 4 and 5 send anything, so a successful type 3
     * submission broadcasts nothing. Example: type 5 with isReply false sends
     * "ballcommentrefresh".
     */
    private fun sendCommentRefresh(type : Int){
        when(type){
            1 -> {
                val intent = Intent("refresh")
                mContext!!.sendBroadcast(intent)
            }
            2 -> {

                val intent = Intent("bottomSheetRefresh")
                mContext!!.sendBroadcast(intent)
            }
            4->{
                val intent = Intent("videocommentrefresh")
                mContext!!.sendBroadcast(intent)

            }
            5->{
                if(isReply){
                    val intent = Intent("meetBallBottomSheetRefresh")
                    mContext!!.sendBroadcast(intent)
                }else{
                    val intent = Intent("ballcommentrefresh")
                    mContext!!.sendBroadcast(intent)
                }


            }
        }

    }

    /**
     * Type 2 notifies the bottom-sheet listener; every other type notifies the main course comment
     * list.
     */
    private fun sendCourseCommentRefresh(){
        if(type != 2){
            val intent = Intent("courseCommentRefresh")
            mContext!!.sendBroadcast(intent)
        }else{
            val intent = Intent("courseCommentBottomRefresh")
            mContext!!.sendBroadcast(intent)
        }


    }

    private fun sendCoursePingPongCommentRefresh(){
            val intent = Intent("coursePingPongCommentRefresh")
            mContext!!.sendBroadcast(intent)
    }


    /**
     * Only dismisses the dialog; the builder and dialog references are kept.
     */
    fun onDestroy(){

        dissmissCommDialog()
    }

    fun showCommDialog(){


        // Both references are checked, so the dialog and its listener are built again if either
        // one is missing.
        if(commentDialogBuilder == null || commentDialog == null) {
            val context = mContext!!
            val mDialogListener: CommentDialog.Builder.OnCommentSubmitListener =
                object : CommentDialog.Builder.OnCommentSubmitListener {
                    override fun onCommentSubmit(comment: String) {

                        // With no network the comment is not sent; only a short toast is shown and
                        // the dialog text is left as is.
                        if (NetworkUtils.isNetworkAvailable(mContext)) {
                            when(commentType){
                                1->submitCourseComment(comment)
                                2->submitPingPongCourseComment(comment)
                                else->submitComment(comment)
                            }

                        } else {
                            ToastUtils.showShort("\u7f51\u7edc\u4e0d\u7ed9\u529b")
                        }

                    }
                }


            commentDialogBuilder = CommentDialog.Builder(context, mDialogListener)
            commentDialog = commentDialogBuilder!!.create()


        }
        // Runs before every show, so a reused dialog does not open with text left from the
        // previous comment.
        commentDialogBuilder!!.resetContent()
        commentDialog!!.show()
    }

    private fun submitCourseComment(commContent:String){
        // Type 2 posts a level-2 reply aimed at prentId; any other type posts level 1 aimed at
        // objId. Both cases pass objId as the last argument.
        val requestCommentBean: RequestCommentBean = if(type != 2){
            RequestCommentBean(commContent,"", objId,"",1, userId?:"", objId)
        }else{
            RequestCommentBean(commContent,"", prentId!!,"",2, userId?:"", objId)

        }
        val json = Gson().toJson(requestCommentBean)
        HttpManager.postJsonAsync("https://api.sportnews.example/sport-api//cl/addComment",json,object: ResultCallback<BaseData>(){

            // Transport failures are only logged; the user gets no toast.
            override fun onError(request: Request, exception: Exception) {
                exception.logE()
            }

            override fun onResponse(response: BaseData) {
                response.data.logE()
                // Success is checked at two levels: the outer code must be 200, then the inner
                // data string must parse to a bean with ok set. Only then is the refresh
                // broadcast.
                if(response.code == 200){
                    val jsonData = response.data as String
                    val gson = Gson()
                    val responseDataBean = gson.fromJson<ResponseDataBean>(jsonData,ResponseDataBean::class.java)
                    if(responseDataBean.ok){
                        sendCourseCommentRefresh()
                    }else{
                        ToastUtils.showShort(responseDataBean.msg.toString())
                    }
                }else{
                    ToastUtils.showShort(response.code.toString())
                }
            }

        })

    }

    private fun submitPingPongCourseComment(commContent:String){
        // Builds the same bodies as submitCourseComment; only the endpoint and the broadcast
        // differ.
        val requestCommentBean: RequestCommentBean = if(type != 2){
            RequestCommentBean(commContent,"", objId,"",1, userId?:"", objId)
        }else{
            RequestCommentBean(commContent,"", prentId!!,"",2, userId?:"", objId)

        }
        val json = Gson().toJson(requestCommentBean)
        HttpManager.postJsonAsync("https://api.sportnews.example/sport-api/pp/addComment",json,object: ResultCallback<BaseData>(){

            override fun onError(request: Request, exception: Exception) {
                exception.logE()
            }

            override fun onResponse(response: BaseData) {
                response.data.logE()
                if(response.code == 200){
                    val jsonData = response.data as String
                    val gson = Gson()
                    val responseDataBean = gson.fromJson<ResponseDataBean>(jsonData,ResponseDataBean::class.java)
                    if(responseDataBean.ok){
                        sendCoursePingPongCommentRefresh()
                    }else{
                        ToastUtils.showShort(responseDataBean.msg.toString())
                    }
                }else{
                    ToastUtils.showShort(response.code.toString())
                }
            }

        })

    }


    private fun submitComment(commContent:String){
        // Type 5 posts to the activity comment endpoint; every other type posts to the news
        // endpoint.
        var url = if(this.type != 5){
            "https://api.sportnews.example/sport-api/news/addNewsComment"
        }else{
            "https://api.sportnews.example/sport-api//act/addComment"
        }

        // Branch order matters because the isReply test must come before the plain type 5 test;
        // otherwise replies would be sent as level-1 comments. Example: type 5 with isReply true
        // sends prentId as parent, level 2 and newsId last. Type 5 without isReply sends objId as
        // both parent and last argument. The default case sends newsId as parent, level 1 and an
        // empty last argument.
        val requestCommentBean: RequestCommentBean = if(type == 2){
            RequestCommentBean(commContent,newsId?:"", prentId?:"",replyUserId?:"", 2, userId?:"", newsId!!)
        }else if(type == 3){
            RequestCommentBean(commContent,newsId?:"", prentId?:"",replyUserId?:"", 3, userId?:"", "")
        }else if(type == 5 && isReply) {
            RequestCommentBean(commContent,newsId?:"", prentId?:"",replyUserId?:"", 2, userId?:"", newsId!!)
        }else if(type == 5 ){
            RequestCommentBean(commContent,newsId?:"", objId,replyUserId?:"",
                1, userId?:"", objId)
        }else{
            RequestCommentBean(commContent,newsId?:"", newsId?:"",replyUserId?:"",
                1, userId?:"", "")
        }
        val json = Gson().toJson(requestCommentBean)
        HttpManager.postJsonAsync(url,json,object: ResultCallback<BaseData>(){

            override fun onError(request: Request, exception: Exception) {
                exception.logE()
            }

            override fun onResponse(response: BaseData) {
                response.data.logE()
                if(response.code == 200){
                    val jsonData = response.data as String
                    val gson = Gson()
                    val responseDataBean = gson.fromJson<ResponseDataBean>(jsonData,ResponseDataBean::class.java)
                    if(responseDataBean.ok){
                        // Inside the callback, type is the presenter's field, so the broadcast
                        // follows the type the presenter was constructed with.
                        sendCommentRefresh(type)
                    }else{
                        ToastUtils.showShort(responseDataBean.msg.toString())
                    }
                }else{
                    ToastUtils.showShort(response.code.toString())

                }
            }

        })

    }


    /**
     * Drops the view reference; this class offers no way to set it again.
     */
    fun onPause(){
        if(mView != null){
            mView = null
        }
    }

    fun onStop(){
        // Empties the dialog text but keeps the dialog, so a later showCommDialog reuses it.
        commentDialogBuilder?.clearContent()
    }

    fun dissmissCommDialog(){
        // Does nothing if the dialog was never created.
        commentDialog?.dismiss()
    }

    companion object {
        private const val MAX_COUNT = 10
    }
}
