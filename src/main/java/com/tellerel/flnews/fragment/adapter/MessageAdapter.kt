/*
 * Shows a list of MeetBallBean entries in the message_item row layout and lets the user delete an
 * entry from the row's swipe menu. convert fills in the row's text, the status colour and the
 * organiser photo, and connects the delete button to cancelCollect. cancelCollect posts the item's
 * id to the deleteMgs endpoint. The callback removes the bean from the adapter's data list and
 * closes the swipe menu only when the HTTP code is 200 and the decoded ResponseDataBean reports
 * ok. In every other case it shows a toast.
 */
package com.tellerel.flnews.fragment.adapter

import android.content.Context
import android.widget.Button
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tellerel.flnews.R
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.MeetBallBean
import com.tellerel.flnews.model.ResponseDataBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.CircleImageView
import com.tellerel.flnews.utils.DateUtils
import com.tellerel.flnews.utils.ImageLoader
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import okhttp3.Request

class MessageAdapter : BaseMultiItemQuickAdapter<MeetBallBean, BaseViewHolder> {

    constructor(context: Context, data: MutableList<MeetBallBean>) : super(data) {
        // Registers message_item as the layout for item type 0, the only type this adapter maps.
        addItemType(0, R.layout.message_item)
    }

    override fun convert(helper: BaseViewHolder, item: MeetBallBean?) {
        helper.itemView.findViewById<TextView>(R.id.meet_ball_title).text = item?.name
        helper.itemView.findViewById<TextView>(R.id.time).text = DateUtils.formatTime(item?.actStartTime)
        helper.itemView.findViewById<TextView>(R.id.address).text = item?.addrs
        // Shows joined over total places, for example 3/10. A null item or field is printed as the
        // text "null".
        helper.itemView.findViewById<TextView>(R.id.user_sum).text = "${item?.joinsNumbers}/${item?.actNumbers}"
        // Status value 1 turns the label red. Any other value, including a null status, turns it
        // grey.
        if (item?.status?.value == 1) {
            helper.itemView.findViewById<TextView>(R.id.state).setTextColor(helper.itemView.resources.getColor(R.color.ball_red_txt_color))
        } else {
            helper.itemView.findViewById<TextView>(R.id.state).setTextColor(helper.itemView.resources.getColor(R.color.color_666666))
        }
        helper.itemView.findViewById<TextView>(R.id.state).text = item?.status?.name.toString()
        // Appends an image resize query to the head image URL. If loading fails, the avatar
        // drawable is shown.
        ImageLoader.with(helper.itemView.findViewById<CircleImageView>(R.id.organizer_photo)).load("${item?.userProject?.headImage}?x-oss-process=image/resize,h_360,w_360")
                .centerCrop()
                .placeholder(R.mipmap.avatar)
                .error(R.mipmap.avatar)
                .into(helper.itemView.findViewById<CircleImageView>(R.id.organizer_photo))
        // The listener is set again on every bind, so it always captures the bean currently bound
        // to this holder.
        helper.itemView.findViewById<Button>(R.id.btnDelete).setOnClickListener {
            val swipeMenuLayout = helper.itemView.findViewById<SwipeMenuLayout>(R.id.swipeMenuLayout)
            cancelCollect(helper, item!!, swipeMenuLayout)
        }
    }

    private fun cancelCollect(helper: BaseViewHolder, item: MeetBallBean, swipeMenuLayout: SwipeMenuLayout) {
        val url = "https://api.sportsnews.example/sport-api/act/deleteMgs"
        // The request body is the raw id, not a wrapping JSON object.
        HttpManager.postJsonAsync(url, item.id!!, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: Exception) {
                exception.logE()
            }

            override fun onResponse(response: BaseData) {
                response.data.logE()
                if (response.code == 200) {
                    // The payload in data is itself a JSON string, so it is decoded a second time
                    // into ResponseDataBean.
                    val dataBean = Gson().fromJson(response.data as String, ResponseDataBean::class.java)
                    if (dataBean.ok) {
                        // The row is located by the bean itself at response time, so a holder
                        // rebound to another item before the reply arrives does not matter.
                        val index = data.indexOfFirst { it === item }
                        // The index is negative when the bean is no longer in the list, for
                        // example after a second delete tap, and then nothing is removed.
                        if (index >= 0) {
                            data.removeAt(index)// 删除数据
                            notifyDataSetChanged()
                        }
                        // The menu is closed on success whether or not the bean was found.
                        swipeMenuLayout.quickClose()
                    } else {
                        ToastUtils.showShort(dataBean.msg)
                    }
                } else {
                    // Only the numeric response code is shown to the user.
                    ToastUtils.showShort(response.code.toString())
                }
            }
        })
    }
}
