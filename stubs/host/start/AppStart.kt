// The program's start under Robolectric, as a device would start it: Robolectric creates the
// application named in the manifest (MainApplication, whose startup chain runs), then launches
// MainActivity or the activity named by -Dactivity=<class>. It saves a PNG of the window
// (-Dpng=<file>, default target/start.png) and prints the log. Run: see README "Start".
package start

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.Duration

@RunWith(AppRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(System.getProperty("activity") ?: "com.main.mirobex.MainActivity")
            as Class<android.app.Activity>
        val intent = Intent(app, activityClass).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File(System.getProperty("png") ?: "target/start.png").absoluteFile
        png.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        ShadowLog.getLogs().forEach { println("${it.type.logLevelChar()}/${it.tag}: ${it.msg}${it.throwable?.let { t -> " $t" } ?: ""}") }
        println("activity: ${activity.javaClass.name}, window ${view.width}x${view.height} saved to $png")
    }

    private fun Int.logLevelChar() = "?VDIWEA".getOrElse(this) { '?' }
}
