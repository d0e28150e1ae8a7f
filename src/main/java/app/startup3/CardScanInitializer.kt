package app.startup3

import android.content.Context
import app.model.ModelResourceFetcher
import app.model.ModelResourceMeta
import com.main.mirobex.MiroBexApplication.ApplicationInitializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Startup step that warms up card scanning: it loads the meta of the card-detection model on a
 * background thread, so a scan can start without waiting for it.
 */
class CardScanInitializer : ApplicationInitializer {

    override fun initialize(context: Context) {
        val fetcher = CardDetectModelFetcher(context.applicationContext)
        warmUp = CoroutineScope(Dispatchers.IO).async { fetcher.loadMeta() }
    }

    /** The card-detection model, read from the app's own assets; no download digest is pinned for it. */
    private class CardDetectModelFetcher(context: Context) : ModelResourceFetcher(context) {
        override val modelVersion = "1"
        override val hashAlgorithm = "SHA-256"
        override val hash = ""
        override val assetFileName = "card_detect.tflite"
    }

    companion object {
        /** The model meta being loaded; null until the startup chain has run this step. */
        @Volatile
        var warmUp: Deferred<ModelResourceMeta>? = null
            private set
    }
}
