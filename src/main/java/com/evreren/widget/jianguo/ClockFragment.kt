/*
 * Builds an editor for a clock preview: two text views show the current time and date wrapped in
 * user-typed prefix and suffix text, next to a head image on a colored, semi-transparent
 * background. onCreateView picks one of two layouts from clocklayout.txt. onActivityCreated then
 * binds views, registers listeners, and restores saved settings or applies defaults, in a fixed
 * order, because restoring works by setting seek bar progress and field text, which fires those
 * listeners. save_clock stores everything as one "‰"-separated string in the clock_beifen
 * preferences and in clockset.txt, plus the hour pattern in clockset_shijianzhi.txt. The
 * 12/24-hour choice lives in the clock_time_moshi preferences and is read again each time timeInit
 * rebuilds the preview.
 */
package com.evreren.widget.jianguo

import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.shixia.colorpickerview.ColorPickerView

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Every view is looked up through activity!!.findViewById rather than through the fragment's own
 * view, so each init method needs the inflated layout already attached to the activity, which
 * holds from onActivityCreated on.
 */
class ClockFragment : Fragment() {
    var time_layout: LinearLayout? = null
    /**
     * Exposed as a plain field to Java callers; initSettingAll, initOnStart and rv_neizhi_tupian
     * load the head image into it through Glide.
     */
    @JvmField
    var time_img: ImageView? = null
    var time1: TextView? = null
    var time2: TextView? = null

    var et1: EditText? = null
    var et2: EditText? = null
    var et3: EditText? = null
    var et4: EditText? = null

    /**
     * Last rendered time and date strings, rebuilt on every timeInit call and never read back from
     * here.
     */
    var et1_str: String? = null
    var et2_str: String? = null
    var rgTimeMode: RadioGroup? = null
    var rb12: RadioButton? = null
    var rb24: RadioButton? = null
    var btnColor: Button? = null
    var TM: Button? = null
    var btnImg: Button? = null

    var seekBar: SeekBar? = null
    var seekBar2: SeekBar? = null
    var seekBar3: SeekBar? = null
    var seekBar4: SeekBar? = null
    var qingkongtime: Button? = null
    var qingkongdate: Button? = null

    var imglayout: LinearLayout? = null
    @JvmField
    var bb_time_image: Bitmap? = null

    /**
     * Current background color as an ARGB int, saved by save_clock as signed decimal text, e.g.
     * the default 0xFF432204 is stored as "-12377596" and parsed back with toInt.
     */
    var colorget: Int = 0
    /**
     * Stays true until the color picker reports a change and is never set back, so later dialogs
     * reuse the last picked color when confirmed untouched.
     */
    var noColorPicked = true

    var BUJV: RadioGroup? = null
    var BUJV1: RadioButton? = null
    var BUJV2: RadioButton? = null

