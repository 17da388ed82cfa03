package com.example.myapplication

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts the app as Android does, lets it run five seconds and prints its screen's texts. */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun run() {
        val a = startApp()
        // The default condition never holds, so this always waits the full five seconds.
        waitFor(5000)
        texts(a).forEach(::println)
    }
}
