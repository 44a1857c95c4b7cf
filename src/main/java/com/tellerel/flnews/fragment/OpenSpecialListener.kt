/*
 * Opens SpecialActivity when a row is clicked, passing the whole NewsBean as JSON under the
 * special extra.
 */
package com.tellerel.flnews.fragment

import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.tellerel.flnews.activity.SpecialActivity
import com.tellerel.flnews.model.NewsBean

class OpenSpecialListener(private val helper: BaseViewHolder?, private val bean: NewsBean?) : View.OnClickListener {

    override fun onClick(v: View) {
        // helper must be non-null, because its row view supplies the context that starts the
        // activity.
        val context = helper!!.convertView.context
        val intent = Intent()
        intent.setClass(helper.convertView.context, SpecialActivity::class.java)
        intent.putExtra("special", bean?.toJson())
        context.startActivity(intent)
    }
}
