package com.example.myapplication

/**
 * One smartphone entry. Every numeric field is nullable.
 */
data class Phone(
    // ── Identity ────────────────────────────────────────────────
    val id: String,
    val brand: String,
    val name: String,
    val img: String?,
    val released: String?,

    // ── SoC family ──────────────────────────────────────────────
    val chipset: String,
    val soc: String,

    // ── Display ─────────────────────────────────────────────────
    val displaySize: Double?,
    val refresh: Double?,
    val peakNits: Double?,
    val resolution: String?,
    val panel: String?,

    // ── Body ────────────────────────────────────────────────────
    val weight: Double?,
    val thickness: Double?,
    val dims: String?,

    // ── Battery & charging ──────────────────────────────────────
    val battery: Double?,
    val wired: Double?,
    val wireless: Double?,
    val charging: String?,

    // ── Camera ──────────────────────────────────────────────────
    val cams: String?,
    val mainMp: Double?,
    val maxZoom: Double?,
    val selfie: String?,
    val video: String?,

    // ── Software & misc ─────────────────────────────────────────
    val ip: String?,
    val os: String?,
    val memory: String?,

    // ── Pricing & benchmarks ────────────────────────────────────
    val priceEur: Double?,
    val antutu: Double?,
    val geekbench: Double?,
    val gpu3d: Double?,
    val brightness: Double?,
    val batteryLife: Double?,

    val source: String,
)

/** The whole catalogue as Repo.load reads it from assets/phones.json. */
data class Db(val updated: String, val source: String, val phones: List<Phone>, val chips: List<Chip>)

/** One SoC with the ids of the phones that use it. */
data class Chip(
    val name: String,
    val phones: List<String>,
    val geekbench: Double?,
    val gpu3d: Double?,
    val antutu: Double?,
)
