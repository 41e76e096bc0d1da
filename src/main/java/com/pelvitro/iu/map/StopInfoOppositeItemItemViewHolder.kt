/*
 * The row for the stop across the street, bound only to clicks. Each tap on the whole row
 * subscribes the item's itemClickedObservable. The SerialSubscription makes a rebind replace the
 * previous item's click handling, and recycling empties it.
 */
package com.pelvitro.iu.map

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.appunite.rx.android.adapter.BaseAdapterItem
import com.appunite.rx.android.adapter.ViewHolderManager
import com.jakewharton.rxbinding.view.RxView
import com.pelvitro.iu.R
import javax.inject.Inject
import rx.subscriptions.SerialSubscription
import rx.subscriptions.Subscriptions

/**
 * The row that shows the stop across the street.
 */
class StopInfoOppositeItemItemViewHolder @Inject constructor() : ViewHolderManager {

    override fun createViewHolder(parent: ViewGroup, inflater: LayoutInflater): ViewHolder =
            ViewHolder(inflater.inflate(R.layout.stop_info_opposite_item, parent, false))

    override fun matches(baseAdapterItem: BaseAdapterItem): Boolean = baseAdapterItem is OppositeStopItem

    inner class ViewHolder(itemView: View) : ViewHolderManager.BaseViewHolder<OppositeStopItem>(itemView) {

        private val subscription = SerialSubscription()

        override fun bind(item: OppositeStopItem) {
            // switchMap drops an earlier tap's work that is still running when the row is tapped
            // again.
            subscription.set(RxView.clicks(itemView).switchMap { item.itemClickedObservable() }.subscribe())
        }

        override fun onViewRecycled() {
            super.onViewRecycled()
            subscription.set(Subscriptions.empty())
        }
    }
}
