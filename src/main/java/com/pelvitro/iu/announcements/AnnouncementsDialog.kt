/*
 * Dialog with on and off buttons for the chosen system's announcement notifications. Each tap
 * subscribes to, or leaves, the Firebase Messaging topic named after the system's abbr. Only when
 * that task succeeds does it store the choice in userPreferences and close; a failure keeps the
 * dialog open with a message.
 */
package com.pelvitro.iu.announcements

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import com.google.firebase.messaging.FirebaseMessaging
import com.pelvitro.iu.MainApplication
import com.pelvitro.iu.R
import com.pelvitro.iu.errors.toMessage
import com.pelvitro.iu.helpers.FirebaseTopicError
import com.pelvitro.iu.helpers.toSingle
import rx.subscriptions.SerialSubscription
import rx.subscriptions.Subscriptions

/**
 * Turns the chosen system's announcement notifications on or off: the push-message topic of the
 * system is subscribed to or left, and the choice kept.
 */
class AnnouncementsDialog : AppCompatDialogFragment() {

    private val subscription = SerialSubscription()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.announcements_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setTitle(R.string.announcements_dialog_title)
        view.findViewById<View>(R.id.announcements_dialog_on).setOnClickListener { turn(true) }
        view.findViewById<View>(R.id.announcements_dialog_off).setOnClickListener { turn(false) }
    }

    private fun turn(on: Boolean) {
        val userPreferences = (requireActivity().application as MainApplication).component.userPreferences()
        // With no system chosen the tap does nothing and the dialog stays open.
        val abbr = userPreferences.system?.abbr ?: return
        // For example, a system with abbr "ab" uses the topic "announcements_ab".
        val topic = "announcements_$abbr"
        val messaging = FirebaseMessaging.getInstance()
        // Setting the serial subscription drops the pending result of an earlier tap, so only the
        // last choice is stored.
        subscription.set((if (on) messaging.subscribeToTopic(topic) else messaging.unsubscribeFromTopic(topic))
                .toSingle()
                .subscribe({
                    userPreferences.announcementNotifications(abbr).set(on)
                    dismiss()
                }, {
                    requireView().findViewById<TextView>(R.id.announcements_dialog_message).text = FirebaseTopicError.toMessage(resources)
                }))
    }

    override fun onDestroyView() {
        // Unsubscribed before super, so a late result cannot reach requireView, which fails once
        // the view is gone.
        subscription.set(Subscriptions.empty())
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): AnnouncementsDialog = AnnouncementsDialog()
    }
}
