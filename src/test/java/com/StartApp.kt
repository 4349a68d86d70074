/*
 * Launches the app's launcher activity under Robolectric with native graphics and reports what a
 * user would see. It resolves the launch intent to an activity class and sets it up. After letting
 * about three seconds pass, it prints every visible, non-empty TextView by resource name, and does
 * the same for a dialog if one is showing. Finally it draws the window into target/screen.png and
 * prints the name of any activity it started.
 */
package com

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Starts the app as the launcher does (the manifest's MAIN/LAUNCHER activity), lets it run for a
 * few seconds, prints the texts that show and saves target/screen.png.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The class comes from the manifest's launcher entry, so this test follows whichever
        // activity that entry names.
        val name = app.packageManager.resolveActivity(launch, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, launch).setup().get()
        // The loop runs thirty rounds of 100 ms: the real sleep gives other threads time, and
        // idling runs the main-looper tasks due in that span.
        repeat(30) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        val root = activity.window.decorView
        println("== ${activity.javaClass.name}")
        printTexts(root)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("== dialog")
            printTexts(it.window!!.decorView)
        }
        // The bitmap matches the decor view's laid-out size, and the decor view draws itself into
        // it.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).nextStartedActivity?.let { println("== started: ${it.component?.className}") }
    }

    private fun printTexts(view: View) {
        // Hidden views, and everything under them, are skipped.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("${resourceName(view)}: ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }

    private fun resourceName(view: View) =
            if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("text") else "text"
}
