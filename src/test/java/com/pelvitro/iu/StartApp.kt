/*
 * Launches MainActivity against a running StandIn server and waits for the system list. It
 * optionally taps one system, then waits for that system's routes or for the unchosen title.
 * Finally it prints the visible texts and saves a 1080x1920 PNG of the laid-out screen.
 */
package com.pelvitro.iu

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.pelvitro.iu.activity.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start: the stand-in, then the launcher activity as Android starts it; prints what
 * the screen holds and saves it as target/start.png. -Dchoose=N taps the N-th bus system first.
 * Not a test: surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        StandIn.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(org.robolectric.RuntimeEnvironment.getApplication())).setup().get()
        val systems = activity.findViewById<ListView>(R.id.main_systems_list)
        // A missing adapter counts as 0, so this waits until the list holds at least one system.
        await { systems.adapter?.count ?: 0 > 0 }
        // -Dchoose is a zero-based position, passed as both position and id. A value that is not a
        // number throws NumberFormatException.
        System.getProperty("choose")?.toInt()?.let { systems.performItemClick(null, it, it.toLong()) }
        val routes = activity.findViewById<ListView>(R.id.main_routes_list)
        // Ends either when no system is chosen (the title is still the app name) or when the
        // chosen system's routes have loaded.
        await { activity.title.toString() == activity.getString(R.string.app_name) || routes.adapter?.count ?: 0 > 0 }

        val screen = activity.layOut()
        println("== ${activity.javaClass.simpleName}: ${activity.title}")
        printTexts(screen)
        // The canvas size is fixed. NATIVE graphics mode makes draw produce real pixels.
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val png = File("target/start.png")
        // The path is relative, so target/ must already exist in the working directory. The
        // quality argument is ignored for PNG.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${png.absolutePath}")
    }

    /**
     * Depth-first walk in which a view that is not VISIBLE hides its whole subtree. Empty
     * TextViews are skipped.
     */
    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
