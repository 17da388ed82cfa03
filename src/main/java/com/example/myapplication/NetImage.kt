/*
 * Shows a picture from a url in Compose, looking first in the shared in-memory cache, then in a
 * file under the app cache directory, and then over HTTP. Loading runs on the IO dispatcher inside
 * an effect keyed on the url. A decoded bitmap goes into the memory cache and into state. A null
 * result shows a fallback glyph in place of the ellipsis placeholder.
 */
package com.example.myapplication

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

/** 字符串的 MD5 十六进制串，用作磁盘缓存文件名 */
private fun md5(s: String): String =
    MessageDigest.getInstance("MD5").digest(s.toByteArray())
        .joinToString("") { "%02x".format(it) }

/** 联网机型图：内存缓存+磁盘缓存(cacheDir/img_md5)+占位/失败态 */
@Composable
fun NetImage(url: String?, modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    // Both states are keyed on url, so a new url resets them, and a memory hit makes the load
    // below unnecessary.
    var bmp by remember(url) { mutableStateOf(url?.let { ImageCache.mem.get(it) }) }
    var failed by remember(url) { mutableStateOf(false) }
    LaunchedEffect(url) {
        // A null url skips loading, so the placeholder stays shown for good.
        if (url != null && bmp == null) {
            val b = withContext(Dispatchers.IO) {
                try {
                    val f = File(ctx.cacheDir, "img_" + md5(url))
                    // A zero-length file counts as a miss and is fetched again.
                    val bytes = if (f.exists() && f.length() > 0) f.readBytes() else {
                        val c = (URL(url).openConnection() as HttpURLConnection).apply {
                            connectTimeout = 10000; readTimeout = 15000
                            setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 14) PhoneCompare/1.0")
                        }
                        // The body is saved before decoding is known to succeed.
                        c.inputStream.use { it.readBytes() }.also { f.writeBytes(it) }
                    }
                    // This returns null for undecodable bytes, which ends in the failed state like
                    // an exception does; their cache file is deleted, so a later load fetches again.
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.size).also { if (it == null) f.delete() }
                } catch (e: Exception) { null }
            }
            // Only successes enter the memory cache, and a failure is not retried while the url
            // and this composition stay the same.
            if (b != null) { ImageCache.mem.put(url, b); bmp = b } else failed = true
        }
    }
    Box(modifier, contentAlignment = Alignment.Center) {
        if (bmp != null) Image(bmp!!.asImageBitmap(), null, contentScale = ContentScale.Fit)
        else Text(
            if (failed) "📱" else "…",
            color = MaterialTheme.colorScheme.outline,
            fontSize = 22.sp
        )
    }
}

/** Decoded pictures by url, shared by every NetImage. */
object ImageCache {
    /**
     * The default sizeOf counts each entry as one, so this holds at most 64 bitmaps and evicts the
     * least recently used.
     */
    val mem = LruCache<String, Bitmap>(64)
}
