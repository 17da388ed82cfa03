/*
 * Checks that the launcher screen shows every phone's brand-and-name text, in the catalogue's
 * order.
 */
package com.example.myapplication

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launcherOpensOnThePhoneList() {
        val a = startApp() as MainActivity
        val names = Repo.load(a).phones.map { "${it.brand} ${it.name}" }
        // waitFor gives up silently after about ten seconds, so a missing row fails at the
        // assertion instead.
        waitFor { texts(a).containsAll(names) }
        assertEquals(names, texts(a).filter { it in names })
    }
}
