/*
 * Placeholder adapter item that holds only a color and has a fixed id of -1.
 */
package com.pelvitro.iu.map

import com.pelvitro.iu.universaladapter.KotlinBaseAdapterItem

data class EmptyItem(val color: Int) : KotlinBaseAdapterItem<Long> {
    override fun itemId(): Long = -1
}
