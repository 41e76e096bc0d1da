/*
 * Row data for one route's estimate at a stop. Its item id is the route id, and as a data class it
 * compares by all five values.
 */
package com.pelvitro.iu.map

import com.pelvitro.iu.universaladapter.KotlinBaseAdapterItem

/**
 * One route's arrival estimate at the stop.
 */
data class StopInfoItem(val routeId: Int,
                        val color: String,
                        val name: String,
                        val shortName: String,
                        val avg: String) : KotlinBaseAdapterItem<Int> {
    override fun itemId(): Int = routeId
}
