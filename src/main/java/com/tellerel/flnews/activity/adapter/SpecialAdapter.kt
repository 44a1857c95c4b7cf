/*
 * Shows a list of NewsBean items in a RecyclerView, using one of three row layouts chosen by each
 * item's type value. Items come in through addData, which appends, or refreshData, which replaces
 * everything. getItemViewType maps each item to a layout, onCreateViewHolder inflates the matching
 * holder, and onBindViewHolder casts to that holder and fills it. Tapping a type 0 row opens
 * WebNewsDetailActivity5 with the item's id, and tapping a type 2 row opens SpecialActivity with
 * the whole item as JSON.
 */
package com.tellerel.flnews.activity.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellerel.flnews.R
import com.tellerel.flnews.activity.SpecialActivity
import com.tellerel.flnews.activity.WebNewsDetailActivity5
import com.tellerel.flnews.model.NewsBean
import com.tellerel.flnews.utils.ImageLoader
import com.tellerel.flnews.utils.W16H9ImageView

class SpecialAdapter(private val context: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for the rows: its size is the item count and each adapter position indexes it
     * directly.
     */
    private val newsData = mutableListOf<NewsBean>()
    /**
     * Filled only by refreshPager and kept apart from newsData, so it never changes the row count
     * or binding.
     */
    private val pagerData = mutableListOf<NewsBean>()

    fun addData(data: List<NewsBean>) {
        // Read before addAll so the inserted range starts at the old end, e.g. 10 rows plus 5 new
        // ones notifies positions 10 to 14.
        val positionStart = itemCount
        newsData.addAll(data)
        notifyItemRangeInserted(positionStart, data.size)
    }

    override fun getItemCount() = newsData.size

    override fun getItemViewType(position: Int): Int {
        // A null type or any value outside 0 to 2 falls back to layout 0, so a value of 7 renders
        // as a type 0 row.
        return when (newsData[position].type?.value) {
            0 -> 0
            1 -> 1
            2 -> 2
            else -> 0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Derives the view type from the same item again, so each cast matches the holder that
        // onCreateViewHolder built for that type.
        when (getItemViewType(position)) {
            0 -> {
                (holder as Type0ViewHolder).bindData(newsData[position])
            }
            1 -> {
                (holder as Type1ViewHolder).bindData(newsData[position])
            }
            2 -> {
                (holder as Type2ViewHolder).bindData(newsData[position])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> Type0ViewHolder(parent)
            1 -> Type1ViewHolder(parent)
            2 -> Type2ViewHolder(parent)
            else -> Type0ViewHolder(parent)
        }
    }

    class Type0ViewHolder(val parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recycleview_type0, parent, false)
    ) {
        lateinit var data: NewsBean
        /**
         * Updated on every bind, so the listener, which is set only once, sends the id of
         * whichever item this recycled holder currently shows.
         */
        var id:String= ""
        init {
            itemView.setOnClickListener {
                val intent = Intent()
                intent.setClass(parent.context, WebNewsDetailActivity5::class.java)
                intent.putExtra("id", id)
                parent.context.startActivity(intent)
            }
        }

        fun bindData(data: NewsBean) {
            this.data = data
            itemView.findViewById<TextView>(R.id.news_title0).text = data.title
            itemView.findViewById<TextView>(R.id.news_publish_time0).text = data.publishTime
            // Binding needs a non-null id, and a null id throws here.
            this.id=data.id!!
            (data.coverImg?.content?.size ?: 0).let {
                if (it > 0) {
                    ImageLoader.with(itemView.findViewById<ImageView>(R.id.news_image0))
                        .load(data.coverImg?.content!![0].url.toString())
                        .centerCrop()
                        .placeholder(R.mipmap.default_icon)
                        .error(R.mipmap.default_icon)
                        .into(itemView.findViewById<ImageView>(R.id.news_image0))
                } else {
                    // When there is no image, the same request chain runs with an empty path and
                    // the default icon as both placeholder and error image.
                    ImageLoader.with(itemView.findViewById<ImageView>(R.id.news_image0))
                        .load("")
                        .centerCrop()
                        .placeholder(R.mipmap.default_icon)
                        .error(R.mipmap.default_icon)
                        .into(itemView.findViewById<ImageView>(R.id.news_image0))
                }
            }

        }
    }

    class Type1ViewHolder(val parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recycleview_type1, parent, false)
    ) {
        lateinit var data: NewsBean

        init {
            itemView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(p0: View?) {

                }
            })
        }

        fun bindData(data: NewsBean) {

            this.data = data
            (data.coverImg?.content?.size ?: 0).let {
                // Unlike the other row types, no load is issued here when the item has no cover
                // image.
                if (it > 0) {
                    ImageLoader.with(itemView.findViewById<W16H9ImageView>(R.id.videoplayer_cove))
                        .load(data.coverImg?.content!![0].url.toString())
                        .placeholder(R.mipmap.default_big_icon)
                        .error(R.mipmap.default_big_icon)
                        .into(itemView.findViewById<W16H9ImageView>(R.id.videoplayer_cove))
                }
            }

        }
    }

    class Type2ViewHolder(val parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recycleview_type2, parent, false)
    ) {
        /**
         * Nullable rather than lateinit, so a click before any bind puts a null extra instead of
         * throwing.
         */
        var data: NewsBean? = null
        var id: String = ""

        init {
            itemView.setOnClickListener {
                val intent = Intent()
                intent.setClass(parent.context, SpecialActivity::class.java)
                // Sends the whole bound item as JSON under "special", while the stored id is not
                // used by this listener.
                intent.putExtra("special", data?.toJson())
                parent.context.startActivity(intent)
            }

        }

        fun bindData(data: NewsBean) {

            this.data = data
            itemView.findViewById<TextView>(R.id.news_title2).text = "           " + data.title
            itemView.findViewById<TextView>(R.id.news_publish_time2).text = data.publishTime
            // Same non-null id requirement as type 0 rows.
            this.id = data.id!!
            (data.coverImg?.content?.size ?: 0).let {
                if (it > 0) {
                    ImageLoader.with(itemView.findViewById<ImageView>(R.id.news_image2))
                        .load(data.coverImg?.content!![0].url.toString())
                        .centerCrop()
                        .placeholder(R.mipmap.default_icon)
                        .error(R.mipmap.default_icon)
                        .into(itemView.findViewById<ImageView>(R.id.news_image2))
                } else {
                    ImageLoader.with(itemView.findViewById<ImageView>(R.id.news_image2))
                        .load("")
                        .centerCrop()
                        .placeholder(R.mipmap.default_icon)
                        .error(R.mipmap.default_icon)
                        .into(itemView.findViewById<ImageView>(R.id.news_image2))
                }
            }

        }
    }

    fun refreshData(data: List<NewsBean>) {
        // Clearing and then adding replaces every row, and notifyDataSetChanged redraws them all
        // because old positions cannot be matched to new ones.
        newsData.clear()
        newsData.addAll(data)
        notifyDataSetChanged()

    }

    /**
     * Sends no adapter notification, since this list does not back any rows.
     */
    fun refreshPager(data: List<NewsBean>) {
        pagerData.clear()
        pagerData.addAll(data)
    }

    /**
     * Returns the Activity passed to the constructor.
     */
    fun getContext(): Activity{
        return context
    }
}