    /**
     * Assigned in onActivityCreated; only initRecyclerview and initOnStart need it.
     */
    var main2: MainActivity2? = null



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        val view: View
        // A missing file marks the first visit to this screen; "1" is written so initBUJV later
        // finds a stored choice.
        if (File(activity!!.externalCacheDir, "clocklayout.txt").exists()) {
            // read_set joins all lines, so only content exactly "1" selects fragment_clock; "2"
            // picks fragment_clock2, and so does a failed read, because a null StringBuilder turns
            // into the text "null".
            view = if (read_set("clocklayout.txt").toString() == "1") {
                inflater.inflate(R.layout.fragment_clock, container, false)
            } else {
                inflater.inflate(R.layout.fragment_clock2, container, false)
            }
        } else {
            writer_clock_set("1", "clocklayout.txt")
            view = inflater.inflate(R.layout.fragment_clock, container, false)
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initBUJV()
        initEdit()
        // Must be set before initRecyclerview and initOnStart, which call MainActivity2 methods;
        // initBUJV and initEdit run earlier because they don't use it.
        main2 = activity as MainActivity2
        // "hh" is a 12-hour hour from 01 to 12 with no AM/PM marker and "HH" runs from 00 to 23,
        // so 13:05 shows as 01:05 in 12-hour mode.
        if (activity!!.getSharedPreferences("clock_time_moshi", Context.MODE_PRIVATE)
                .getBoolean("is_12", false)
        ) {
            timeInit("hh")
        } else {
            timeInit("HH")
        }
        initRadioButton()
        initbackground()
        initSettingTimeText()
        initSettingDateText()
        initSettingImgSize()
        initRecyclerview()
        initSettingBackgroundAlpha()
        // Runs after every listener is registered, since it applies restored values by setting
        // progress and text and relies on the listeners to update the preview.
        initOnStart()
        // Normalizes restored text, which still carries the leading space added by save_clock, and
        // turns any newline into the "换行" token used by the edit fields. Spaces inside are kept.
        et1!!.setText(et1!!.text.toString().trim(' ').replace("\n", "换行"))
        et2!!.setText(et2!!.text.toString().trim(' ').replace("\n", "换行"))
        et3!!.setText(et3!!.text.toString().trim(' ').replace("\n", "换行"))
        et4!!.setText(et4!!.text.toString().trim(' ').replace("\n", "换行"))
        qingkong_button()


    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // These items are hidden before toolbar_2 is inflated, so only items already in the
        // activity's menu are affected.
        menu.findItem(R.id.last).isVisible = false
        menu.findItem(R.id.next).isVisible = false
        menu.findItem(R.id.setting_e).isVisible = false
        activity!!.menuInflater.inflate(R.menu.toolbar_2, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // initSettingAll fills each field with " ", and removing every space then leaves the
        // fields empty.
        if (item.itemId == R.id.recommended) {
            initSettingAll()
            et1!!.setText(et1!!.text.toString().replace(" ", ""))
            et2!!.setText(et2!!.text.toString().replace(" ", ""))
            et3!!.setText(et3!!.text.toString().replace(" ", ""))
            et4!!.setText(et4!!.text.toString().replace(" ", ""))

        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Finds the preview views again on each call and formats the current moment; the pattern
     * argument only affects the hour.
     */
    fun timeInit(shijianzhi: String) {
        time_img = activity!!.findViewById(R.id.head_imageView)
        time1 = activity!!.findViewById(R.id.widgetlayoutTextView1)
        time2 = activity!!.findViewById(R.id.widgetlayoutTextView2)
        time_layout = activity!!.findViewById(R.id.time_layout)

        val date = Date()
        val simpleDateFormat = SimpleDateFormat(shijianzhi, Locale.CHINA)
        val simpleDateFormat2 = SimpleDateFormat("mm", Locale.CHINA)
        val simpleDateFormat3 = SimpleDateFormat("yyyy", Locale.CHINA)
        val simpleDateFormat4 = SimpleDateFormat("MM", Locale.CHINA)
        val simpleDateFormat5 = SimpleDateFormat("dd", Locale.CHINA)
        val hour = simpleDateFormat.format(date)
        val minute = simpleDateFormat2.format(date)
        val year = simpleDateFormat3.format(date)
        val month = simpleDateFormat4.format(date)
        val day = simpleDateFormat5.format(date)



        // Guards calls made before initEdit has bound the fields.
        if (et1 != null) {
            // The "换行" token becomes a real newline only in the preview; the fields keep the
            // token. With et1 "Now换行", et2 empty and "HH" at 13:05 the time line is "Now\n13:05".
            val timePrefix = et1!!.text.toString().replace("换行", "\n")
            val timeSuffix = et2!!.text.toString().replace("换行", "\n")
            et1_str = "$timePrefix$hour:$minute$timeSuffix"

            val datePrefix = et3!!.text.toString().replace("换行", "\n")
            val week = getWeek(year + month + day)
            val dateSuffix = et4!!.text.toString().replace("换行", "\n")


            // The date line is prefix, "MM.dd", a space, the weekday label, then suffix; the year
            // is formatted but not shown.
            et2_str = "$datePrefix$month.$day $week$dateSuffix"
            time1!!.text = et1_str
            time2!!.text = et2_str
        }
    }


    /**
     * Shows the stored layout choice. A tap saves the current settings, writes the new choice and
     * restarts the activity with its own intent, so onCreateView inflates the other layout and
     * initOnStart restores from clock_beifen.
     */
    fun initBUJV() {
        BUJV = activity!!.findViewById(R.id.BUJV)
        BUJV1 = BUJV!!.getChildAt(0) as RadioButton
        BUJV2 = BUJV!!.getChildAt(1) as RadioButton
        if (read_set("clocklayout.txt").toString() == "1") {
            BUJV1!!.isChecked = true
        } else {
            BUJV2!!.isChecked = true
        }
        BUJV1!!.setOnClickListener {
            if (BUJV1!!.isChecked) {
                writer_clock_set("1", "clocklayout.txt")
                // Saving before finish keeps typed text and slider values across the restart.
                save_clock()
                val intent = activity!!.intent
                // Zero transitions around finish plus the no-animation flag suppress both exit and
                // enter animations for the restart.
                activity!!.overridePendingTransition(0, 0)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                activity!!.finish()
                activity!!.overridePendingTransition(0, 0)
                startActivity(intent)

            }
        }
        BUJV2!!.setOnClickListener {
            if (BUJV2!!.isChecked) {
                writer_clock_set("2", "clocklayout.txt")
                save_clock()
                val intent = activity!!.intent
                activity!!.overridePendingTransition(0, 0)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                activity!!.finish()
                activity!!.overridePendingTransition(0, 0)
                startActivity(intent)
            }
        }
    }

    /**
     * Mode 0 is MODE_PRIVATE. commit writes synchronously, so timeInit and later reads see the new
     * value at once. Checking these buttons in code, as initOnStart does, fires no click listener,
     * so only user taps save.
     */
    fun initRadioButton() {
        rgTimeMode = activity!!.findViewById(R.id.radioGroup)
        rb12 = rgTimeMode!!.getChildAt(0) as RadioButton
        rb12!!.setOnClickListener {
            if (rb12!!.isChecked) {
                val saveTime = activity!!.getSharedPreferences("clock_time_moshi", 0)
                val editor = saveTime.edit()
                editor.putBoolean("is_12", true)
                editor.commit()
                timeInit("hh")
            }
        }
        rb24 = rgTimeMode!!.getChildAt(1) as RadioButton
        rb24!!.setOnClickListener {
            if (rb24!!.isChecked) {
                val saveTime = activity!!.getSharedPreferences("clock_time_moshi", 0)
                val editor = saveTime.edit()
                editor.putBoolean("is_12", false)
                editor.commit()
                timeInit("HH")
            }
        }
    }

    fun initbackground() {
        btnColor = activity!!.findViewById(R.id.fragmentclockButton1)
        btnColor!!.setOnClickListener {
            showDialog()
        }
    }


    /**
     * Progress becomes the text size in sp directly, e.g. the default 20 gives 20sp for the time
     * line.
     */
    fun initSettingTimeText() {
        seekBar = activity!!.findViewById(R.id.fragmentclockSeekBar1)
        seekBar!!.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                time1!!.textSize = i.toFloat()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /**
     * Same mapping for the date line, whose default progress is 12.
     */
    fun initSettingDateText() {
        seekBar2 = activity!!.findViewById(R.id.fragmentclockSeekBar2)
        seekBar2!!.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                time2!!.textSize = i.toFloat()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /**
     * Progress becomes equal padding in pixels on all four sides of the image container, shrinking
     * the image as it grows; the default is 5.
     */
    fun initSettingImgSize() {
        imglayout = activity!!.findViewById(R.id.timewidgetlayoutLinearLayout1)
        seekBar3 = activity!!.findViewById(R.id.fragmentclockSeekBar3)
        seekBar3!!.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                imglayout!!.setPadding(i, i, i, i)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /**
     * The two buttons differ only in the ISTOUMING2 value they set before the shared
     * MainActivity2.pickFile call.
     */
    fun initRecyclerview() {
        btnImg = activity!!.findViewById(R.id.fragmentclockButton2)

        btnImg!!.setOnClickListener {
            main2!!.ISTOUMING2 = false
            main2!!.pickFile()
        }
        TM = activity!!.findViewById(R.id.fragmentclockTM)
        TM!!.setOnClickListener {
            main2!!.ISTOUMING2 = true
            main2!!.pickFile()

        }


        // Ten fixed entries in a two-column grid give five rows; the adapter also receives this
        // fragment.
        val fragment1List = ArrayList<fragment1>()
        val recyclerView = activity!!.findViewById<RecyclerView>(
            R.id.fragment1RecyclerView2
        )
        recyclerView.layoutManager = GridLayoutManager(activity, 2)

        fragment1List.add(fragment1("电量1_1"))
        fragment1List.add(fragment1("电量1_2"))
        fragment1List.add(fragment1("电量1_3"))
        fragment1List.add(fragment1("电量1_4"))
        fragment1List.add(fragment1("电量1_5"))
        fragment1List.add(fragment1("电量2_1"))
        fragment1List.add(fragment1("电量2_2"))
        fragment1List.add(fragment1("电量2_3"))
        fragment1List.add(fragment1("电量2_4"))
        fragment1List.add(fragment1("电量2_5"))
        recyclerView.adapter = fragment1Adapter(fragment1List, this)


    }

    /**
     * The background drawable is reloaded from resources on each change and given the progress as
     * alpha in 0–255; the default 115 is about 45% opacity.
     */
    fun initSettingBackgroundAlpha() {
        seekBar4 = activity!!.findViewById(R.id.fragmentclockSeekBar4)
        seekBar4!!.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                val dr =
                    activity!!.resources.getDrawable(R.drawable.background_1) as GradientDrawable
                dr.alpha = i
                time_layout!!.setBackgroundDrawable(dr)

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }


    /**
     * Each watcher re-reads the 12/24-hour preference and rebuilds the preview after every change,
     * including text set in code by restore, defaults and the clear buttons.
     */
    fun initEdit() {
        et1 = activity!!.findViewById(R.id.fragmentclockEditText1)
        et2 = activity!!.findViewById(R.id.fragmentclockEditText2)
        et3 = activity!!.findViewById(R.id.fragmentclockEditText3)
        et4 = activity!!.findViewById(R.id.fragmentclockEditText4)
        et1!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence, i: Int, i1: Int, i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                if (activity!!.getSharedPreferences("clock_time_moshi", Context.MODE_PRIVATE)
                        .getBoolean("is_12", false)
                ) {
                    timeInit("hh")
                } else {
                    timeInit("HH")
                }
            }
        })
        et2!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence, i: Int, i1: Int, i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                if (activity!!.getSharedPreferences("clock_time_moshi", Context.MODE_PRIVATE)
                        .getBoolean("is_12", false)
                ) {
                    timeInit("hh")
                } else {
                    timeInit("HH")
                }
            }
        })
        et3!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence, i: Int, i1: Int, i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                if (activity!!.getSharedPreferences("clock_time_moshi", Context.MODE_PRIVATE)
                        .getBoolean("is_12", false)
                ) {
                    timeInit("hh")
                } else {
                    timeInit("HH")
                }
            }
        })
        et4!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence, i: Int, i1: Int, i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                if (activity!!.getSharedPreferences("clock_time_moshi", Context.MODE_PRIVATE)
                        .getBoolean("is_12", false)
                ) {
                    timeInit("hh")
                } else {
                    timeInit("HH")
                }
            }
        })
    }

    /**
     * Opens a color picker dialog whose confirm button applies the chosen color to the preview
     * background.
     */
    private fun showDialog() {
        val inflate: View = LayoutInflater.from(activity).inflate(R.layout.color_dialog, null, false)
        val colorPickerView = inflate.findViewById<ColorPickerView>(R.id.color_picker)
        // The listener only records the color; nothing changes on screen until the dialog is
        // confirmed.
        colorPickerView.setOnColorChangeListener { i ->
            noColorPicked = false
            colorget = i
        }
        // Confirming without ever touching the picker falls back to opaque red.
        val dialog = AlertDialog.Builder(activity!!).setTitle("选择颜色")
            .setView(inflate)
            .setPositiveButton("确定") { _, _ ->
                if (noColorPicked) {
                    colorget = Color.parseColor("#ff0000")
                }
                val dr =
                    activity!!.resources.getDrawable(R.drawable.background_1) as GradientDrawable
                dr.setColor(colorget)
                // Taking alpha from seekBar4 keeps the current opacity when the color changes.
                dr.alpha = seekBar4!!.progress
                alpha_animate_hide(time_layout)
                time_layout!!.setBackgroundDrawable(dr)
                alpha_animate_visible(time_layout)
            }
            .setNegativeButton("取消", null).create()
        dialog.show()
        val window = dialog.window
        // The width is computed after show so the window exists; integer division comes first,
        // e.g. a 1080-pixel screen gives 1080/8*7 = 945.
        window!!.setLayout(ScreenUtils.getScreenWidth(activity) / 8 * 7, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Fade-out over 500 ms; startAnimation replaces any running animation, so calling
     * alpha_animate_visible right after leaves only the fade-in.
     */
    private fun alpha_animate_hide(view: View?) {
        val animation = AlphaAnimation(1f, 0f)
        animation.duration = 500
        view!!.startAnimation(animation)
    }

    private fun alpha_animate_visible(view: View?) {
        val animation = AlphaAnimation(0f, 1f)
        animation.duration = 500
        view!!.startAnimation(animation)
    }

    /**
     * Applies the default look and marks clock_first as no longer first-run. The defaults are
     * 24-hour mode, color 0xFF432204 at alpha 115, time size 20, date size 12, image padding 5,
     * the rounded built-in head image, and one space in each text field.
     */
    fun initSettingAll() {
        val sharedPreferences =
            activity!!.getSharedPreferences("clock_first", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putBoolean("clock_in", false)
        editor.commit()
        rb24!!.isChecked = true
        val saveTime = activity!!.getSharedPreferences("clock_time_moshi", 0)
        val editor2 = saveTime.edit()
        editor2.putBoolean("is_12", false)
        editor2.commit()
        val dr = activity!!.resources.getDrawable(R.drawable.background_1) as GradientDrawable
        colorget = Color.parseColor("#FF432204")
        dr.setColor(colorget)
        dr.alpha = 115
        alpha_animate_hide(time_layout)
        time_layout!!.setBackgroundDrawable(dr)
        alpha_animate_visible(time_layout)
        // Setting progress calls the registered listeners only when the value actually changes,
        // which is what updates text sizes and padding here.
        seekBar4!!.progress = 115
        seekBar!!.progress = 20
        seekBar2!!.progress = 12
        seekBar3!!.progress = 5
        // Radius 60 is passed to MainActivity2.toRoundCornerImage; the bitmap is kept in
        // bb_time_image and also encoded as lossless PNG bytes for Glide to display.
        bb_time_image = MainActivity2.toRoundCornerImage(
            drawableToBitmap(
                activity!!.getDrawable(
                    R.mipmap.evreren_head
                )
            ), 60
        )
        val os = ByteArrayOutputStream()
        bb_time_image!!.compress(Bitmap.CompressFormat.PNG, 100, os)
        val bytes = os.toByteArray()
        Glide.with(activity!!).load(bytes).into(
            time_img!!
        )
        et1!!.setText(" ")
        et2!!.setText(" ")
        et3!!.setText(" ")
        et4!!.setText(" ")
    }

    /**
     * Decides between first-run defaults and restoring saved settings.
     */
    fun initOnStart() {
        // Whether clockset_shijianzhi.txt exists is the first-run marker; clock_in is written to
        // mirror it and read back right away.
        val file = File(activity!!.externalCacheDir, "clockset_shijianzhi.txt")
        if (!file.exists()) {
            val sharedPreferences =
                activity!!.getSharedPreferences("clock_first", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putBoolean("clock_in", true)
            editor.commit()
        } else {
            val sharedPreferences =
                activity!!.getSharedPreferences("clock_first", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putBoolean("clock_in", false)
            editor.commit()
        }
        val firstIn = activity!!.getSharedPreferences("clock_first", Context.MODE_PRIVATE)
            .getBoolean("clock_in", true)
        if (firstIn) {
            initSettingAll()
            // Written before save_clock, which writes the same file again from the 12/24
            // preference.
            writer_clock_set("HH", "clockset_shijianzhi.txt")
            save_clock()
        } else {
            if (activity!!.getSharedPreferences("clock_time_moshi", Context.MODE_PRIVATE)
                    .getBoolean("is_12", false)
            ) {
                // Checked in code, so the radio click listeners don't fire and no save happens.
                rb12!!.isChecked = true
            } else {
                rb24!!.isChecked = true
            }
            // Glide displays the image from the saved file, and a separate decode fills
            // bb_time_image.
            val clockImageUri = main2!!.getUriImg(File(activity!!.externalCacheDir, "time2_clockimg.png"))
            Glide.with(activity!!).load(clockImageUri).into(
                time_img!!
            )
            try {
                val parcelFileDescriptor =
                    activity!!.contentResolver.openFileDescriptor(clockImageUri, "r")
                bb_time_image = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor!!.fileDescriptor)
                parcelFileDescriptor.close()
            } catch (e: FileNotFoundException) {
            }
            // Needs the ten-piece string written by save_clock. For "‰-1‰115‰20‰12‰5‰ ‰ ‰ ‰ "
            // index 0 is empty, 1 is the color, 2 alpha, 3 and 4 the text sizes, 5 padding and 6
            // to 9 the texts.
            val settings =
                activity!!.getSharedPreferences("clock_beifen", Context.MODE_PRIVATE).getString(
                    "all_setting", ""
                )!!.split("‰").toTypedArray()
            val dr = activity!!.resources.getDrawable(R.drawable.background_1) as GradientDrawable
            dr.setColor(settings[1].toInt())
            alpha_animate_hide(time_layout)
            time_layout!!.setBackgroundDrawable(dr)
            alpha_animate_visible(time_layout)
            seekBar4!!.progress = settings[2].toInt()
            seekBar!!.progress = settings[3].toInt()
            seekBar2!!.progress = settings[4].toInt()
            seekBar3!!.progress = settings[5].toInt()
            colorget = settings[1].toInt()
            // Newlines go back to the token, and each text keeps the leading space from save_clock
            // until onActivityCreated trims it.
            et1!!.setText(settings[6].replace("\n", "换行"))
            et2!!.setText(settings[7].replace("\n", "换行"))
            et3!!.setText(settings[8].replace("\n", "换行"))
            et4!!.setText(settings[9].replace("\n", "换行"))
        }
    }


    /**
     * Each clear button empties one prefix/suffix pair; every setText fires the watchers and
     * rebuilds the preview.
     */
    fun qingkong_button() {
        qingkongtime = activity!!.findViewById(R.id.fragmentclockButton3)
        qingkongdate = activity!!.findViewById(R.id.fragmentclockButton4)
        qingkongtime!!.setOnClickListener {
            et1!!.setText("")
            et2!!.setText("")
        }
        qingkongdate!!.setOnClickListener {
            et3!!.setText("")
            et4!!.setText("")
        }
    }

    /**
     * Shows a built-in drawable by resource id: a bitmap copy goes to bb_time_image through
     * MainActivity2.drawableToBitmap, and Glide loads the id itself into time_img.
     */
    fun rv_neizhi_tupian(drawableId: Int) {
        var image: Bitmap? = null
        val de = activity!!.getDrawable(drawableId)
        if (de != null) {
            image = MainActivity2.drawableToBitmap(
                de
            )
        }
        bb_time_image = image
        Glide.with(activity!!).load(drawableId).into(
            time_img!!
        )

    }

    /**
     * Calls GlideCacheUtil.clearImageAllCache first, then writes the current settings to the
     * clock_beifen preferences and to clockset.txt, and writes the hour pattern file.
     */
    fun save_clock() {
        val glideCacheUtil = GlideCacheUtil()
        glideCacheUtil.clearImageAllCache(activity)
        val colorset = colorget.toString()
        val alpha_set = seekBar4!!.progress.toString()
        val time1_set = seekBar!!.progress.toString()
        val time2_set = seekBar2!!.progress.toString()
        val img_set = seekBar3!!.progress.toString()
        // The leading space is trimmed again after restore in onActivityCreated.
        val s1 = " " + et1!!.text.toString()
        val s2 = " " + et2!!.text.toString()
        val s3 = " " + et3!!.text.toString()
        val s4 = " " + et4!!.text.toString()
        // The string starts with "‰", so splitting yields an empty first piece and ten pieces in
        // all. Color -1, alpha 115, sizes 20 and 12, padding 5 and empty fields give
        // "‰-1‰115‰20‰12‰5‰ ‰ ‰ ‰ ".
        val allSetting = "‰$colorset‰$alpha_set‰$time1_set‰$time2_set‰$img_set‰$s1‰$s2‰$s3‰$s4"
        val saveTime = activity!!.getSharedPreferences("clock_beifen", 0)
        val editor = saveTime.edit()
        editor.putString("all_setting", allSetting)
        editor.commit()
        writer_clock_set(allSetting, "clockset.txt")
        // The same pattern file doubles as the first-run marker checked in initOnStart.
        if (activity!!.getSharedPreferences("clock_time_moshi", Context.MODE_PRIVATE)
                .getBoolean("is_12", false)
        ) {
            writer_clock_set("hh", "clockset_shijianzhi.txt")
        } else {
            writer_clock_set("HH", "clockset_shijianzhi.txt")
        }
    }



    /**
     * Replaces the whole file in the external cache directory with the string's bytes in the
     * platform default charset; any failure is printed and otherwise ignored.
     */
    fun writer_clock_set(input: String, filepath: String?) {
        val file = File(activity!!.externalCacheDir, filepath)
        var out: FileOutputStream? = null
        try {
            out = FileOutputStream(file)
            //转换为byte字节数组
            out.write(input.toByteArray())
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                //关闭输出流
                if (out != null) out.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Reads a file from the external cache directory and returns its lines joined with no
     * separator, so "a\nb" comes back as "ab". Returns null when the file can't be opened, because
     * the builder is created only after the stream opens.
     */
    fun read_set(filepath: String?): StringBuilder? {
        //BufferedReader是可以按行读取文件
        var `in`: FileInputStream? = null
        var isr: InputStreamReader? = null
        var reader: BufferedReader? = null
        var content: StringBuilder? = null
        try {
            //打开文件输入流
            val file = File(activity!!.externalCacheDir, filepath)
            `in` = FileInputStream(file)
            isr = InputStreamReader(`in`)
            reader = BufferedReader(isr)
            content = StringBuilder()
            var line: String?
            //读取一行数据
            while (reader.readLine().also { line = it } != null) {
                //读到内容添加到content空间内
                content.append(line)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            //关闭输入流
            try {
                if (isr != null) isr.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                if (`in` != null) `in`.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                if (reader != null) reader.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return content
    }


    companion object {
        /**
         * Returns the Chinese weekday label for a date string in yyyy-MM-dd form; when parsing
         * fails, the label is for the current day.
         */
        fun getWeek(time: String?): String {
            val format = SimpleDateFormat("yyyy-MM-dd")
            var dt = Date()
            val cal = Calendar.getInstance()
            try {
                dt = format.parse(time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            cal.time = dt
            var week = ""
            // Calendar numbers the days from Sunday = 1 to Saturday = 7, so exactly one branch
            // matches.
            val weekday = cal[Calendar.DAY_OF_WEEK]
            if (weekday == 1) {
                week += "周日"
            }
            if (weekday == 2) {
                week += "周一"
            }
            if (weekday == 3) {
                week += "周二"
            }
            if (weekday == 4) {
                week += "周三"
            }
            if (weekday == 5) {
                week += "周四"
            }
            if (weekday == 6) {
                week += "周五"
            }
            if (weekday == 7) {
                week += "周六"
            }
            return week
        }

        /**
         * Renders a drawable at its intrinsic size into a new bitmap. Opaque drawables use
         * RGB_565, which takes half the memory of ARGB_8888. createBitmap rejects zero or negative
         * sizes, so the drawable needs a positive intrinsic width and height.
         */
        fun drawableToBitmap(drawable: Drawable?): Bitmap {
            val w = drawable!!.intrinsicWidth
            val h = drawable.intrinsicHeight
            val config = if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
            val bitmap = Bitmap.createBitmap(w, h, config)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            drawable.draw(canvas)
            return bitmap
        }

        /**
         * drawable转换成string
         */
        @Synchronized
        fun DrawableToString(drawable: Drawable?): String {
            // Renders the drawable into an ARGB_8888 bitmap, PNG-encodes it and returns Base64
            // text; null input gives a single space. Both helpers lock on the companion object.
            return if (drawable != null) {
                val w = drawable.intrinsicWidth
                val h = drawable.intrinsicHeight
                val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                drawable.draw(canvas)
                // Initial buffer capacity only, four bytes per pixel, e.g. 100 by 100 gives 40000;
                // PNG ignores the quality value of 100.
                val size = bitmap.width * bitmap.height * 4
                val out = ByteArrayOutputStream(size)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                val imageByte = out.toByteArray()
                Base64.encodeToString(imageByte, Base64.DEFAULT)
            } else {
                " "
            }
        }

        /**
         * string转换成drawable
         */
        @Synchronized
        fun StringToDrawable(icon: String?): Drawable? {
            // Strings shorter than 10 characters return null, which covers the single space
            // produced for a null drawable; Base64.decode throws IllegalArgumentException on
            // malformed input.
            if (icon != null && icon.length >= 10) {
                val res = icon.toByteArray()
                val array = Base64.decode(res, Base64.DEFAULT)
                if (array != null) {
                    val bitmap: Bitmap =
                        BitmapFactory.decodeByteArray(array, 0, array.size)
                    return BitmapDrawable(bitmap)
                }
            }
            return null
        }
    }
}
