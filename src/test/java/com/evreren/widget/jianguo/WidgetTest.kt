/*
 * Tests the app's widget side without its screens. It covers the battery widget and its service,
 * the charge and unplug sound alerts through AudioService, the clock widget and its service, and
 * the boot and power receivers declared in the manifest. Each test starts from a ‰-separated
 * ele_setting.txt in the external cache dir. Battery state comes from sticky
 * ACTION_BATTERY_CHANGED broadcasts, whose level and scale the battery service stores in EEE.
 * Widgets are placed through the AppWidgetManager shadow and read back with getViewFor, which
 * inflates the RemoteViews last sent to them. Alerts are read from the started-service queue,
 * toasts and the media player shadow.
 */
package com.evreren.widget.jianguo

import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.BatteryManager
import android.util.TypedValue
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import android.app.Notification
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.media.AudioManager
import android.widget.LinearLayout
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ProviderWidgetShadow::class])
class WidgetTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use takes the shadow of the manager for the current application.
     */
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))

    @Before
    fun settings() {
        clearFileProviderCache()
        // Default settings for every test. The first field, 20, is the widget text size in dp. The
        // second and third wrap the level, so level 57 reads 电量57%. The last, 60, is above 57,
        // which lets the alert tests fire.
        cache("ele_setting.txt", "20‰电量‰%‰0‰0‰0‰5‰60‰60")
    }

    private fun cache(name: String, text: String) = File(app.externalCacheDir, name).writeText(text)

    /**
     * The broadcast is sticky, so a receiver registered later still gets the last level. The
     * service created at the end of the first test relies on this.
     */
    private fun battery(level: Int) {
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100))
        idle()
    }

    private fun centre(bitmap: Bitmap): Int = bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
    /**
     * Comparing centre pixels checks which bundled image a widget shows without knowing its
     * colours.
     */
    private fun centreOf(drawable: Int) = centre((app.getDrawable(drawable) as BitmapDrawable).bitmap)

    private fun placeBatteryWidget(): Int {
        // Creating the widget runs the provider, which must start the battery service. Reading
        // nextStartedService also takes that start off the queue, so later checks see only new
        // starts.
        val id = widgets.createWidget(ElectricityWidgetProvider::class.java, R.layout.electricity_widget2)
        assertEquals(ElectricityWidgetProviderService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        return id
    }

    @Test
    fun batteryWidgetDrawsEachSchemeAtTheLevelAndTextSizeOfItsSettings() {
        val id = placeBatteryWidget()
        // Only creating the service sets WIDGETON, which the next line checks.
        val service = Robolectric.buildService(ElectricityWidgetProviderService::class.java).create()
        assertTrue(app.getSharedPreferences("WIDGETON", 0).getBoolean("WIDGETON", false))
        val custom = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        File(app.externalCacheDir, "widget_1_3.png").outputStream().use { custom.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Schemes 1 and 2 use bundled drawables, and scheme 3 reads widget_1_3.png from the cache.
        // It is written blue just above so its colour is known.
        val expected = mapOf(1 to centreOf(R.drawable.images_3), 2 to centreOf(R.drawable.images2_qiu), 3 to Color.BLUE)
        for ((scheme, colour) in expected) {
            app.getSharedPreferences("SETTINGIMG", 0).edit().putInt("SETTINGIMGWIDGET", scheme).commit()
            // A new battery broadcast is sent for each scheme, because the widget is redrawn when
            // the level arrives rather than when the preference changes.
            battery(57)
            val view = widgets.getViewFor(id)
            assertEquals("scheme $scheme", colour, centre(view.findViewById(R.id.EWImageView1)))
            val text = view.findViewById<TextView>(R.id.EWTextView1)
            assertEquals("电量57%", text.text.toString())
            // The 20 from the first settings field, as dp converted to pixels.
            assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, app.resources.displayMetrics), text.textSize, 0.01f)
        }
        val eee = app.getSharedPreferences("EEE", 0)
        assertEquals(57, eee.getInt("level", 0))
        assertEquals(100, eee.getInt("scale", 0))

        // A tap restarts the service, whose new receiver redraws from the sticky battery state.
        assertTrue(widgets.getViewFor(id).findViewById<android.view.View>(R.id.electricitywidget2LinearLayout1).performClick())
        idle()
        // The tap on the widget stops the battery service and starts it again.
        assertEquals(ElectricityWidgetProviderService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertEquals(ElectricityWidgetProviderService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // Destroying the service clears WIDGETON.
        service.destroy()
        assertEquals(false, app.getSharedPreferences("WIDGETON", 0).getBoolean("WIDGETON", true))
        app.getSharedPreferences("SETTINGIMG", 0).edit().putInt("SETTINGIMGWIDGET", 1).commit()
        // No battery broadcast is sent here, so this redraw at scheme 1 can only come from the
        // sticky battery state.
        Robolectric.buildService(ElectricityWidgetProviderService::class.java).create()
        idle()
        assertEquals(centreOf(R.drawable.images_3), centre(widgets.getViewFor(id).findViewById(R.id.EWImageView1)))
    }

    private fun blueFile(name: String) {
        val blue = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        File(app.externalCacheDir, name).outputStream().use { blue.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Robolectric names each played file descriptor by a hash of the bytes it starts with. */
    private fun hashOf(bytes: ByteArray) = bytes.copyOf(3000).contentHashCode().toString()

    /**
     * Records every data source the player is asked to prepare. MediaInfo(50, 0) gives each sound
     * a 50 ms length with no preparation delay, so the later sleeps of 500 ms let a sound end.
     */
    private fun playedMedia(): MutableList<DataSource> {
        val played = mutableListOf<DataSource>()
        DataSource.setFileDescriptorTransform { fd, offset ->
            val buffer = ByteBuffer.allocate(3000)
            FileInputStream(fd).channel.read(buffer, offset)
            hashOf(buffer.array())
        }
        ShadowMediaPlayer.setMediaInfoProvider { source -> played += source; ShadowMediaPlayer.MediaInfo(50, 0) }
        return played
    }

    private fun music() = (app.getSystemService(Context.AUDIO_SERVICE) as AudioManager)

    private fun powerEvent(action: String): Intent? {
        // The battery service must exist for its receiver to hear the power event. The level 57 is
        // sent first so the alert can weigh it. The result is the AudioService start, or null when
        // no alert is raised.
        Robolectric.buildService(ElectricityWidgetProviderService::class.java).create()
        battery(57)
        app.sendBroadcast(Intent(action))
        idle()
        return shadowOf(app).nextStartedService
    }

    @Test
    fun chargeAlertPlaysTheBundledSoundAtItsVolumeAndStopsWhenTheSoundEndsOrOnATap() {
        // Same as the default except the fourth and fifth fields, which are 1 here.
        cache("ele_setting.txt", "20‰电量‰%‰1‰1‰0‰5‰60‰60")
        val played = playedMedia()
        music().setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0)
        val start = powerEvent(Intent.ACTION_POWER_CONNECTED)!!
        assertTrue(ShadowToast.showedToast("充电中"))
        assertEquals(AudioService::class.java.name, start.component!!.className)
        // The service is started with type 1, kaiguan 1 and daxiao 5. The 5 is the seventh
        // settings field.
        assertEquals(listOf(1, 1, 5), listOf("type", "kaiguan", "daxiao").map { start.getIntExtra(it, -1) })

        val service = Robolectric.buildService(AudioService::class.java, start).create().startCommand(0, 1).get()
        // The bundled asset is matched by the hash of its first 3000 bytes, the same key the
        // descriptor transform gives the played file.
        assertEquals(listOf(DataSource.toDataSource(hashOf(app.assets.open("ACTION_POWER_CONNECTED.mp3").readBytes()))), played)
        assertTrue(service.mediaPlayer!!.isPlaying)
        // While the sound plays, the music stream is set to 5 from the 3 set before.
        assertEquals(5, music().getStreamVolume(AudioManager.STREAM_MUSIC))
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("充电提示音", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("点击停止", notification.extras.getString(Notification.EXTRA_TEXT))

        // Past the 50 ms length the sound has ended. The volume is back at 3 and the service stops
        // itself.
        Thread.sleep(500)
        idle()
        assertEquals(3, music().getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(AudioService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // Sending the notification's content intent stops the service again, as a tap would.
        notification.contentIntent.send()
        idle()
        assertEquals(AudioService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun unplugAlertPlaysTheUsersOwnSoundAndLeavesTheVolumeWithTheSwitchOff() {
        // Alert flags 0, 0, 1 and a sound file of the user's own in the cache. Its bytes need not
        // be audio, because the shadow player never decodes them.
        cache("ele_setting.txt", "20‰电量‰%‰0‰0‰1‰5‰60‰60")
        cache("duandian.mp3", "sound")
        val played = playedMedia()
        music().setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0)
        val start = powerEvent(Intent.ACTION_POWER_DISCONNECTED)!!
        assertEquals("取消充电", ShadowToast.getTextOfLatestToast())
        assertEquals(0, start.getIntExtra("type", -1))
        val service = Robolectric.buildService(AudioService::class.java, start).create().startCommand(0, 1).get()
        // The user's file is played by path, not by descriptor.
        assertEquals(listOf(DataSource.toDataSource(File(app.externalCacheDir, "duandian.mp3").path)), played)
        assertEquals("断电提示音", shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))
        // With the fifth field 0 the volume is left at 3.
        assertEquals(3, music().getStreamVolume(AudioManager.STREAM_MUSIC))
        // A second event releases the first player, and a sticky restart brings no intent.
        val first = service.mediaPlayer!!
        // A second start releases the first player, which ends in state END.
        service.onStartCommand(start, 0, 2)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).state)
        // A sticky restart delivers a null intent. The service still stops once the sound ends.
        service.onStartCommand(null, 0, 3)
        Thread.sleep(500)
        idle()
        assertEquals(AudioService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun noAlertWithTheAlertOffOrTheLevelAboveTheChosenOne() {
        // Only the last field differs from the unplug test's settings: 50 instead of 60. With the
        // level at 57, neither event starts AudioService.
        cache("ele_setting.txt", "20‰电量‰%‰0‰0‰1‰5‰60‰50")
        assertNull(powerEvent(Intent.ACTION_POWER_CONNECTED))
        assertNull(powerEvent(Intent.ACTION_POWER_DISCONNECTED))
    }

    @Test
    fun clockWidgetDrawsItsSettingsAtOnceAndAgainOnEachTick() {
        // ‰-separated clock settings. The colour int goes into an SRC_ATOP filter, 128 is the
        // image alpha, 30 and 15 are the two text sizes, and 7 is the top padding. The last four
        // wrap the time and the date: 早换行 and " 好" give "早\n" + time + "好", and 今天 and ! wrap the
        // date and weekday.
        cache("clockset.txt", "‰-16776961‰128‰30‰15‰7‰早换行‰ 好‰今天‰!")
        // The hour pattern for the time text, and below it the layout: 1 lays the time out
        // horizontally and 2 vertically.
        cache("clockset_shijianzhi.txt", "HH")
        cache("clocklayout.txt", "1")
        // The head image is read from this cache file.
        blueFile("time2_clockimg.png")
        val id = widgets.createWidget(ClockWidgetProvider::class.java, R.layout.time_widget_layout)
        assertEquals(ClockService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        Robolectric.buildService(ClockService::class.java).create()

        fun check(hours: String, orientation: Int) {
            val now = Date()
            val week = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]
            val view = widgets.getViewFor(id)
            // The weekday name is picked from Calendar's DAY_OF_WEEK, which runs 1 for Sunday to 7
            // for Saturday, hence the minus 1.
            assertEquals("早\n" + SimpleDateFormat("$hours:mm", Locale.CHINA).format(now) + "好", view.findViewById<TextView>(R.id.widgetlayoutTextView1).text.toString())
            assertEquals("今天" + SimpleDateFormat("MM.dd", Locale.CHINA).format(now) + week + "!", view.findViewById<TextView>(R.id.widgetlayoutTextView2).text.toString())
            val background = view.findViewById<ImageView>(R.id.timewidgetlayoutImageView1)
            assertEquals(PorterDuffColorFilter(-16776961, PorterDuff.Mode.SRC_ATOP), background.colorFilter)
            assertEquals(128, background.imageAlpha)
            val density = app.resources.displayMetrics.density
            // Text sizes 30 and 15 are checked as dp scaled by the screen density.
            assertEquals(30 * density, view.findViewById<TextView>(R.id.widgetlayoutTextView1).textSize, 0.01f)
            assertEquals(15 * density, view.findViewById<TextView>(R.id.widgetlayoutTextView2).textSize, 0.01f)
            assertEquals(7, view.findViewById<LinearLayout>(R.id.timewidgetlayoutLinearLayout1).paddingTop)
            assertEquals(Color.BLUE, centre(view.findViewById(R.id.head_imageView)))
            assertEquals(orientation, view.findViewById<LinearLayout>(R.id.time_layout).orientation)
        }
        check("HH", LinearLayout.HORIZONTAL)
        // After the files change, only a TIME_TICK makes the service read them again.
        cache("clockset_shijianzhi.txt", "hh")
        cache("clocklayout.txt", "2")
        app.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
        idle()
        check("hh", LinearLayout.VERTICAL)
    }

    @Test
    fun clockServiceDrawsNothingUntilItsSettingsAreSaved() {
        // The first tick comes with no clockset.txt in the cache. The widget is drawn only at the
        // second tick, after the settings are written.
        val id = widgets.createWidget(ClockWidgetProvider::class.java, R.layout.time_widget_layout)
        Robolectric.buildService(ClockService::class.java).create()
        app.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
        idle()
        cache("clockset.txt", "‰-1‰255‰30‰15‰0‰ ‰ ‰ ‰ ")
        cache("clockset_shijianzhi.txt", "HH")
        app.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
        idle()
        // With single-space wrapper fields, the time text is exactly the HH:mm time.
        assertEquals(SimpleDateFormat("HH:mm", Locale.CHINA).format(Date()), widgets.getViewFor(id).findViewById<TextView>(R.id.widgetlayoutTextView1).text.toString())
    }

    @Test
    fun bootStartsTheClockAlwaysAndTheBatteryServiceOnlyWhenItWasOn() {
        fun boot(): List<String?> {
            app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
            idle()
            // Drains the whole started-service queue so each boot's starts are read in order and
            // none carry over.
            return generateSequence { shadowOf(app).nextStartedService }.map { it.component!!.className }.toList()
        }
        assertEquals(listOf(ClockService::class.java.name), boot())
        app.getSharedPreferences("WIDGETON", 0).edit().putBoolean("WIDGETON", true).commit()
        // With WIDGETON set, the battery service is started and comes before the clock service.
        assertEquals(listOf(ElectricityWidgetProviderService::class.java.name, ClockService::class.java.name), boot())
    }

    @Test
    fun powerReceiversToastThroughTheManifest() {
        // No service is created in this test, so these toasts come from the receivers declared in
        // the manifest.
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB))
        idle()
        // Each POWER_CONNECTED gives two toasts, whether plugged by USB or AC. The latest is 充电中,
        // and 充电断开 is never shown.
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals("充电中", ShadowToast.getTextOfLatestToast())
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC))
        idle()
        assertEquals(4, ShadowToast.shownToastCount())
        assertFalse(ShadowToast.showedToast("充电断开"))
        app.sendBroadcast(Intent(Intent.ACTION_POWER_DISCONNECTED))
        idle()
        // A disconnect adds a single toast, 充电取消.
        assertEquals(5, ShadowToast.shownToastCount())
        assertEquals("充电取消", ShadowToast.getTextOfLatestToast())
    }
}
