/*
 * Callback that delivers one AMap PoiItem to its implementer.
 */
package com.tellerel.flnews.activity.listener

import com.amap.api.services.core.PoiItem

interface PoiItemListener {

    fun onPoiItem(poiItem: PoiItem)
}
