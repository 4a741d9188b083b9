package com.evreren.widget.jianguo

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream

/**
 * The app's start under Robolectric, run by the README's start command (the test run leaves it
 * out): launches First through the real manifest, opens the activity it routes to, and saves
 * that screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        // If First starts no activity, next is null and the test fails on the line below.
        val first = Robolectric.buildActivity(First::class.java).setup().get()
        val next = shadowOf(first).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(next.component!!.className) as Class<Activity>
        // The same intent is passed on, so the screen gets whatever extras First put in it.
        val activity = Robolectric.buildActivity(screen, next).setup().visible().get()
        // Running posted main-thread work lets layout finish before the size is read.
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        // createBitmap throws if the decor view was never laid out and has zero width or height.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The target directory must exist relative to the working directory.
        FileOutputStream("target/screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("AppStart: " + screen.simpleName + " saved to target/screen.png")
    }
}
