/*
 * Shows a list of PoiItem search results as rows with a title and an address line built from
 * several fields. Callers either replace the list with refreshData or append pages with addData.
 * Each row tap sends the adapter position and the whole backing list to the registered listener.
 */
package com.tellerel.flnews.activity.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.amap.api.services.core.PoiItem
import com.tellerel.flnews.R

class PoiItemAdapter(context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Public and mutable, but direct edits here are not announced to the RecyclerView, so the
     * notify-calling methods below should be used.
     */
    var data: MutableList<PoiItem> = mutableListOf()
    private val pagerData: MutableList<PoiItem> = mutableListOf()
    private var recyclerItemClick: RecyclerItemClick? = null

    fun addData(data: List<PoiItem>) {
        // The old count is read before appending, so the inserted range begins at the old end: 10
        // rows plus 5 new ones notifies positions 10 to 14.
        val startP = itemCount
        this.data.addAll(data)
        notifyItemRangeInserted(startP, data.size)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as ViewHolder) {
            refreshData(data[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(parent)
    }

    /**
     * Inner, so the click handler can reach the adapter's data and listener.
     */
    inner class ViewHolder(val parent: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.poi_item_layout, parent, false)
        ) {
        lateinit var bean: PoiItem

        init {
            itemView.setOnClickListener {
                // adapterPosition is read at click time, not bind time, so it follows later
                // inserts.
                recyclerItemClick?.onItemClick(adapterPosition, data)
            }
        }

        fun refreshData(data: PoiItem) {
            this.bean = data
            itemView.findViewById<TextView>(R.id.name).text = data.title
            // The parts are joined with no separators, in province, city, adName, snippet order.
            itemView.findViewById<TextView>(R.id.adress).text = data.provinceName + data.cityName + data.adName + data.snippet

        }
    }

    /**
     * Contents are replaced in place, so listeners keep the same list instance.
     */
    fun refreshData(data: List<PoiItem>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    interface RecyclerItemClick {
        fun onItemClick(position: Int, data: MutableList<PoiItem>)
    }

    fun setRecyclerItemClick(recyclerItemClick: RecyclerItemClick) {
        this.recyclerItemClick = recyclerItemClick
    }
       fun refreshPager(data: List<PoiItem>) {
        this.pagerData.clear()
        this.pagerData.addAll(data)
    }

    fun clearDate() {
        data.clear()
        notifyDataSetChanged()
    }
}
