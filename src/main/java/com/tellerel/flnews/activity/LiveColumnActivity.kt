/*
 * Shows the subject columns passed in through the intent as a three-column grid. Tapping a column
 * reports its position through the shared companion callback and closes the screen, but only
 * outside edit mode. A long press on position 2 or later, or a press on the edit label, turns on
 * drag reordering. Pressing the label again while editing saves the adapter's current order as
 * JSON under "LocalLiveColumn" and passes that list to the callback. The callback must be set
 * through updateColumnCallback before this screen opens, or no result reaches the caller.
 */
package com.tellerel.flnews.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.tellerel.flnews.R
import com.tellerel.flnews.activity.adapter.SubjectColumnAdapter
import com.tellerel.flnews.activity.listener.SubjectColumnsListener
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.model.SubjectColumnBean
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson

class LiveColumnActivity : BaseAppActivity() {

    companion object {
        /**
         * Held statically, so every instance shares it and it keeps the last listener set until it
         * is replaced with null.
         */
        var columnCallback: SubjectColumnsListener? = null

        fun updateColumnCallback(listener: SubjectColumnsListener?) {
            columnCallback = listener
        }
    }

    private var columnAdapter: SubjectColumnAdapter? = null
    /**
     * Decides whether a tap selects a column and which branch the edit label takes.
     */
    private var isEdit = false
    private var itemTouchHelp: ItemTouchHelper? = null
    private lateinit var mItemDragAndSwipeCallback: ItemDragAndSwipeCallback

    /**
     * Filled in initList with each column name that is not null.
     */
    private val columnList = mutableListOf<String>()
    
    // 使用双重检查锁定模式确保线程安全
    private val columnListDelegate = lazy {
        // An absent extra gives null, and casting null to a non-null list type throws.
        @Suppress("UNCHECKED_CAST")
        intent.getSerializableExtra("column_list") as MutableList<SubjectColumnBean>
    }
    
    /**
     * Every call returns the one instance that the lazy delegate produced.
     */
    private fun getColumnListData(): List<SubjectColumnBean> = columnListDelegate.value

    @Suppress("UNCHECKED_CAST")
    private fun initList() {
        val gridLayoutManage = GridLayoutManager(this, 3)
        getColumnListData().forEach { columns->
            columns.name?.let {
                columnList.add(it)
            }

        }
        findViewById<RecyclerView>(R.id.recycler_view).run {
            layoutManager = gridLayoutManage
            columnAdapter =
                SubjectColumnAdapter(R.layout.item_column_mine, getColumnListData())
            adapter = columnAdapter

            // Forwards drag gestures that ItemTouchHelper detects to the adapter; the helper is
            // attached to the same RecyclerView further down.
            val callback = ItemDragAndSwipeCallback(columnAdapter)

            mItemDragAndSwipeCallback = callback
            itemTouchHelp = ItemTouchHelper(mItemDragAndSwipeCallback)

        }

        itemTouchHelp?.attachToRecyclerView(findViewById<RecyclerView>(R.id.recycler_view))

        columnAdapter!!.setOnItemDragListener(DragListener())
        findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
        columnAdapter!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                i: Int
            ) {
                if (!isEdit) {
                    // Passes the tapped adapter position, which reflects any earlier reordering,
                    // then closes the screen.
                    columnCallback?.onCountChanged(i)
                    this@LiveColumnActivity.finish()
                }

            }
        })
        columnAdapter!!.setOnItemLongClickListener(object : BaseQuickAdapter.OnItemLongClickListener {
            override fun onItemLongClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                i: Int
            ): Boolean {
                // Positions 0 and 1 never start edit mode from a long press; returning true marks
                // the press as handled.
                if (i > 1) {
                    isEdit = true
                    findViewById<TextView>(R.id.edit_state).text = "完成"
                    findViewById<TextView>(R.id.tag_tx_notice).text = "拖拽可以排序"
                    columnAdapter?.setDeleteMode(true)
                    // Non-null here, because the helper is created above before any listener is
                    // registered.
                    columnAdapter?.enableDragItem(itemTouchHelp!!)

                    return true
                } else {
                    return false
                }

            }

        })

    }


    private fun initView() {
        findViewById<TextView>(R.id.edit_state).setOnClickListener {
            if (isEdit) {
                run {
                    findViewById<TextView>(R.id.edit_state).text = "编辑"
                    findViewById<TextView>(R.id.tag_tx_notice).text = "点击进入频道"
                    columnAdapter?.setDeleteMode(false)
                    columnAdapter?.disableDragItem()
                    // 更新本地数据集
                    SPUtils.put(this,"LocalLiveColumn",Gson().toJson(columnAdapter?.data))
                    // Runs after the save, so the stored JSON and the callback see the same order.
                    columnCallback?.onSubjectColumnsLoaded(columnAdapter?.data as MutableList<SubjectColumnBean>)

                }
            } else {
                run {
                    findViewById<TextView>(R.id.edit_state).text = "完成"
                    findViewById<TextView>(R.id.tag_tx_notice).text = "拖拽可以排序"
                    // Delete mode stays off when editing starts from the label, whereas a long
                    // press turns it on.
                    columnAdapter?.setDeleteMode(false)

                    columnAdapter?.enableDragItem(itemTouchHelp!!)

                }
            }
            // Flips the state after the branch, so the branch acts on the state from before the
            // press.
            isEdit = !isEdit
        }
    }



    override  fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_clolumn_layout)
        // Runs before initView so that the adapter and touch helper exist before the edit label
        // handler can use them.
        initList()
        initView()
        // Logs each item and closes without saving or calling the callback, so an order that was
        // changed but not confirmed through the label is lost.
        findViewById<ImageView>(R.id.nav_back).setOnClickListener { p0->
            columnAdapter?.data?.forEach {
                it.toString().logE()
            }
            finish()
        }
    }


    /**
     * All three hooks are empty; the adapter and the drag callback move the items.
     */
    class DragListener : OnItemDragListener {
        override fun onItemDragMoving(
            source: RecyclerView.ViewHolder?,
            from: Int,
            target: RecyclerView.ViewHolder?,
            to: Int
        ) {

        }

        override fun onItemDragStart(
            viewHolder: RecyclerView.ViewHolder?,
            pos: Int
        ) {
        }

        override fun onItemDragEnd(
            viewHolder: RecyclerView.ViewHolder?,
            pos: Int
        ) {

        }
    }

    private val viewCache = mutableMapOf<Int, View?>()
    /**
     * Finds each id once and reuses it; a null result is searched again on the next call, because
     * getOrPut treats a stored null as absent.
     */
    override fun findCachedView(targetRes: Int): View? {
        return viewCache.getOrPut(targetRes) { findViewById(targetRes) }
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }


}
