/*
 * Adapter pieces for the announcements list: AnnouncementItem wraps one announcement with the
 * observer that receives its link, and the manager claims such items and binds them to
 * announcement_item views. On bind, clicks on the whole row run the item's clickObservable, which
 * pushes the link, if there is one, to the observer. The click subscription is replaced on each
 * bind and ended on recycling, so a reused holder only reports its current item.
 */
package com.pelvitro.iu.announcements

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.appunite.rx.android.adapter.BaseAdapterItem
import com.appunite.rx.android.adapter.ViewHolderManager
import com.jakewharton.rxbinding.view.RxView
import com.pelvitro.iu.R
import com.pelvitro.iu.model.Announcement
import com.pelvitro.iu.universaladapter.KotlinBaseAdapterItem
import javax.inject.Inject
import rx.Observable
import rx.Observer
import rx.subscriptions.SerialSubscription
import rx.subscriptions.Subscriptions

/**
 * An announcement's title and text; a tap on one with a link hands the link on.
 */
data class AnnouncementItem(val announcement: Announcement, private val linkClickedObserver: Observer<String>) : KotlinBaseAdapterItem<Int> {
    override fun itemId(): Int = announcement.id

    /**
     * fromCallable runs only on subscription, once per click through switchMap; with no link it
     * still emits Unit without calling the observer.
     */
    fun clickObservable(): Observable<Unit> = Observable.fromCallable { announcement.link?.let { linkClickedObserver.onNext(it) } }
}

class AnnouncementViewHolderManager @Inject constructor() : ViewHolderManager {

    override fun createViewHolder(parent: ViewGroup, inflater: LayoutInflater): ViewHolder =
            ViewHolder(inflater.inflate(R.layout.announcement_item, parent, false))

    override fun matches(baseAdapterItem: BaseAdapterItem): Boolean = baseAdapterItem is AnnouncementItem

    inner class ViewHolder(itemView: View) : ViewHolderManager.BaseViewHolder<AnnouncementItem>(itemView) {

        private val subscription = SerialSubscription()

        override fun bind(item: AnnouncementItem) {
            itemView.findViewById<TextView>(R.id.announcement_title).text = item.announcement.title
            itemView.findViewById<TextView>(R.id.announcement_text).text = item.announcement.text
            // The link marker is hidden when there is no link, the same case in which a click does
            // nothing.
            itemView.findViewById<View>(R.id.announcement_link).visibility = if (item.announcement.link == null) View.GONE else View.VISIBLE
            // Setting the serial subscription drops the previous item's click stream, so clicks on
            // a rebound holder reach only the new item.
            subscription.set(RxView.clicks(itemView).switchMap { item.clickObservable() }.subscribe())
        }

        override fun onViewRecycled() {
            super.onViewRecycled()
            subscription.set(Subscriptions.empty())
        }
    }
}
