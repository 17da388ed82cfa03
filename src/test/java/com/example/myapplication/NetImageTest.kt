/*
 * Tests NetImage against a local HTTP server that serves a 3×2 PNG at /p.png and plain text at
 * /bad, answers 404 elsewhere, and counts requests in hits. The first test follows one URL from
 * the network into the memory cache and a disk file, then back out of each, and finally through a
 * refetch of an empty file. The second test checks the texts shown for a null URL and for failed
 * fetches.
 */
package com.example.myapplication

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetImageTest {
    private val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
    /**
     * The handler runs on the server's own thread while the test thread reads the count.
     */
    @Volatile private var hits = 0
    /**
     * Port 0 lets the system choose a free port, which url() reads back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { x ->
            hits++
            val body = mapOf("/p.png" to png, "/bad" to "no picture".toByteArray())[x.requestURI.path]
            // A length of -1 sends the 404 with no body.
            x.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { x.responseBody.write(it) }
            x.close()
        }
        start()
    }

    @After
    fun stop() = server.stop(0)

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    private fun show(url: String?) = Robolectric.buildActivity(ComponentActivity::class.java).setup().get().apply { setContent { NetImage(url) } }

    @Test
    fun downloadsThenServesFromMemoryAndDisk() {
        ImageCache.mem.evictAll()
        val u = url("/p.png")
        val a = show(u)
        waitFor { texts(a).isEmpty() }
        assertEquals(1, hits)
        // The expected cache file name is "img_" followed by the lowercase hex MD5 of the whole
        // URL, two digits per byte, so byte 0x0a becomes "0a".
        val f = File(a.cacheDir, "img_" + MessageDigest.getInstance("MD5").digest(u.toByteArray()).joinToString("") { "%02x".format(it) })
        assertArrayEquals(png, f.readBytes())
        assertEquals(3 to 2, ImageCache.mem.get(u).let { it.width to it.height })

        // With the file gone, the texts are already empty without waiting, so the picture must
        // come from memory.
        f.delete() // shown again at once, from memory
        val b = show(u)
        assertEquals(listOf<String>(), texts(b))
        assertEquals(1, hits)

        ImageCache.mem.evictAll() // from the cache file, not the network
        f.writeBytes(png)
        val c = show(u)
        waitFor { texts(c).isEmpty() }
        assertEquals(1, hits)

        ImageCache.mem.evictAll() // an empty cache file is fetched again
        f.writeBytes(ByteArray(0))
        val d = show(u)
        waitFor { texts(d).isEmpty() }
        // The zero-byte file counts as a miss, which raises hits to 2 and rewrites the file at the
        // full PNG size.
        assertEquals(2, hits)
        assertEquals(png.size.toLong(), f.length())
    }

    @Test
    fun nullUrlWaitsAndFailuresShowTheGlyph() {
        val none = show(null)
        // /bad is requested twice, so the final count of 3 shows that undecodable bytes were not
        // cached.
        for (path in listOf("/missing", "/bad", "/bad")) {
            val a = show(url(path))
            waitFor { texts(a) == listOf("📱") }
            assertEquals(listOf("📱"), texts(a))
            assertNull(ImageCache.mem.get(url(path)))
        }
        // Nothing is fetched for a null URL, so its placeholder still shows after the other loads.
        assertEquals(listOf("…"), texts(none))
        assertEquals(3, hits) // undecodable bytes are fetched again
    }
}
