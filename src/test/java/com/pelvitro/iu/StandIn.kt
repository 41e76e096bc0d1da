/*
 * Starts a Python server process on a free local port with a private copy of
 * stubs/server/data.json, and points the app at it through the iu.server_url system property. That
 * property is set once, when StandIn is first referenced. Tests call start before building
 * activities. They change what is served with edit or by rewriting dataFile, and call stop to make
 * requests fail. await drives Robolectric's main looper while the server answers on real threads.
 * universityChosen stores a bus system whose URL uses the same port.
 */
package com.pelvitro.iu

import android.os.Looper
import com.pelvitro.iu.dagger.AppComponent
import com.pelvitro.iu.model.BusSystem
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The server stand-in (stubs/server) on a free port of this machine, serving a copy of its data
 * that a test may change; the app is pointed at it through the iu.server_url setting.
 */
object StandIn {
    val root = File(System.getProperty("iu.root", ".."))
    /**
     * Binding port 0 lets the OS pick a free port. The socket is closed at once, and the server is
     * told to listen on that number.
     */
    val port = ServerSocket(0).use { it.localPort }
    /**
     * Created once per JVM and shared by every test, so a test that changes it must write the
     * original text back.
     */
    val dataFile: File = File.createTempFile("stand-in", ".json")
    val feedbackFile get() = File(dataFile.path + ".feedback")
    private var process: Process? = null

    init {
        // Overwrite must be true, because createTempFile has already created the file.
        File(root, "stubs/server/data.json").copyTo(dataFile, true)
        // Set in init, so anything that reads the property after StandIn is first touched sees
        // this port.
        System.setProperty("iu.server_url", "http://localhost:$port/")
        // Ends the server when the JVM exits, even if no test calls stop.
        Runtime.getRuntime().addShutdownHook(Thread { stop() })
    }

    fun start() {
        // Returns early if the server is already running, so @Before methods and finally blocks
        // can call start freely.
        if (process != null) return
        // The server's output and errors both go to a .log file next to dataFile.
        process = ProcessBuilder("python3", File(root, "stubs/server/server.py").path, "--port", "$port", "--data", dataFile.path)
                .redirectErrorStream(true)
                .redirectOutput(File(dataFile.path + ".log"))
                .start()
        // Waits until a TCP connect succeeds, meaning the server is listening. Fails after await's
        // default 10 s.
        await { runCatching { Socket("localhost", port).close() }.isSuccess }
    }

    fun stop() {
        process?.destroy()
        // stop returns only once the process has exited.
        process?.waitFor()
        process = null
    }

    /**
     * Changes the served data of one system.
     */
    fun edit(change: (String) -> String) = dataFile.writeText(change(dataFile.readText()))
}

/**
 * The app's graph with the stand-in's University Transit chosen, as the start would choose it.
 */
fun universityChosen(): AppComponent = (RuntimeEnvironment.getApplication() as MainApplication).component.apply {
    // The URL's port is StandIn.port, so requests for this system reach the local server. The
    // change goes into the component's shared preferences, so later lookups in the same test see
    // it.
    userPreferences().system = BusSystem(1, "uni", "University Transit", "#8E24AA", true, "http://localhost:${StandIn.port}/uni/")
}

/**
 * Runs the main looper, its clock kept in step with the real one, until the condition holds, the
 * network answering on other threads.
 */
fun await(timeoutMillis: Long = 10000, condition: () -> Boolean) {
    // The deadline uses the wall clock, not the looper's clock, because the network answers on
    // real threads.
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        // Due main-thread work runs first, so a condition that already holds returns without
        // sleeping.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // Checked after the condition, so a condition met at the deadline still passes. Otherwise
        // this throws IllegalStateException.
        check(System.currentTimeMillis() < end) { "Timed out waiting" }
        Thread.sleep(20)
        // Advances the paused looper's clock by the same 20 ms just slept, so delayed posts fire
        // roughly when they would in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
}
