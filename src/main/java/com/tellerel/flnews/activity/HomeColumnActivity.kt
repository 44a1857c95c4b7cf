/*
 * Shows the column list passed in the intent as a three-column grid whose items can be dragged
 * into a new order. In normal mode a tap sends the tapped position to the companion's static
 * callback and closes the screen. Edit mode starts from a long press on any item after the first
 * two, or from the edit button. Pressing the edit button again while editing stops dragging, saves
 * the adapter's current order as JSON under "LocalHomeColumn" and passes the list to the callback.
 */
package com.tellerel.flnews.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.tellerel.flnews.R
import com.tellerel.flnews.activity.adapter.SubjectColumnAdapter
import com.tellerel.flnews.activity.listener.SubjectColumnListener
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.model.SubjectColumnBean
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import kotlinx.android.synthetic.main.home_clolumn_layout.*

class HomeColumnActivity : BaseAppActivity() {
    private var isEdit = false
    private var columnAdapter: SubjectColumnAdapter? = null
    private var itemTouchHelp: ItemTouchHelper? = null
    private lateinit var mItemDragAndSwipeCallback: ItemDragAndSwipeCallback
    // Filled in initList with each non-null column name, in list order.
    private var columnList = mutableListOf<String>()
    private val columnListData: MutableList<SubjectColumnBean> by lazy {
        // Read lazily on first access, which happens in initList.
        intent.getSerializableExtra("column_list") as MutableList<SubjectColumnBean>
    }

    companion object {
        /**
         * Held in the companion, so it is shared by every instance and must be set before this
         * screen opens.
         */
        private var callback: SubjectColumnListener? = null

        /**
         * Does the same as setCallback.
         */
        fun updateCallback(callback: SubjectColumnListener?) {
            setCallback(callback)
        }

        fun setCallback(callback: SubjectColumnListener?) {
            Companion.callback = callback
        }

        fun getCallback(): SubjectColumnListener? {
            return callback
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_clolumn_layout)
        initList()
        initView()

        nav_back.setOnClickListener{
            // Only logs the current order before closing; back does not save or report any change.
            columnAdapter?.data?.forEach {
                logE(it.toString())
            }
            finish()
        }

    }

    private fun initList() {
        val gridLayoutManager = GridLayoutManager(this, 3)

        for (column in columnListData) {
            column.name?.let { columnList.add(it) }
        }

        recycler_view.layoutManager = gridLayoutManager
        columnAdapter = SubjectColumnAdapter(R.layout.item_column_mine, columnListData)
        recycler_view.adapter = columnAdapter
        // The callback acts on the adapter's list, and attaching the helper is what lets
        // enableDragItem start drags later.
        mItemDragAndSwipeCallback = ItemDragAndSwipeCallback(columnAdapter)
        itemTouchHelp = ItemTouchHelper(mItemDragAndSwipeCallback)
        itemTouchHelp?.attachToRecyclerView(recycler_view)

        // 拖动View监听
        columnAdapter!!.setOnItemDragListener(object : OnItemDragListener {
            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {}

            override fun onItemDragMoving(source: RecyclerView.ViewHolder?, from: Int, target: RecyclerView.ViewHolder?, to: Int) {}

            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, pos: Int) {}
        })

        recycler_view.itemAnimator = DefaultItemAnimator()


        // 点击item 切换频道
        columnAdapter!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // In edit mode taps are ignored, so a tap while sorting cannot close the screen.
                if (!isEdit) {
                    getCallback()?.onCountChanged(position)
                    this@HomeColumnActivity.finish()
                }
            }
        })

        // 长按进入编辑模式并开启拖拽
        columnAdapter!!.setOnItemLongClickListener { _, _, position ->
            when {
                // Positions 0 and 1 cannot start edit mode: a long press at 1 returns false and
                // leaves the event unused, while one at 2 turns editing on.
                position > 1 -> {
                    this.isEdit = true
                    edit_state.text = "完成"
                    tag_tx_notice.text = "拖拽可以排序"
                    // Unlike the edit button, a long press also turns delete mode on.
                    columnAdapter?.setDeleteMode(true)
                    columnAdapter?.enableDragItem(itemTouchHelp!!)
                    return@setOnItemLongClickListener true
                }
                else -> {
                    return@setOnItemLongClickListener false
                }
            }
        }
    }

    private fun initView() {
        // 编辑
        edit_state.setOnClickListener {
            // The branch's last value becomes the new isEdit.
            this.isEdit = if (isEdit) {
                edit_state.text = "编辑"
                this.tag_tx_notice.text = "点击进入频道"
                columnAdapter?.setDeleteMode(false)
                columnAdapter?.disableDragItem()

                // The order is saved before the callback is told, so the stored JSON matches the
                // list handed over.
                SPUtils.put(this,
                    "LocalHomeColumn",
                    Gson().toJson(columnAdapter?.data))
                getCallback()?.onSubjectColumnsLoaded(columnAdapter?.data as MutableList<SubjectColumnBean>)

                false
            } else {
                edit_state.text = "完成"
                this.tag_tx_notice.text = "拖拽可以排序"
                columnAdapter?.setDeleteMode(false)
                columnAdapter?.enableDragItem(itemTouchHelp!!)
                // This branch runs only when isEdit is false, so this is always true.
                !isEdit
            }
        }
    }
}
