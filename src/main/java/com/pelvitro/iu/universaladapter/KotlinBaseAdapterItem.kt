/*
 * An item of any id type; out lets an Int-id item pass as KotlinBaseAdapterItem<Any>.
 */
package com.pelvitro.iu.universaladapter

import com.appunite.rx.android.adapter.BaseAdapterItem

/**
 * An adapter item that names its own id.
 */
interface KotlinBaseAdapterItem<out T> : BaseAdapterItem {
    fun itemId(): T
}
