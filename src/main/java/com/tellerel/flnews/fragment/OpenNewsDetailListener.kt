/*
 * Opens the web news detail screen when a list row is clicked, passing the item's id and its JSON
 * form as extras.
 */
package com.tellerel.flnews.fragment

import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.tellerel.flnews.activity.WebNewsDetailActivity5
import com.tellerel.flnews.model.NewsBean

class OpenNewsDetailListener(private val helper: BaseViewHolder?, private val bean: NewsBean?) : View.OnClickListener {

    override fun onClick(v: View) {
        // helper must be non-null or the click throws; a null bean only leaves both extras null.
        val context = helper!!.convertView.context
        val intent = Intent()
        intent.setClass(helper.convertView.context, WebNewsDetailActivity5::class.java)
        intent.putExtra("id", bean?.id)
        intent.putExtra("news", bean?.toJson())
        context.startActivity(intent)
    }
}
