/*
 * Drives MainActivity2 under Robolectric with native graphics, covering its tabs, scheme stepping
 * from the toolbar, image picking and staging, and saving the custom scheme to a placed battery
 * widget. The activity and the tests share files in the external cache dir and SharedPreferences,
 * and each test checks its results through them. The main looper is drained after setup and after
 * each tap, because the activity posts its work there. Image loads come back from other threads,
 * so those checks poll with waitFor. ProviderWidgetShadow lets updates sent to a provider reach
 * the widget a test placed.
 */
package com.evreren.widget.jianguo

import android.app.Activity
import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.media.AudioManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ProviderWidgetShadow::class])
class MainScreenTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private fun cacheFile(name: String) = File(app.externalCacheDir, name)

    @Before
    fun clean() = clearFileProviderCache()

    /**
     * Draining the looper after setup lets work the activity posts while starting, such as writing
     * its default files, finish before a test looks.
     */
    private fun main(): MainActivity2 {
        val main = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        idle()
        return main
    }

    private fun toolbar(main: Activity) = main.findViewById<Toolbar>(R.id.toolbar2)
    /**
     * Goes through the toolbar menu as a tap would, then idles so the subtitle and the stored
     * scheme are updated before the asserts.
     */
    private fun tap(main: Activity, item: Int) {
        toolbar(main).menu.performIdentifierAction(item, 0)
        idle()
    }

    /**
     * Reads the scheme the activity stores. The default of 1 matches the subtitle a first run
     * shows.
     */
    private fun scheme() = app.getSharedPreferences("MainActivity2_ef_dianliang_save", 0).getInt("MainActivity2_ef_dianliang_save", 1)


    @Test
    fun firstRunWritesTheDefaultsAndLaterRunsReopenTheSavedTab() {
        // Read before the activity starts, because its default settings record the music volume.
        val volume = (app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).getStreamVolume(AudioManager.STREAM_MUSIC)
        val main = main()
        // A first run copies these images into the external cache dir, and a non-empty length
        // shows each one was written.
        for (name in listOf("widget_1_1.png", "widget_1_2.png", "widget_1_3.png", "widget_1_4.png", "widget_1_5.png", "time2_clockimg.png")) {
            assertTrue(name, cacheFile(name).length() > 0)
        }
        // The defaults are ‰-separated fields. The seventh is the music volume read above, so the
        // expected text is built from it.
        assertEquals("18‰当前电量：‰‰0‰0‰0‰$volume‰100‰100", cacheFile("ele_setting.txt").readText())

        // Choosing navmenu2 in the drawer is remembered. The next fresh activity opens on the
        // clock tab, TWO, with the battery fragment hidden.
        main.findViewById<com.google.android.material.navigation.NavigationView>(R.id.navView).menu.performIdentifierAction(R.id.navmenu2, 0)
        val again = main()
        assertEquals("憨憨钟", toolbar(again).title)
        assertTrue(again.fragmentManager.findFragmentByTag("TWO").isVisible)
        assertFalse(again.ef!!.isVisible)
        // recreate() rebuilds the activity as a rotation would. A count of exactly two ONE/TWO
        // fragments shows the restored ones are reused rather than added again, and TWO stays
        // shown.
        val turned = Robolectric.buildActivity(MainActivity2::class.java).setup().recreate().get()
        idle()
        assertEquals(2, turned.fragmentManager.fragments.count { it.tag == "ONE" || it.tag == "TWO" })
        assertTrue(turned.fragmentManager.findFragmentByTag("TWO").isVisible)
    }

    @Test
    fun toolbarStepsThroughTheSchemesAndStopsAtBothEnds() {
        val main = main()
        // Starting from scheme 1, next goes 1, 2, custom and then stays put. Last walks back to 1
        // and stays there. The map checks each subtitle against the stored value 1, 2 or 3.
        val steps = listOf(R.id.next to "当前方案：2", R.id.next to "当前方案：自定义", R.id.next to "当前方案：自定义",
            R.id.last to "当前方案：2", R.id.last to "当前方案：1", R.id.last to "当前方案：1")
        for ((item, subtitle) in steps) {
            tap(main, item)
            assertEquals(subtitle, toolbar(main).subtitle)
            assertEquals(mapOf("当前方案：1" to 1, "当前方案：2" to 2, "当前方案：自定义" to 3)[subtitle], scheme())
            assertEquals(if (scheme() == 3) View.VISIBLE else View.INVISIBLE, main.findViewById<View>(R.id.tm3).visibility)
        }
        // Two steps from scheme 1 store scheme 3. A magenta widget_1_2.png is then written, so the
        // reopened activity can only show magenta in a2 by reading that file.
        tap(main, R.id.next)
        tap(main, R.id.next)
        val saved = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.MAGENTA) }
        cacheFile("widget_1_2.png").outputStream().use { saved.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val again = main()
        waitFor { centre(again.ef!!.a2!!) == Color.MAGENTA }
    }

    @Test
    fun pickedImagesAreStagedRoundedOrAsTheyAreAndDroppedOnLeaving() {
        // In the custom scheme a picked image is staged under its name with a trailing underscore.
        // The one from fragmentelectricityButton3 is rounded: its corner is transparent, while
        // pixel 100,100 of the 200×200 pick stays red. The one from tm4 is kept as it is, green
        // even at the corner. Destroying the activity deletes both staged files.
        val controller = Robolectric.buildActivity(MainActivity2::class.java).setup()
        val main = controller.get()
        tap(main, R.id.next)
        tap(main, R.id.next)
        pickImage(main, R.id.fragmentelectricityButton3, Color.RED)
        waitFor { centre(main.ef!!.a3!!) == Color.RED }
        pickImage(main, R.id.tm4, Color.GREEN)
        waitFor { centre(main.ef!!.a4!!) == Color.GREEN }
        val rounded = android.graphics.BitmapFactory.decodeFile(cacheFile("widget_1_3_.png").path)
        val asItIs = android.graphics.BitmapFactory.decodeFile(cacheFile("widget_1_4_.png").path)
        assertEquals(Color.TRANSPARENT, rounded.getPixel(0, 0))
        assertEquals(Color.RED, rounded.getPixel(100, 100))
        assertEquals(Color.GREEN, asItIs.getPixel(0, 0))
        controller.pause().stop().destroy()
        assertFalse(cacheFile("widget_1_3_.png").exists())
        assertFalse(cacheFile("widget_1_4_.png").exists())
    }

    @Test
    fun savingTheCustomSchemeCommitsStagedImagesRedrawsTheWidgetAndUndoes() {
        // Places a battery widget, marks it on and stores level 95 of scale 100, so saving can
        // redraw it without a battery broadcast.
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(ElectricityWidgetProvider::class.java, R.layout.electricity_widget2)
        app.getSharedPreferences("WIDGETON", 0).edit().putBoolean("WIDGETON", true).commit()
        app.getSharedPreferences("EEE", 0).edit().putInt("level", 95).putInt("scale", 100).commit()
        val main = main()
        tap(main, R.id.next)
        tap(main, R.id.next)
        pickImage(main, R.id.tm1, Color.BLUE)
        main.findViewById<View>(R.id.fab).performClick()
        idle()
        // The default here is 1 and below it is 0, so neither assert can pass on a missing value.
        // 3 must be written by saving, and 1 written back by the undo.
        assertEquals(3, app.getSharedPreferences("SETTINGIMG", 0).getInt("SETTINGIMGWIDGET", 1))
        assertFalse(cacheFile("widget_1_1_.png").exists())
        // The staged widget_1_1_.png is gone, and widget_1_1.png now holds the blue pick.
        assertEquals(Color.BLUE, android.graphics.BitmapFactory.decodeFile(cacheFile("widget_1_1.png").path).getPixel(0, 0))
        val view = widgets.getViewFor(id)
        // The widget text is the stored level 95 after the second default field, with nothing
        // added from the empty third field.
        assertEquals("当前电量：95", view.findViewById<TextView>(R.id.EWTextView1).text.toString())
        assertEquals(Color.BLUE, centre(view.findViewById(R.id.EWImageView1)))

        val snackbar = main.findViewById<View>(com.google.android.material.R.id.snackbar_text) as TextView
        assertEquals("设置成功", snackbar.text.toString())
        // The snackbar action undoes the save. The stored scheme goes back to 1, and the widget's
        // image matches the bundled images_5 again by centre pixel.
        main.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        assertEquals(1, app.getSharedPreferences("SETTINGIMG", 0).getInt("SETTINGIMGWIDGET", 0))
        val undone = widgets.getViewFor(id).findViewById<ImageView>(R.id.EWImageView1)
        assertEquals(centre(ImageView(app).apply { setImageResource(R.drawable.images_5) }), centre(undone))
    }

    @Test
    fun savingWithTheWidgetOnAndNoBatteryReadingShowsTheError() {
        // With WIDGETON set but no level or scale stored in EEE, saving shows an alert dialog,
        // which is checked by its title.
        app.getSharedPreferences("WIDGETON", 0).edit().putBoolean("WIDGETON", true).commit()
        val main = main()
        main.findViewById<View>(R.id.fab).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("捕获错误", shadowOf(dialog).let { dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString() })
    }
}
