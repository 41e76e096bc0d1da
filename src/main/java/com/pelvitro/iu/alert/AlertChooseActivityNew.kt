/*
 * Screen for the alerts of one stop. It reads the stop id from its intent and shows that stop's
 * name once, from the first map of all stops that stopsDao emits. newIntent builds the intent it
 * expects.
 */
package com.pelvitro.iu.alert

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.pelvitro.iu.MainApplication
import com.pelvitro.iu.R
import com.pelvitro.iu.base.BaseActivityNew
import rx.subscriptions.SerialSubscription
import rx.subscriptions.Subscriptions

/**
 * Where alerts for a stop are chosen; choosing them is not part of this app yet, so it shows
 * which stop it is for.
 */
class AlertChooseActivityNew : BaseActivityNew() {

    private val subscription = SerialSubscription()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alert_choose)
        setupToolbar(findViewById<Toolbar>(R.id.alert_choose_toolbar))
        // A missing extra gives 0, and an id that is not in the map leaves the name null.
        val stopId = intent.getIntExtra(STOP_ID_EXTRA, 0)
        subscription.set((application as MainApplication).component.stopsDao().allStopsMapObservable
                .take(1)
                .subscribe { stops -> findViewById<TextView>(R.id.alert_choose_stop).text = stops[stopId]?.name })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending lookup if the map has not come yet.
        subscription.set(Subscriptions.empty())
    }

    companion object {
        const val STOP_ID_EXTRA = "stop_id"
        const val ALERT_TYPE_EXTRA = "alert_type"

        @JvmStatic
        fun newIntent(context: Context, stopId: Int, alertType: Int): Intent =
                Intent(context, AlertChooseActivityNew::class.java)
                        .putExtra(STOP_ID_EXTRA, stopId)
                        .putExtra(ALERT_TYPE_EXTRA, alertType)
    }
}
