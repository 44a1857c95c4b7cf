package com.tellerel.flnews.activity.adapter

import android.content.Context
import android.view.View

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tellerel.flnews.R
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.utils.CircleImageView
import com.tellerel.flnews.utils.ImageLoader

class JoinUserAdapter(context: Context, data: MutableList<UserBean>) :
        BaseMultiItemQuickAdapter<UserBean, BaseViewHolder>(data), BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {
    var context: Context

    init {
        this.context = context
        // Item type 0 is the only type registered, so every UserBean must report type 0 to get a
        // layout.
        addItemType(0, R.layout.join_list_item)
    }

    override fun convert(helper: BaseViewHolder, item: UserBean?) {

        // The same CircleImageView is passed at both ends of the chain, and R.mipmap.avatar is
        // passed to both placeholder and error, so a null headImage still shows the avatar.
        ImageLoader.with(helper.itemView.findViewById<CircleImageView>(R.id.join_iv))
                .load(item?.headImage)
                .centerCrop()
                .placeholder(R.mipmap.avatar)
                .error(R.mipmap.avatar)
                .into(helper.itemView.findViewById<CircleImageView>(R.id.join_iv))
    }

    /**
     * Both click callbacks are implemented with empty bodies, so taps on rows or children have
     * no effect here.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
    }
}
