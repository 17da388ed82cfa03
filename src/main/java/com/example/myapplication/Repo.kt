/*
 * Loads a phone catalogue from the bundled asset phones.json into a Db of Phone and Chip records,
 * and keeps the first successful result in memory for later calls. Repo.load reads the whole asset
 * as text, then maps its "phones" and "chips" arrays field by field. Optional keys go through the
 * private s and d helpers, while required keys use getString, so a missing required key throws
 * JSONException.
 */
package com.example.myapplication

import android.content.Context
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

object Repo {
    /**
     * Volatile makes a Db stored by one thread visible to others that read it later.
     */
    @Volatile private var cache: Db? = null

    @Throws(IOException::class, JSONException::class)
    fun load(ctx: Context): Db {
        // The cache is set only after a full parse succeeds, so a failed call leaves it null and
        // the next call tries again.
        cache?.let { return it }
        val text = ctx.assets.open("phones.json").bufferedReader().use { it.readText() }
        val root = JSONObject(text)
        val pa = root.getJSONArray("phones")
        val phones = (0 until pa.length()).map { i ->
            val o = pa.getJSONObject(i)
            // Only chipset and soc fall back to an empty string; every other optional field stays
            // null.
            Phone(
                id = o.getString("id"), brand = o.getString("brand"), name = o.getString("name"),
                img = o.s("img"), released = o.s("released"),
                chipset = o.s("chipset") ?: "", soc = o.s("soc") ?: "",
                displaySize = o.d("displaySize"), refresh = o.d("refresh"), peakNits = o.d("peakNits"),
                resolution = o.s("resolution"), panel = o.s("panel"),
                weight = o.d("weight"), thickness = o.d("thickness"), dims = o.s("dims"),
                battery = o.d("battery"), wired = o.d("wired"), wireless = o.d("wireless"), charging = o.s("charging"),
                cams = o.s("cams"), mainMp = o.d("mainMp"), maxZoom = o.d("maxZoom"), selfie = o.s("selfie"),
                video = o.s("video"), ip = o.s("ip"), os = o.s("os"), memory = o.s("memory"),
                priceEur = o.d("priceEur"), antutu = o.d("antutu"), geekbench = o.d("geekbench"),
                gpu3d = o.d("gpu3d"), brightness = o.d("brightness"), batteryLife = o.d("batteryLife"),
                source = o.getString("source")
            )
        }
        val ca = root.getJSONArray("chips")
        val chips = (0 until ca.length()).map { i ->
            val o = ca.getJSONObject(i)
            // Each chip lists its phones as an array of strings, read one by one with getString.
            val arr = o.getJSONArray("phones")
            Chip(
                name = o.getString("name"),
                phones = (0 until arr.length()).map { j -> arr.getString(j) },
                geekbench = o.d("geekbench"),
                gpu3d = o.d("gpu3d"),
                antutu = o.d("antutu")
            )
        }
        // optString gives an empty string when "updated" or "source" is missing.
        val db = Db(root.optString("updated"), root.optString("source"), phones, chips)
        cache = db
        return db
    }
}

/** An optional field: a missing key or JSON null gives null. */
private fun JSONObject.s(key: String): String? = if (isNull(key)) null else getString(key)

/**
 * Follows the same null rule for numbers; a present value that is not numeric throws
 * JSONException.
 */
private fun JSONObject.d(key: String): Double? = if (isNull(key)) null else getDouble(key)
