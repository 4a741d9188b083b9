/*
 * Drives the clock tab of MainActivity2 under Robolectric, checking that the editor's inputs
 * reshape the preview and that saving writes its cache files. Before each test, fragment index 2
 * is stored in MainActivity2_setFragment, so every main() opens on the clock tab, and each test
 * builds a fresh MainActivity2. Results are read back from views, SharedPreferences and files in
 * the external cache dir. Image results are polled with waitFor, and steps that queue work are
 * followed by idle().
 */
package com.evreren.widget.jianguo

import android.app.Application
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.SystemClock
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.shixia.colorpickerview.ColorPickerView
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ClockEditorTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The clock editor's output files live in the external cache dir, which is where these asserts
     * look.
     */
    private fun cacheFile(name: String) = File(app.externalCacheDir, name)

    @Before
    fun clockTab() {
        clearFileProviderCache()
        // Index 2 selects the clock tab. commit puts it on disk before the activity reads it.
        app.getSharedPreferences("MainActivity2_setFragment", 0).edit().putInt("MainActivity2_setFragment_what", 2).commit()
    }

    private fun main(): MainActivity2 {
        val main = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        idle()
        return main
    }

    /**
     * Looks up ClockFragment by the tag "TWO". The cast fails if no clock fragment has that tag.
     */
    private fun clock(main: MainActivity2) = main.fragmentManager.findFragmentByTag("TWO") as ClockFragment


    @Test
    fun hourModeTextsAndClearButtonsShapeThePreview() {
        val main = main()
        val time = main.findViewById<TextView>(R.id.widgetlayoutTextView1)
        val date = main.findViewById<TextView>(R.id.widgetlayoutTextView2)
        val hours = main.findViewById<RadioGroup>(R.id.radioGroup)
        // Child 0 is the 12-hour mode, which stores is_12 as true.
        hours.getChildAt(0).performClick()
        assertTrue(app.getSharedPreferences("clock_time_moshi", 0).getBoolean("is_12", false))
        // The word 换行 in the time prefix becomes a line break, so "早换行" shows 早 on its own line
        // above the time.
        main.findViewById<EditText>(R.id.fragmentclockEditText1).setText("早换行")
        main.findViewById<EditText>(R.id.fragmentclockEditText2).setText("好")
        main.findViewById<EditText>(R.id.fragmentclockEditText3).setText("今天")
        main.findViewById<EditText>(R.id.fragmentclockEditText4).setText("!")
        // Example: with prefix 早 and suffix 好 at 09:05 in 12-hour mode, the line is "早\n09:05好".
        assertEquals("早\n" + SimpleDateFormat("hh:mm", Locale.CHINA).format(Date()) + "好", time.text.toString())
        // The date line is the date prefix, MM.dd, a space and a weekday starting with 周, then the
        // date suffix.
        assertTrue(date.text.startsWith("今天" + SimpleDateFormat("MM.dd", Locale.CHINA).format(Date()) + " 周"))
        assertTrue(date.text.endsWith("!"))
        hours.getChildAt(1).performClick()
        assertFalse(app.getSharedPreferences("clock_time_moshi", 0).getBoolean("is_12", true))
        assertEquals("早\n" + SimpleDateFormat("HH:mm", Locale.CHINA).format(Date()) + "好", time.text.toString())
        // Button3 drops the time's prefix and suffix, which leaves only the 24-hour HH:mm.
        main.findViewById<View>(R.id.fragmentclockButton3).performClick()
        assertEquals(SimpleDateFormat("HH:mm", Locale.CHINA).format(Date()), time.text.toString())
        // Button4 clears the date texts: the suffix field empties and the prefix 今天 leaves the
        // date line.
        main.findViewById<View>(R.id.fragmentclockButton4).performClick()
        assertEquals("", main.findViewById<EditText>(R.id.fragmentclockEditText4).text.toString())
        assertFalse(date.text.contains("今天"))
    }

    @Test
    fun seekBarsColourDialogAndRecommendedDefaults() {
        val main = main()
        val time = main.findViewById<TextView>(R.id.widgetlayoutTextView1)
        val layout = main.findViewById<LinearLayout>(R.id.time_layout)
        main.findViewById<SeekBar>(R.id.fragmentclockSeekBar1).progress = 33
        // Seek bar 1 is the time text size in sp. Progress 33 equals 33sp converted to pixels by
        // the display density.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 33f, app.resources.displayMetrics), time.textSize, 0.01f)
        main.findViewById<SeekBar>(R.id.fragmentclockSeekBar3).progress = 9
        // Seek bar 3 is raw pixel padding, so progress 9 gives a paddingLeft of 9.
        assertEquals(9, main.findViewById<LinearLayout>(R.id.timewidgetlayoutLinearLayout1).paddingLeft)
        main.findViewById<SeekBar>(R.id.fragmentclockSeekBar4).progress = 200
        // Seek bar 4 is the background alpha on a 0 to 255 scale.
        assertEquals(200, layout.background.alpha)

        main.findViewById<View>(R.id.fragmentclockButton1).performClick()
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog is 7/8 of the screen width, with the integer division done first. For
        // example, 1080 / 8 * 7 = 945.
        assertEquals(app.resources.displayMetrics.widthPixels / 8 * 7, dialog.window!!.attributes.width)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Accepting without touching the picker applies red, so red is the picker's starting
        // colour.
        assertEquals(Color.RED, (layout.background as GradientDrawable).color!!.defaultColor)

        main.findViewById<View>(R.id.fragmentclockButton1).performClick()
        idle()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val picker = dialog.findViewById<ColorPickerView>(R.id.color_picker)!!
        val now = SystemClock.uptimeMillis()
        // A touch a third of the way along the picker's top edge must give green, allowing red and
        // blue below 8.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, picker.width / 3f, 1f, 0))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val green = (layout.background as GradientDrawable).color!!.defaultColor
        assertTrue(Color.green(green) == 255 && Color.red(green) < 8 && Color.blue(green) < 8)

        // The recommended item resets the four seek bars to 20, 12, 5 and 115, the background
        // colour and the 24-hour button.
        main.findViewById<Toolbar>(R.id.toolbar2).menu.performIdentifierAction(R.id.recommended, 0)
        idle()
        assertEquals(listOf(20, 12, 5, 115), listOf(R.id.fragmentclockSeekBar1, R.id.fragmentclockSeekBar2, R.id.fragmentclockSeekBar3, R.id.fragmentclockSeekBar4).map { main.findViewById<SeekBar>(it).progress })
        assertEquals(Color.parseColor("#FF432204"), (layout.background as GradientDrawable).color!!.defaultColor)
        assertTrue((main.findViewById<RadioGroup>(R.id.radioGroup).getChildAt(1) as android.widget.RadioButton).isChecked)
    }

    @Test
    fun imagesFromTheGridOrPickedAndTheOtherLayout() {
        val main = main()
        val image = main.findViewById<ImageView>(R.id.head_imageView)
        val grid = main.findViewById<RecyclerView>(R.id.fragment1RecyclerView2)
        // Grid items are found by their label, so this needs the RecyclerView to have laid the
        // item out.
        val item = (0 until grid.childCount).map { grid.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.fruit_name).text == "电量1_3" }
        item.performClick()
        // The reference is a plain ImageView showing images_3, compared with the preview by
        // centre().
        val images3 = centre(ImageView(app).apply { setImageResource(R.drawable.images_3) })
        waitFor { centre(image) == images3 }
        // ClockFragment keeps the chosen picture in bb_time_image, which must equal images_3 drawn
        // to a bitmap.
        val kept = clock(main).bb_time_image!!
        assertTrue(kept.sameAs(MainActivity2.drawableToBitmap(app.getDrawable(R.drawable.images_3)!!)))

        // fragmentclockTM stores the picked image unchanged as the draft time2_clockimg_.png.
        // Saving later turns it into time2_clockimg.png.
        pickImage(main, R.id.fragmentclockTM, Color.BLUE)
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(cacheFile("time2_clockimg_.png").path).getPixel(0, 0))
        // fragmentclockButton2 stores a rounded copy: its corner pixel is transparent while the
        // inside keeps the picked colour.
        pickImage(main, R.id.fragmentclockButton2, Color.RED)
        val rounded = BitmapFactory.decodeFile(cacheFile("time2_clockimg_.png").path)
        assertEquals(Color.TRANSPARENT, rounded.getPixel(0, 0))
        assertEquals(Color.RED, rounded.getPixel(100, 100))
        waitFor { centre(image) == Color.RED }

        // BUJV2 picks the second layout. It writes "2" to clocklayout.txt and finishes, and then
        // starts MainActivity2 again, whose new instance shows time_layout vertically.
        main.findViewById<View>(R.id.BUJV2).performClick()
        assertEquals("2", cacheFile("clocklayout.txt").readText())
        assertTrue(main.isFinishing)
        assertEquals(MainActivity2::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(LinearLayout.VERTICAL, main().findViewById<LinearLayout>(R.id.time_layout).orientation)
    }

    @Test
    fun savingTheClockWritesItsFilesAndRestartsTheService() {
        val main = main()
        main.findViewById<EditText>(R.id.fragmentclockEditText1).setText("早 安")
        main.findViewById<SeekBar>(R.id.fragmentclockSeekBar2).progress = 14
        pickImage(main, R.id.fragmentclockTM, Color.BLUE)
        main.findViewById<View>(R.id.fab).performClick()
        idle()
        // The fields follow this order: an empty first field, the colour as a signed int, then 115
        // (seek bar 4), 20 (seek bar 1), 14 (seek bar 2) and 5 (seek bar 3). Four texts follow,
        // each written with a leading space, so blank texts are " ". Apart from 14 and 早 安, these
        // are the recommended values that a fresh editor starts from.
        assertEquals("‰" + Color.parseColor("#FF432204") + "‰115‰20‰14‰5‰ 早 安‰ ‰ ‰ ", cacheFile("clockset.txt").readText())
        // 24-hour mode is saved as the pattern HH in its own file.
        assertEquals("HH", cacheFile("clockset_shijianzhi.txt").readText())
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(cacheFile("time2_clockimg.png").path).getPixel(0, 0))
        assertFalse(cacheFile("time2_clockimg_.png").exists())
        // Saving stops ClockService and then starts it, the same restart that a widget tap causes.
        assertEquals(ClockService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertEquals(ClockService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // A new MainActivity2 shows the text without the leading space written to the file, while
        // the inner space is kept.
        assertEquals("早 安", main().findViewById<EditText>(R.id.fragmentclockEditText1).text.toString())
    }
}
