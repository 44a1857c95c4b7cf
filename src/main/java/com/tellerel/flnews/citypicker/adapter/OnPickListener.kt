package com.tellerel.flnews.citypicker.adapter

import com.tellerel.flnews.citypicker.model.City

/** What the city picker reports: a picked city, a locate request, a cancel, or "use the last located city". */
interface OnPickListener {
    /**
     * position is handed back next to the city; this interface does not use it.
     */
    fun onPick(position: Int, data: City)
    fun onLocate()
    fun onCancel()
    fun onReLocation()
}
