/*
 * Binds favourite-stop rows for items of type StopItem, inflating one row layout for each. Each
 * bind writes the stop's name and its HTML-formatted routes. It forwards row clicks and
 * delete-checkbox clicks to the item's own observables, and mirrors the item's delete mode and
 * selection into the checkbox. All four subscriptions of a bind sit in one SerialSubscription per
 * holder, so a rebind replaces them and recycling drops them.
 */
package com.pelvitro.iu.favorites

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.appunite.rx.android.adapter.BaseAdapterItem
import com.appunite.rx.android.adapter.ViewHolderManager
import com.pelvitro.iu.R
import com.jakewharton.rxbinding.view.RxView
import javax.inject.Inject
import rx.Observable
import rx.subscriptions.SerialSubscription
import rx.subscriptions.Subscriptions

class FavouritesStopsViewHolderManager @Inject constructor() : ViewHolderManager {
    override fun createViewHolder(parent: ViewGroup, inflater: LayoutInflater): ViewHolder =
            ViewHolder(inflater.inflate(R.layout.favourite_stops_item, parent, false))

    override fun matches(baseAdapterItem: BaseAdapterItem): Boolean = baseAdapterItem is FavouritesStopsPresenterNew.StopItem

    /**
     * Each holder keeps its click streams for its whole life while the bound item changes, so
     * anything tied to a particular item must go through the subscription field.
     */
    inner class ViewHolder(itemView: View) : ViewHolderManager.BaseViewHolder<FavouritesStopsPresenterNew.StopItem>(itemView) {

        private val subscription = SerialSubscription()
        /**
         * Shared so the view keeps a single click listener however many binds subscribe to it over
         * time.
         */
        private val clickObservable: Observable<Void> = RxView.clicks(itemView).share()
        private val checkboxClickObservable: Observable<Void> =
                RxView.clicks(itemView.findViewById<CheckBox>(R.id.stop_delete_check)).share()

        override fun bind(item: FavouritesStopsPresenterNew.StopItem) {
            with(itemView) {
                findViewById<TextView>(R.id.stop_name).text = item.stop.name
                findViewById<TextView>(R.id.stop_routes).text = Html.fromHtml(item.stopRoutes)
                // Setting the SerialSubscription unsubscribes the previous item's streams first,
                // so a reused row never drives two items at once. Inside, switchMap subscribes to
                // the item's click observable on every click and drops the subscription from the
                // previous click.
                subscription.set(Subscriptions.from(
                        clickObservable
                                .switchMap { item.clickObservable() }
                                .subscribe(),
                        item.deleteModeObservable
                                .subscribe { deleteMode ->
                                    // The delete checkbox is only shown while in delete mode
                                    findViewById<CheckBox>(R.id.stop_delete_check).visibility =
                                            if (deleteMode) View.VISIBLE else View.GONE
                                },
                        checkboxClickObservable
                                .switchMap { item.checkboxClickObservable() }
                                .subscribe(),
                        item.itemToDeleteObservable
                                .subscribe(findViewById<CheckBox>(R.id.stop_delete_check)::setChecked)
                ))

            }
        }

        override fun onViewRecycled() {
            super.onViewRecycled()
            // Swapping in an empty subscription unsubscribes the current item's streams, so a row
            // waiting in the pool no longer reacts to its old item.
            subscription.set(Subscriptions.empty())
        }
    }
}
