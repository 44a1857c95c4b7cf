/*
 * Runs a search screen: a text field drives the search, and one fragment container switches
 * between a default view and a result view. onCreate resets the stored "keyType" to 0 and shows
 * the default fragment. A search from the keyboard runs only when the stored keyType is non-zero.
 * Keyboard searches, keywords picked in the default fragment and onKeyTypeSelected all end in
 * showSearchResultFragment, which puts a new result fragment on the back stack with the query
 * under "SearchKey". searchInputKey holds the current trimmed query, and the text watcher keeps it
 * in step with the field.
 */
package com.tellerel.flnews.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
import com.tellerel.flnews.activity.search.SearchDefaultViewFragment
import com.tellerel.flnews.activity.search.SearchResultViewFragment
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.utils.DurationFormatter
import com.tellerel.flnews.utils.KeyboardUtils
import com.tellerel.flnews.utils.MyClearEditText
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseAppActivity(), SearchDefaultViewFragment.KeyWordSelectedListener {
    // Created once in onCreate, while resultViewFragment gets a new instance for every search.
    private var defaultViewFragment: SearchDefaultViewFragment? = null
    private var resultViewFragment: SearchResultViewFragment? = null
    private var mFragmentManager: FragmentManager? = null
    // A committed FragmentTransaction cannot be committed again, so each fragment switch begins a
    // fresh one and stores it here.
    private var transaction: FragmentTransaction? = null
    // Written by the text watcher, the editor action, setInput and onKeyTypeSelected, always
    // trimmed.
    private var searchInputKey: String = ""
    private val intentSearchKeyWord: String = ""
    // Uses the search field's window token, so it works only while the field is attached;
    // setInput, onKeyTypeSelected and onDestroy call it.
    private fun hideKeyBoard() {
        val manager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(search_edt.windowToken, 0)
    }

    private fun initView() {
        cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val manager =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                manager.hideSoftInputFromWindow(search_edt.windowToken, 0)
                finish()
            }
        })

        search_edt.imeOptions = EditorInfo.IME_ACTION_SEARCH // 设置软键盘的回车键为搜索样式
        search_edt.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, i: Int, event: KeyEvent?): Boolean {
                // Accepts either the IME search action or a hardware Enter event, and returns true
                // in every handled case, including the toast branches, so the key is consumed.
                if (i == EditorInfo.IME_ACTION_SEARCH || event != null &&
                    event.keyCode === KeyEvent.KEYCODE_ENTER
                ) {
                    var keytype: Int
                    if (!DurationFormatter.isEmptyText(search_edt.text.toString())) {
                        searchInputKey = search_edt.text.toString().trim()
                        // The value is read as an Int that defaults to 0, and onCreate writes 0,
                        // so a search is refused with a toast until a value of 1 to 4 is stored.
                        // Example: keyType 2 and text " ping " give searchInputKey "ping" and call
                        // setInput("ping").
                        keytype = SPUtils.instance.get(this@SearchActivity, "keyType", 0) as Int
                        if (keytype!=0){
                            setInput(searchInputKey)
                        } else {
                            ToastUtils.showShort("请选择搜索指定内容")
                        }
                    } else {
                        ToastUtils.showShort("搜索内容不能为空")
                    }
                    return true
                }
                return false
            }
        })

        search_edt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(arg0: Editable) {}
            override fun beforeTextChanged(
                arg0: CharSequence,
                arg1: Int, arg2: Int,
                arg3: Int
            ) {
            }

            override fun onTextChanged(
                arg0: CharSequence, arg1: Int, arg2: Int,
                arg3: Int
            ) {
                // Only non-empty text updates the key, so clearing the field leaves the previous
                // query in searchInputKey.
                if (arg0.isNotEmpty() && searchInputKey !=arg0.toString().trim()){
                    searchInputKey = arg0.toString().trim()
                }
            }
        })

        KeyboardUtils.openKeyboard(search_edt, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        // Resets the search type each time the screen opens, so a type chosen in an earlier visit
        // is not reused.
        SPUtils.instance.put(this, "keyType", 0)
        initView()

        defaultViewFragment = SearchDefaultViewFragment()
        mFragmentManager = supportFragmentManager
        transaction = mFragmentManager?.beginTransaction()
        // Not added to the back stack, so the stack count stays 0 while the default view shows,
        // and onKeyDown finishes on Back.
        transaction?.replace(R.id.fragment,defaultViewFragment!!)
        transaction?.commit()
    }

    override fun onDestroy() {
        hideKeyBoard()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // intentSearchKeyWord is never reassigned, so Back finishes the activity only once the
        // result back stack is empty.
        return if (keyCode === KeyEvent.KEYCODE_BACK && event.repeatCount == 0 && DurationFormatter.isEmptyText(
                intentSearchKeyWord
            ) && (mFragmentManager?.backStackEntryCount ?: 0) == 0
        ) {
            finish()
            false
        } else super.onKeyDown(keyCode, event)
    }

    // setText fires the text watcher, which sees the same trimmed value and leaves searchInputKey
    // unchanged.
    private fun setInput(input: String) {
        searchInputKey = input
        showSearchResultFragment(input)
        search_edt.setText(input)
        search_edt.setSelection(input.length)
        KeyboardUtils.closeKeyboard(search_edt, this)
        hideKeyBoard()
    }

    override fun onKeyWordSelected(keyword: String) {
        logE(keyword)
        setInput(keyword)
    }

    private fun showSearchResultFragment(searchKey: String) {
        transaction = mFragmentManager?.beginTransaction()
        resultViewFragment = SearchResultViewFragment()
        val bundle = Bundle()
        bundle.putString("SearchKey", searchKey)
        resultViewFragment?.setArguments(bundle)
        transaction?.replace(R.id.fragment, resultViewFragment!!)
        // Flushes transactions that were committed earlier, such as the one from onCreate, before
        // this one is committed.
        mFragmentManager?.executePendingTransactions()
        // Each search adds its own entry, so Back pops the results one by one before onKeyDown can
        // finish the activity.
        transaction?.addToBackStack("searchResultViewFragment")
        transaction?.commit()
    }

    // Sets the hint only when the field is blank and keyType is 1 to 4, then always shows results,
    // even for an empty query.
    fun onKeyTypeSelected() {
        searchInputKey  = search_edt.text.toString().trim()
        if (searchInputKey .isEmpty() || searchInputKey .isBlank()) {
            val keytype = SPUtils.instance.get(this, "keyType", 0) as Int
            when {
                keytype==1 -> search_edt.hint = "搜索新闻资讯"
                keytype==2 -> search_edt.hint = "搜索乒乓有约"
                keytype==3 -> search_edt.hint = "搜素直播"
                keytype==4 -> search_edt.hint = "搜索课程"

            }
        }
        showSearchResultFragment(searchInputKey )
        search_edt.setText(searchInputKey )
        search_edt.setSelection(searchInputKey .length)
        KeyboardUtils.closeKeyboard(search_edt, this)
        hideKeyBoard()
    }
}
