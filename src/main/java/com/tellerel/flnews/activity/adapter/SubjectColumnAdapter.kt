/*
 * Binds draggable column rows that show each column's name, with a delete icon whose visibility
 * follows one adapter-wide delete-mode flag.
 */
package com.tellerel.flnews.activity.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.tellerel.flnews.R
import com.tellerel.flnews.model.SubjectColumnBean

class SubjectColumnAdapter(layoutResId: Int, data: List<SubjectColumnBean>?) :
        BaseItemDraggableAdapter<SubjectColumnBean, BaseViewHolder>(layoutResId, data) {
    private var isDeleteMode = false
    /**
     * 设置是否是删除模式
     */
    fun setDeleteMode(boolean: Boolean) {
        isDeleteMode = boolean
        // Rebinds every row so that each one re-reads isDeleteMode; otherwise only rows bound
        // later would change.
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: SubjectColumnBean?) {
        // 单纯的item
        helper.getView<TextView>(R.id.tv_item_toutiao_one_title).text = item?.name
        val ivDel = helper.getView<View>(R.id.iv_item_toutiao_one_delete)
        // Both branches set visibility, so a recycled view never keeps the state from its previous
        // row.
        if (isDeleteMode) {
            ivDel.visibility = View.VISIBLE
        } else {
            ivDel.visibility = View.GONE
        }
    }
}
