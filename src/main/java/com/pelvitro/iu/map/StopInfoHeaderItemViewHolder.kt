/*
 * Binds a stop's header row. The name is set directly, while the favourite label, the alert
 * button's visibility and both buttons' clicks are wired through the item's observables. All of
 * one binding's subscriptions are grouped in a single SerialSubscription, so rebinding a reused
 * holder unsubscribes the previous item's streams and recycling drops them.
 */
package com.pelvitro.iu.map

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.appunite.rx.android.adapter.BaseAdapterItem
import com.appunite.rx.android.adapter.ViewHolderManager
import com.jakewharton.rxbinding.view.RxView
import com.pelvitro.iu.R
import javax.inject.Inject
import rx.subscriptions.SerialSubscription
import rx.subscriptions.Subscriptions

/**
 * The stop's name, its favourite button and, when the system has alerts, its alert button.
 */
class StopInfoHeaderItemViewHolder @Inject constructor() : ViewHolderManager {

    override fun createViewHolder(parent: ViewGroup, inflater: LayoutInflater): ViewHolder =
            ViewHolder(inflater.inflate(R.layout.stop_info_header_item, parent, false))

    override fun matches(baseAdapterItem: BaseAdapterItem): Boolean = baseAdapterItem is HeaderItem

    inner class ViewHolder(itemView: View) : ViewHolderManager.BaseViewHolder<HeaderItem>(itemView) {

        /**
         * Setting a SerialSubscription unsubscribes whatever it held, so a holder never keeps two
         * items' streams alive.
         */
        private val subscription = SerialSubscription()
        private val favouriteButton = itemView.findViewById<Button>(R.id.stop_info_header_favourite)
        private val alertButton = itemView.findViewById<Button>(R.id.stop_info_header_alert)

        override fun bind(item: HeaderItem) {
            itemView.findViewById<TextView>(R.id.stop_info_header_name).text = item.stop.name
            subscription.set(Subscriptions.from(
                    item.stopInFavouritesObservable.subscribe {
                        // true means the stop is already a favourite, so the button offers
                        // removal.
                        favouriteButton.setText(if (it) R.string.stop_info_remove_favourite else R.string.stop_info_add_favourite)
                    },
                    item.alertsEnabledObservable.subscribe(RxView.visibility(alertButton)),
                    RxView.clicks(favouriteButton).switchMap { item.favouriteClickObservable() }.subscribe(),
                    RxView.clicks(alertButton).switchMap { item.alertClickObservable() }.subscribe()
            ))
        }

        override fun onViewRecycled() {
            super.onViewRecycled()
            subscription.set(Subscriptions.empty())
        }
    }
}
