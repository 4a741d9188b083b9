package com.evreren.widget.jianguo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.core.content.FileProvider
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * FileProvider keeps its roots in a static cache, which outlives a test in Robolectric's shared
 * sandbox while each test gets a new cache dir: clear it before each test.
 */
fun clearFileProviderCache() {
    // Reaches a private field by name, so a rename in androidx.core makes this throw instead of
    // clearing.
    val cache = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
    (cache.get(null) as MutableMap<*, *>).clear()
}

/**
 * Runs only the tasks due now on the main looper; work from other threads needs waitFor.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until what holds, for answers that other threads post to it. */
fun waitFor(what: () -> Boolean) {
    // 200 rounds with a 50 ms sleep give about 10 s before the test fails.
    repeat(200) {
        idle()
        if (what()) return
        Thread.sleep(50)
    }
    throw AssertionError("no answer in time")
}

/** The colour in the middle of what an image view shows, or null while it shows no bitmap. */
fun centre(image: ImageView): Int? {
    // A 4x4 bitmap is read at (2, 2); a 200x200 one at (100, 100).
    val bitmap = (image.drawable as? BitmapDrawable)?.bitmap ?: return null
    return bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
}

/** Taps button, which opens the image picker, and hands back a picture of one colour. */
fun pickImage(activity: Activity, button: Int, colour: Int) {
    activity.findViewById<View>(button).performClick()
    // If the tap started no activity for a result, this is null and the next line fails.
    val request = shadowOf(activity).nextStartedActivityForResult
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
    assertEquals("image/*", request.intent.type)
    val bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }
    val file = File(activity.externalCacheDir, "picked.png")
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    // The authority must match the app's provider, and the provider's paths must cover the
    // external cache dir.
    val uri = FileProvider.getUriForFile(activity, "com.evreren.widget.jianguo.fileprovider", file)
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
}
