/*
 * Binds a route's stop items into list rows: the stop name, plus a top and a bottom stripe in the
 * route colour. The stripe above the first stop and the stripe below the last stop are hidden. The
 * manager claims only RouteStopItem items. Each holder keeps one shared click stream for its row;
 * binding links it to the current item's click action, and recycling drops that link.
 */
package com.pelvitro.iu.details

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.appunite.rx.android.adapter.BaseAdapterItem
import com.appunite.rx.android.adapter.ViewHolderManager
import com.pelvitro.iu.R
import com.jakewharton.rxbinding.view.RxView
import javax.inject.Inject
import rx.Observable
import rx.subscriptions.SerialSubscription
import rx.subscriptions.Subscriptions

class RouteStopItemHolderManager @Inject
constructor() : ViewHolderManager {

    override fun createViewHolder(parent: ViewGroup, inflater: LayoutInflater): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.route_stop_item, parent, false))
    }

    override fun matches(baseAdapterItem: BaseAdapterItem): Boolean {
        return baseAdapterItem is RouteDetailsPresenterNew.RouteStopItem
    }

    inner class ViewHolder constructor(itemView: View) : ViewHolderManager.BaseViewHolder<RouteDetailsPresenterNew.RouteStopItem>(itemView) {

        private val subscription = SerialSubscription()

        /**
         * Built once per holder and shared, so every bind reuses the same row click stream instead
         * of making a new one.
         */
        private val clickObservable: Observable<Unit> = RxView.clicks(itemView).map { Unit }.share()

        override fun bind(item: RouteDetailsPresenterNew.RouteStopItem) {

            with(itemView.findViewById<TextView>(R.id.route_stop_text)) {
                text = item.stop.name
                contentDescription = resources.getString(R.string.accessibility_stop_name, item.stop.name)
            }

            with(itemView.findViewById<ImageView>(R.id.route_stop_stripe_top)) {
                setBackgroundColor(item.color)
                // Only the top stripe of the first stop is hidden; for example a three-stop route
                // shows the top stripe only on its second and third rows.
                visibility = if (item.isFirst) View.INVISIBLE else View.VISIBLE
            }

            with(itemView.findViewById<ImageView>(R.id.route_stop_stripe_bot)) {
                setBackgroundColor(item.color)
                visibility = if (item.isLast) View.INVISIBLE else View.VISIBLE
            }

            // Replacing the subscription drops the previous item's click handling when a holder is
            // rebound; switchMap makes each new click cancel the click action still running from
            // an earlier click.
            subscription.set(
                    clickObservable
                            .switchMap {
                                item.clickObservable()
                            }
                            .subscribe()
            )

        }

        override fun onViewRecycled() {
            // Releases the click subscription when the row is recycled, so a row left in the pool
            // keeps no link to its old item.
            subscription.set(Subscriptions.empty())
            super.onViewRecycled()
        }
    }

}
