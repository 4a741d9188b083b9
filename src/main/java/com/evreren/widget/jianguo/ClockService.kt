/*
 * Keeps a home-screen clock widget drawn from settings files in the app's external cache
 * directory. onCreate renders once at start, then registers tickReceiver, which repeats the same
 * render on every minute tick until onDestroy unregisters it. Each render reads the layout choice,
 * the hour pattern and a ‰-separated settings string through read_clock_set. It then formats the
 * current time and date, adds the weekday from getWeek, loads a picture through getUriImg and
 * ImageSizeCompress, and pushes one RemoteViews to every instance of ClockWidgetProvider. The
 * layout field is the only state carried from one render to the next.
 */
package com.evreren.widget.jianguo

import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.icu.text.SimpleDateFormat
import android.icu.util.Calendar
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.util.DisplayMetrics
import android.util.TypedValue
import android.widget.RemoteViews

import androidx.core.content.FileProvider

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.text.ParseException
import java.util.Date
import java.util.Locale

class ClockService : Service() {


    /**
     * Layout resource used for the next RemoteViews; starts as the first layout and only changes
     * when clocklayout.txt holds exactly "1" or "2", so any other content keeps the previous
     * choice.
     */
    var layout=R.layout.time_widget_layout

    /**
     * Registered at runtime in onCreate, because the minute tick broadcast is only delivered to
     * receivers registered in code; its body mirrors the render in onCreate, so a change to one
     * must be copied to the other.
     */
    private val tickReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent!!.action) {
                Intent.ACTION_TIME_TICK -> try {
                    // read_clock_set returns null when the file can't be read, and toString on
                    // that null gives "null", which matches neither value, so layout keeps its
                    // last setting.
                    val layoutnumber =read_clock_set("clocklayout.txt").toString()
                    if (layoutnumber=="1"){
                        layout = R.layout.time_widget_layout
                    }else if (layoutnumber=="2"){
                        layout = R.layout.time_widget_layout2
                    }

                    val clockshijianzhi = read_clock_set("clockset_shijianzhi.txt").toString()
                    val date = Date()
                    // The hour part uses the pattern stored in clockset_shijianzhi.txt, so at
                    // 14:05 a stored "HH" gives "14" and "hh" gives "02", while minutes are always
                    // two digits.
                    val h = SimpleDateFormat(clockshijianzhi,Locale.CHINA).format(date)
                    val m = SimpleDateFormat("mm",Locale.CHINA).format(date)
                    val year = SimpleDateFormat("yyyy",Locale.CHINA).format(date)
                    val month = SimpleDateFormat("MM",Locale.CHINA).format(date)
                    val day = SimpleDateFormat("dd",Locale.CHINA).format(date)

                    val widgetManager = AppWidgetManager.getInstance(applicationContext)
                    val view =
                        RemoteViews(
                            packageName,
                            layout
                        )

                    val clockset_widgetset =read_clock_set("clockset.txt").toString()
                    // Settings lines are joined without separators before this split, so fields
                    // may not rely on line breaks. At least ten fields are needed, and fields 1 to
                    // 5 must parse as integers, or this tick draws nothing.
                    val clckset = clockset_widgetset.split("‰").toTypedArray()
                    //0:背景图片资源情况(非图片地址)
                    //1:背景颜色
                    //2:背景透明度
                    //3（时字体）
                    //4（星期字体）
                    //5（添家时间外边距）
                    //6 时间内边距
                    //7 时间外边距
                    //8 日期内边距
                    //9 日期外边距
                    view.setInt(R.id.timewidgetlayoutImageView1, "setImageResource",R.drawable.background_1)
                    // Field 1 is a packed ARGB int in decimal, so "-1" tints the background opaque
                    // white; a non-number throws and the whole tick is skipped.
                    view.setInt(R.id.timewidgetlayoutImageView1, "setColorFilter", Integer.parseInt(clckset[1]))
                    // Field 2 goes to ImageView's int setAlpha, which takes 0 (invisible) to 255
                    // (opaque).
                    view.setInt(R.id.timewidgetlayoutImageView1, "setAlpha", Integer.parseInt(clckset[2]))

                    val linearlayoutouterMargin=Integer.parseInt(clckset[5])
                    // The same value is used for all four sides and RemoteViews padding is in
                    // pixels, so "12" gives 12 px on each edge.
                    view.setViewPadding(R.id.timewidgetlayoutLinearLayout1,linearlayoutouterMargin,linearlayoutouterMargin,linearlayoutouterMargin,linearlayoutouterMargin)


                    val widgetlayoutTextView1zitiSize=Integer.parseInt(clckset[3]).toFloat()
                    val widgetlayoutTextView2zitiSize=Integer.parseInt(clckset[4]).toFloat()
                    // Sizes are taken as dp, so field 3 = "40" draws the time at 40dp whatever the
                    // screen density.
                    view.setTextViewTextSize(R.id.widgetlayoutTextView1, TypedValue.COMPLEX_UNIT_DIP, widgetlayoutTextView1zitiSize)
                    view.setTextViewTextSize(R.id.widgetlayoutTextView2, TypedValue.COMPLEX_UNIT_DIP, widgetlayoutTextView2zitiSize)

                    val timeString = h + ":" + m;
                    // For month "03", day "15" on a Friday this builds "03.15 周五"; the space
                    // disappears in the replace on the next lines, leaving "03.15周五".
                    val dateString = month + "." + day + " " + getWeek(year + "-" + month + "-" + day)

                    // Fields 6 and 8 go before the text and 7 and 9 after it; all spaces are
                    // removed and each "换行" becomes a line break, so field 6 = "换行" with time
                    // "14:05" shows "\n14:05".
                    view.setTextViewText(R.id.widgetlayoutTextView1, (clckset[6] + timeString + clckset[7]).replace(" ","").replace("换行","\n"))
                    view.setTextViewText(R.id.widgetlayoutTextView2, (clckset[8] + dateString + clckset[9]).replace(" ","").replace("换行","\n"))
                    // The picture is read from a fixed name in the external cache; if the
                    // FileProvider paths do not cover that directory, getUriForFile throws and
                    // this tick draws nothing.
                    val uriimg =getUriImg(File(externalCacheDir, "time2_clockimg.png"))
                    view. setImageViewBitmap(R.id.head_imageView, ImageSizeCompress(uriimg ))
                    view.setOnClickPendingIntent(R.id.time_layout, ClockWidgetProvider.tap(this@ClockService))
                    // Updating by ComponentName sends the same views to every placed instance of
                    // ClockWidgetProvider.
                    widgetManager.updateAppWidget(
                        ComponentName(applicationContext, ClockWidgetProvider::class.java),
                        view
                    )
                } catch (e: Exception) {
                    // Settings not saved yet, or cut short: this tick draws nothing.
                    e.printStackTrace()
                }

                else -> {}
            }
        }
    }

    companion object {
        /**
         * Takes a "yyyy-MM-dd" string and returns the Chinese short weekday name for it.
         */
        fun getWeek(time: String?): String? {
            var week = ""
            val format = SimpleDateFormat("yyyy-MM-dd")
            val c: Calendar = Calendar.getInstance()
            try {
                // If parsing fails, the calendar keeps the current moment, so the label falls back
                // to today's weekday.
                c.time = format.parse(time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and each value adds exactly
            // one label.
            val wek: Int = c.get(Calendar.DAY_OF_WEEK)
            if (wek == 1) {
                week += "周日"
            }
            if (wek == 2) {
                week += "周一"
            }
            if (wek == 3) {
                week += "周二"
            }
            if (wek == 4) {
                week += "周三"
            }
            if (wek == 5) {
                week += "周四"
            }
            if (wek == 6) {
                week += "周五"
            }
            if (wek == 7) {
                week += "周六"
            }
            return week
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Renders once straight away so a fresh service does not leave the widget blank until the
        // next minute tick.
        try {
            val layoutnumber =read_clock_set("clocklayout.txt").toString()
            if (layoutnumber=="1"){
                layout = R.layout.time_widget_layout
            }else if (layoutnumber=="2"){
                layout = R.layout.time_widget_layout2
            }
            val clockshijianzhi = read_clock_set("clockset_shijianzhi.txt").toString()

            val date = Date()
            val h = SimpleDateFormat(clockshijianzhi,Locale.CHINA).format(date)
            val m = SimpleDateFormat("mm",Locale.CHINA).format(date)
            val year = SimpleDateFormat("yyyy",Locale.CHINA).format(date)
            val month = SimpleDateFormat("MM",Locale.CHINA).format(date)
            val day = SimpleDateFormat("dd",Locale.CHINA).format(date)
            val widgetManager = AppWidgetManager.getInstance(applicationContext)
            val view =
                RemoteViews(
                    packageName,
                    layout
                 )

            val clockset_widgetset =read_clock_set("clockset.txt").toString()
            val clckset = clockset_widgetset.split("‰").toTypedArray()
            //0:背景图片资源情况(非图片地址)
            //1:背景颜色
            //2:背景透明度
            //3（时字体）
            //4（星期字体）
            //5（添家时间外边距）
            //6 时间内边距
            //7 时间外边距
            //8 日期内边距
            //9 日期外边距
            view.setInt(R.id.timewidgetlayoutImageView1, "setImageResource",R.drawable.background_1)
            view.setInt(R.id.timewidgetlayoutImageView1, "setColorFilter", Integer.parseInt(clckset[1]))
            view.setInt(R.id.timewidgetlayoutImageView1, "setAlpha", Integer.parseInt(clckset[2]))

            val linearlayoutouterMargin=Integer.parseInt(clckset[5])
            view.setViewPadding(R.id.timewidgetlayoutLinearLayout1,linearlayoutouterMargin,linearlayoutouterMargin,linearlayoutouterMargin,linearlayoutouterMargin)


            val widgetlayoutTextView1zitiSize=Integer.parseInt(clckset[3]).toFloat()
            val widgetlayoutTextView2zitiSize=Integer.parseInt(clckset[4]).toFloat()
            view.setTextViewTextSize(R.id.widgetlayoutTextView1, TypedValue.COMPLEX_UNIT_DIP, widgetlayoutTextView1zitiSize)
            view.setTextViewTextSize(R.id.widgetlayoutTextView2, TypedValue.COMPLEX_UNIT_DIP, widgetlayoutTextView2zitiSize)


            val timeString = h + ":" + m;
            val dateString = month + "." + day + " " + getWeek(year + "-" + month + "-" + day)

            view.setTextViewText(R.id.widgetlayoutTextView1, (clckset[6] + timeString + clckset[7]).replace(" ","").replace("换行","\n"))
            view.setTextViewText(R.id.widgetlayoutTextView2, (clckset[8] + dateString + clckset[9]).replace(" ","").replace("换行","\n"))
            val uriimg =getUriImg(File(externalCacheDir, "time2_clockimg.png"))
            view. setImageViewBitmap(R.id.head_imageView,ImageSizeCompress(uriimg ))
            view.setOnClickPendingIntent(R.id.time_layout, ClockWidgetProvider.tap(this@ClockService))
            widgetManager.updateAppWidget(
                ComponentName(applicationContext, ClockWidgetProvider::class.java),
                view
            )
        } catch (e: Exception) {
            // No saved settings yet: the first tick after they are saved draws the widget.
            e.printStackTrace()
        }
        // Registration happens after the try block, so ticks start even when the first render
        // fails.
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_TIME_TICK)
        registerReceiver(tickReceiver, filter)
    }

    /**
     * Returns null, so the service can only be started, not bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Pairs with the registration in onCreate, which always runs, so this unregister has a
     * matching register.
     */
    override fun onDestroy() {
        unregisterReceiver(tickReceiver)
        super.onDestroy()
    }

    /**
     * From API 24 it returns a content URI through the app's FileProvider authority, since file
     * URIs outside the app raise errors there; older versions get a plain file URI.
     */
    fun getUriImg(f: File?): Uri {
        var uri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri= FileProvider.getUriForFile(this, "com.evreren.widget.jianguo.fileprovider", f!!)
        } else {
            uri=Uri.fromFile(f)
        }
        return uri
    }

    /**
     * Decodes the image at uri scaled down so that neither side is larger than the screen,
     * returning null if the stream cannot be opened or decoded.
     */
    fun ImageSizeCompress(uri: Uri?): Bitmap? {
        var in1: InputStream? = null
        var in2: InputStream? = null
        try {
            // 获取资源图片

            in1 = contentResolver.openInputStream(uri!!)

            val op: BitmapFactory.Options = BitmapFactory.Options()
            op.inJustDecodeBounds = true //输入等于true，返回的bitmap为空，但是也会操作解码bitmap，并返回图片高宽
            // This pass reads only the width and height and consumes the stream, which is why a
            // second stream is opened for the real decode.
            BitmapFactory.decodeStream(in1, null, op)
            op.inJustDecodeBounds = false //输入为false,bitmap返回不等于空

            // 压缩图片(注：缩小比例）
            val metrics: DisplayMetrics = getResources().getDisplayMetrics()
            val height: Int = metrics.heightPixels
            val width: Int = metrics.widthPixels

            val h: Int = op.outHeight
            val w: Int = op.outWidth

            // Example: a 2160x3840 image on a 1080x1920 screen gives ratios ceil(2.0)=2 and
            // ceil(2.0)=2; a 3000-pixel height on that screen gives ceil(1.5625)=2.
            val heightRatio: Int = Math.ceil((h.toFloat() / height.toFloat()).toDouble()).toInt()
            val widthRatio: Int = Math.ceil((w.toFloat() / width.toFloat()).toDouble()).toInt()
            // 取较大的比例作为 inSampleSize，使图片不超过屏幕尺寸
            if (heightRatio > 1 || widthRatio > 1) {
                // The larger ratio wins so both sides fit; if the bounds pass failed, outHeight
                // and outWidth are -1, both ratios are 0 and no sampling is set.
                op.inSampleSize = Math.max(heightRatio, widthRatio)
            }

            // 真正解码图片

            in2 = contentResolver.openInputStream(uri)
            return BitmapFactory.decodeStream(in2, null, op)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                if (in1 != null) {
                    in1.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                if (in2 != null) {
                    in2.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // Reached only after an exception, so callers must handle a null bitmap.
        return null
    }

    // 读取外部缓存目录中的设置文件，各行拼接后返回；出错时返回 null
    fun read_clock_set(filepath:String?):StringBuilder? {
        var isr: InputStreamReader? = null
        var `is`: FileInputStream? = null
        var br: BufferedReader? = null
        var sb: StringBuilder? = null
        try {
            val file = File(externalCacheDir, filepath)
            // A missing file throws here before sb is created, so the result is null; a failure
            // after this point returns whatever lines were already appended.
            `is` = FileInputStream(file)
            isr = InputStreamReader(`is`)
            br = BufferedReader(isr)
            sb = StringBuilder()
            var line: String?
            while (br.readLine().also { line = it } != null) {
                // readLine strips line endings, so a file holding "HH" on one line yields "HH"
                // with no trailing newline.
                sb.append(line)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                if (isr != null) isr.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                if (`is` != null) `is`.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                if (br != null) br.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return sb
    }
}
