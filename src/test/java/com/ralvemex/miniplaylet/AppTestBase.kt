package com.ralvemex.miniplaylet

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import config.UrlConfig
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Each test talks to a fresh backend replacement on this machine. */
abstract class AppTestBase {
    lateinit var server: BackendServer

    @Before
    fun startBackend() {
        server = BackendServer.start()
        UrlConfig.baseUrl = server.url
    }

    @After
    fun stopBackend() = server.stop()

    /** Runs the main looper (answers arrive from IO threads) until [done] holds; fails after [seconds]. */
    fun waitFor(seconds: Long = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** Lets [millis] of app time pass while answers keep arriving. */
    fun runFor(millis: Long) {
        repeat((millis / 50).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }
}

/** The texts a user sees below [view]. */
fun visibleTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    else -> emptyList()
}
