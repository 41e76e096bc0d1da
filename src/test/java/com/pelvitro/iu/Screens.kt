package com.pelvitro.iu

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.pelvitro.iu.activity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as a user does: the launcher, the bus system at that position chosen, then a tap
 * on the button; gives the intent that the tap started.
 */
fun tapOnMainScreen(system: Int, button: Int): Intent {
    StandIn.start()
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val systems = main.findViewById<ListView>(R.id.main_systems_list)
    await { systems.adapter?.count ?: 0 > system }
    systems.performItemClick(null, system, system.toLong())
    main.findViewById<Button>(button).performClick()
    return shadowOf(main).nextStartedActivity
}

/**
 * The texts shown on the activity's window, a snackbar's among them.
 */
fun Activity.shownTexts(): List<String> {
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
    return texts(window.decorView)
}

/**
 * Lays the window out on a 1080x1920 screen, so that lists make their rows.
 */
fun Activity.layOut(): View {
    shadowOf(android.os.Looper.getMainLooper()).idle()
    val screen = window.decorView
    screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    screen.layout(0, 0, 1080, 1920)
    return screen
}

/**
 * The row a list shows at that position.
 */
fun Activity.row(list: Int, position: Int): View {
    layOut()
    return findViewById<androidx.recyclerview.widget.RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView
}
