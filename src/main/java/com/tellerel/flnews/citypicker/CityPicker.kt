/*
 * CityPicker collects the options and on show() hands them to a new CityPickerDialog, which draws
 * the located-city entry, the hot cities in rows of three and a search field. Location results
 * reach the dialog in one of two ways: before it is shown through setLocatedCity, or later through
 * locateComplete. Every pick, whether a hot city, the located city or a typed name, dismisses the
 * dialog before calling the listener's onPick.
 */
package com.tellerel.flnews.citypicker

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.tellerel.flnews.R
import com.tellerel.flnews.citypicker.adapter.OnPickListener
import com.tellerel.flnews.citypicker.model.City
import com.tellerel.flnews.citypicker.model.HotCity
import com.tellerel.flnews.citypicker.model.LocatedCity

/**
 * Full-screen city chooser: the located city, a row of hot cities, and a search box that takes any
 * typed city name. A CityPicker is a throw-away handle: show() puts up the dialog, and
 * locateComplete() finds the shown dialog again by its tag.
 */
class CityPicker private constructor(private val activity: FragmentActivity) {
    private var animation = false
    private var locatedCity: LocatedCity? = null
    private var hotCities: List<HotCity> = emptyList()
    private var listener: OnPickListener? = null

    fun enableAnimation(enable: Boolean) = apply { animation = enable }
    fun setLocatedCity(city: LocatedCity?) = apply { locatedCity = city }
    /**
     * A null list is stored as empty, so the dialog builds no hot rows.
     */
    fun setHotCities(cities: List<HotCity>?) = apply { hotCities = cities ?: emptyList() }
    fun setOnPickListener(pickListener: OnPickListener) = apply { listener = pickListener }

    fun show() {
        val dialog = CityPickerDialog()
        dialog.animation = animation
        dialog.hotCities = hotCities
        dialog.listener = listener
        // A preset city is passed as already found, so the dialog opens showing its name instead
        // of the locating text.
        locatedCity?.let { dialog.locationChanged(it, SUCCESS) }
        dialog.show(activity.supportFragmentManager, TAG)
    }

    /** Reports the location result to the shown picker; [SUCCESS] means a city was found. */
    fun locateComplete(city: LocatedCity, state: Int) {
        val manager = activity.supportFragmentManager
        // Runs a pending show() transaction first; without it, a result arriving right after
        // show() would not find the dialog by tag and would be dropped.
        manager.executePendingTransactions()
        (manager.findFragmentByTag(TAG) as? CityPickerDialog)?.locationChanged(city, state)
    }

    companion object {
        /**
         * Any state other than these two is shown as a failed location.
         */
        const val LOCATING = 123
        const val SUCCESS = 132
        private const val TAG = "CityPicker"

        fun from(activity: FragmentActivity) = CityPicker(activity)
    }
}

class CityPickerDialog : DialogFragment() {
    /**
     * CityPicker.show() sets these before the dialog is shown. They are plain fields, so a dialog
     * the system recreates gets the defaults.
     */
    internal var animation = false
    internal var hotCities: List<HotCity> = emptyList()
    internal var listener: OnPickListener? = null
    private var locatedCity: LocatedCity? = null
    private var locateState = CityPicker.LOCATING

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.AppTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.city_picker_dialog, container, false)
        if (animation) dialog?.window?.setWindowAnimations(R.style.picker_view_slide_anim)
        // Any editor action on the search field submits it; a non-empty name is picked at position
        // 0 as a City whose other two fields are empty.
        view.findViewById<TextView>(R.id.cp_search).setOnEditorActionListener { v, _, _ ->
            val name = v.text.toString().trim()
            if (name.isNotEmpty()) pick(0, City(name, "", ""))
            true
        }
        view.findViewById<View>(R.id.cp_cancel).setOnClickListener {
            dismiss()
            listener?.onCancel()
        }
        view.findViewById<View>(R.id.cp_located).setOnClickListener {
            val city = locatedCity
            // A tap picks the located city only after a location has succeeded; otherwise it shows
            // the locating text again and asks the listener to locate.
            if (locateState == CityPicker.SUCCESS && city != null) {
                pick(0, city)
            } else {
                locateState = CityPicker.LOCATING
                showLocated(view)
                listener?.onLocate()
            }
        }
        view.findViewById<View>(R.id.cp_relocate).setOnClickListener { listener?.onReLocation() }
        val hotLayout = view.findViewById<LinearLayout>(R.id.cp_hot)
        hotCities.chunked(3).forEachIndexed { row, cities ->
            val rowView = LinearLayout(requireContext())
            cities.forEachIndexed { i, city ->
                val cell = inflater.inflate(R.layout.city_picker_item, rowView, false) as TextView
                cell.text = city.name
                // Position counts across rows: the second city of the second row (row 1, i 1) gets
                // 1*3+1 = 4.
                cell.setOnClickListener { pick(row * 3 + i, city) }
                rowView.addView(cell)
            }
            hotLayout.addView(rowView)
        }
        showLocated(view)
        return view
    }

    /**
     * Back or a tap outside reports onCancel, just as the cancel button does.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onCancel()
    }

    internal fun locationChanged(city: LocatedCity, state: Int) {
        locatedCity = city
        locateState = state
        // Before the view exists only the city and state are stored; onCreateView shows them when
        // the view is made.
        view?.let { showLocated(it) }
    }

    private fun showLocated(view: View) {
        view.findViewById<TextView>(R.id.cp_located).text = when (locateState) {
            CityPicker.SUCCESS -> locatedCity?.name
            CityPicker.LOCATING -> "正在定位…"
            else -> "定位失败，点击重试"
        }
    }

    private fun pick(position: Int, city: City) {
        dismiss()
        listener?.onPick(position, city)
    }
}
