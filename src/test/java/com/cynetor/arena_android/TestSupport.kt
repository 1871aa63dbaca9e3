/*
 * Gives Robolectric tests a local content server process, a polling wait that advances the main
 * looper, the fragment the nav host shows, an activity launcher that waits for that fragment, and
 * a search of views by text. idleUntil is the shared wait behind both starting the server and
 * launchArena.
 */
package com.cynetor.arena_android

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import java.io.File
import java.net.Socket
import java.net.URL
import java.time.Duration
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the content server stand-in (python3 -m http.server on stubs/) on content_url's port. */
object ContentServer {
    /**
     * Null means not running; start returns early while it is set, and stop clears it so a later
     * start launches a fresh process.
     */
    private var process: Process? = null

    fun start() {
        if (process != null) return
        // The port comes from the content_url resource, so the server listens where the app
        // fetches content.
        val port = URL(RuntimeEnvironment.getApplication().getString(R.string.content_url)).port
        // The shutdown hook destroys the process if stop is never called; output goes to
        // target/content-server.log under the working directory.
        process = ProcessBuilder("python3", "-m", "http.server", "$port", "--bind", "127.0.0.1", "-d", "stubs")
            .redirectErrorStream(true).redirectOutput(File("target/content-server.log")).start()
            .also { Runtime.getRuntime().addShutdownHook(Thread(it::destroy)) }
        // The server counts as ready once a TCP connect succeeds; refused connects are absorbed by
        // runCatching and retried.
        idleUntil { runCatching { Socket("127.0.0.1", port).close() }.isSuccess }
    }

    fun stop() {
        // waitFor blocks until the process has exited, so the port is free before any restart.
        process?.run { destroy(); waitFor() }
        process = null
    }
}

/**
 * Makes at most 200 tries, each advancing the main looper by 20 ms and then sleeping 20 ms of real
 * time, so a condition that never holds fails after about 4 seconds.
 */
fun idleUntil(condition: () -> Boolean) {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        Thread.sleep(20)
    }
    fail("condition not met")
}

/**
 * Null until the nav host has made a destination its primary fragment.
 */
val ArenaActivity.shownFragment
    get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment

fun launchArena(intent: Intent? = null): ArenaActivity =
    Robolectric.buildActivity(ArenaActivity::class.java, intent).setup().get().also {
        // setup runs create, start and resume, but the first fragment may appear only after queued
        // main-thread work runs.
        idleUntil { it.shownFragment?.view?.isShown == true }
    }

/**
 * Searches depth-first, matches the exact text on TextView and its subclasses, and returns every
 * match in child order.
 */
fun View.withText(text: String): List<View> = when {
    this is TextView && this.text.toString() == text -> listOf(this)
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).withText(text) }
    else -> emptyList()
}
