/*
 * Checks that Repo.load reads the shipped catalogue's metadata, phones and chips, including null
 * and absent fields. It also checks that a second call returns the same object.
 */
package com.example.myapplication

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RepoTest {
    @Test
    fun loadsTheShippedCatalogueOnce() {
        val ctx = RuntimeEnvironment.getApplication()
        val db = Repo.load(ctx)
        assertEquals("2026-11-30", db.updated)
        assertEquals("Makers' spec sheets", db.source)
        assertEquals(listOf("a1", "b2", "c3"), db.phones.map { it.id })
        val (_, b2, c3) = db.phones
        assertEquals(5000.0, b2.battery)
        assertNull(b2.priceEur) // JSON null
        assertNull(b2.refresh) // missing
        // For c3, chipset and soc come back as empty strings while img is null.
        assertEquals("" to "", c3.chipset to c3.soc)
        assertNull(c3.img)
        assertEquals(listOf(listOf("a1"), listOf("b2")), db.chips.map { it.phones })
        assertNull(db.chips[1].antutu)
        // The second load returns the cached instance rather than a new parse.
        assertSame(db, Repo.load(ctx))
    }
}
