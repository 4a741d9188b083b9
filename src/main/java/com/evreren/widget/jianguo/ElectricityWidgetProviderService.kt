/*
 * Keeps a home-screen battery widget current from a long-lived service. onCreate sets WIDGETON to
 * true and registers batteryReceiver for battery-level and plug events; onDestroy clears the flag
 * and unregisters. Every broadcast first reloads settings through initsetting and read_set. It
 * then stores the newest level, scale and temperature, may show a toast and start AudioService on
 * plug events, and redraws all ElectricityWidgetProvider instances. The picture comes from one of
 * three sets chosen by SETTINGIMG and is indexed by getIndex; the third set is built from cached
 * PNG files via getUriImg and ImageSizeCompress.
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
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.IBinder
import android.util.TypedValue
import android.widget.RemoteViews
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import kotlin.math.ceil

class ElectricityWidgetProviderService: Service() {
    /**
     * These settings start at zero or null and are overwritten from ele_setting.txt by initsetting
     * before each broadcast is handled; when the file is missing they keep whatever values they
     * last had.
     */
    var tishiyinyinliangkaiguan = 0
    var chufachongdiandianliang = 0
    var chufaduandiandianliang = 0
    var tishiyindaxiao = 0
    var chongdian = 0;var duandian = 0

    var zitidaxiao=0;var qianzhui:String?=null;var houzhui:String?=null
    override fun onBind(intent: Intent): IBinder? { return null }

    override fun onCreate() {
        super.onCreate()
        // commit writes synchronously, so the flag is stored before the receiver is registered
        // below.
        val editor=getSharedPreferences("WIDGETON",0).edit()
        editor.putBoolean("WIDGETON",true)
        editor.commit()
        val intentFilter=IntentFilter()
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED)//BroadcastReceiver监听的广播类型
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED)
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        // Battery-changed is a sticky broadcast, so registering normally delivers the current
        // state right away and the widget is drawn without waiting for the level to change.
        registerReceiver(batteryReceiver,intentFilter)//注册广播接收器
    }

    override fun onDestroy() {
        val editor=getSharedPreferences("WIDGETON",0).edit()
        editor.putBoolean("WIDGETON",false)
        editor.commit()
        unregisterReceiver(batteryReceiver)//解除广播接收器
        super.onDestroy()
    }

    //BroadcastReceiver用于接收电量变化和充电状态的广播，并刷新小部件
    var batteryReceiver:BroadcastReceiver=object : BroadcastReceiver() {
        // level and scale live in the receiver object between broadcasts, so plug events are
        // judged against the level from the latest battery-changed broadcast, or 0 if none has
        // arrived yet.
        private var level = 0
        private var temperature=0
        private var scale=100
        //获取图片资源，准备设置
        override fun onReceive(context: Context, intent: Intent) {

            // Settings are reloaded on every broadcast, so edits to the settings file take effect
            // on the next battery or plug event.
            initsetting()

            when(intent.action){
                Intent.ACTION_BATTERY_CHANGED->{
                    level=intent.getIntExtra(BatteryManager.EXTRA_LEVEL,0)//当前电量
                    scale=intent.getIntExtra(BatteryManager.EXTRA_SCALE,0)//最大电量
                    temperature=intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,0)//温度
                        val sp = getSharedPreferences("EEE", MODE_PRIVATE)
                        val editor = sp.edit()
                        editor.putInt("level", level)
                        editor.putInt("scale", scale)
                        editor.putInt("temperature", temperature)
                        editor.commit()
                }
                Intent.ACTION_POWER_CONNECTED->{
                    // The connect cue fires only when chongdian is 1 and level is at or below
                    // chufachongdiandianliang; with a threshold of 30, level 25 triggers it and
                    // level 40 does not. type 1 marks connect and 0 marks disconnect.
                    if(chongdian==1&&level<=chufachongdiandianliang) {
                        Toast.makeText(context, "充电中", Toast.LENGTH_LONG).show()
                        val audioIntent = Intent(context, AudioService::class.java)
                        audioIntent.putExtra("type", 1)
                        audioIntent.putExtra("kaiguan", tishiyinyinliangkaiguan)
                        audioIntent.putExtra("daxiao", tishiyindaxiao)
                        startService(audioIntent)
                    }
                }
                Intent.ACTION_POWER_DISCONNECTED->{
                    // This is the same gate for unplugging, using duandian and
                    // chufaduandiandianliang, and it sends type 0.
                    if(duandian==1&&level<=chufaduandiandianliang) {
                        Toast.makeText(context, "取消充电", Toast.LENGTH_LONG).show()
                        val audioIntent = Intent(context, AudioService::class.java)
                        audioIntent.putExtra("type", 0)
                        audioIntent.putExtra("kaiguan", tishiyinyinliangkaiguan)
                        audioIntent.putExtra("daxiao", tishiyindaxiao)
                        startService(audioIntent)
                    }
                }
            }

            // SETTINGIMGWIDGET picks the image set and defaults to 1; any other value leaves the
            // widget untouched. All three branches share the layout, text size,
            // prefix-level-suffix text and tap action.
            when(getSharedPreferences("SETTINGIMG", MODE_PRIVATE).getInt("SETTINGIMGWIDGET",1)){
                1->{
                    val image=intArrayOf(R.drawable.images_1,R.drawable.images_2,R.drawable.images_3,R.drawable.images_4,R.drawable.images_5,)
                    val widgetManager = AppWidgetManager.getInstance(context)
                    val componentName = ComponentName(context, ElectricityWidgetProvider::class.java)
                    val remoteViews = RemoteViews(context.packageName, R.layout.electricity_widget2)
                    // getIndex maps the level to one of five slots, so the array runs from the
                    // lowest charge band to the highest.
                    remoteViews.setImageViewResource(R.id.EWImageView1,image[getIndex(level,scale)])
                    remoteViews.setTextViewTextSize(R.id.EWTextView1,TypedValue.COMPLEX_UNIT_DIP,zitidaxiao.toFloat())
                    // The raw level is shown, not a percentage of scale.
                    remoteViews.setTextViewText(R.id.EWTextView1,"${qianzhui}${level}${houzhui}")
                    remoteViews.setOnClickPendingIntent(R.id.electricitywidget2LinearLayout1, ElectricityWidgetProvider.tap(context))
                    widgetManager.updateAppWidget(componentName, remoteViews)
                } 2->{
                val image=intArrayOf(R.drawable.images2_5,R.drawable.images2_dong,R.drawable.images2_qiu,R.drawable.images2_xia,R.drawable.images2_chun,)
                val widgetManager = AppWidgetManager.getInstance(context)
                val componentName = ComponentName(context, ElectricityWidgetProvider::class.java)
                val remoteViews = RemoteViews(context.packageName, R.layout.electricity_widget2)
                remoteViews.setImageViewResource(R.id.EWImageView1,image[getIndex(level,scale)])
                remoteViews.setTextViewTextSize(R.id.EWTextView1,TypedValue.COMPLEX_UNIT_DIP,zitidaxiao.toFloat())
                remoteViews.setTextViewText(R.id.EWTextView1,"${qianzhui}${level}${houzhui}")
                remoteViews.setOnClickPendingIntent(R.id.electricitywidget2LinearLayout1, ElectricityWidgetProvider.tap(context))
                widgetManager.updateAppWidget(componentName, remoteViews)
            }   3->{
                // Files are listed from widget_1_5 down to widget_1_1, so the lowest band shows
                // widget_1_5 and the highest shows widget_1_1.
                val image = arrayOf(getUriImg(File(getExternalCacheDir(),"widget_1_5.png")),getUriImg(File(getExternalCacheDir(),"widget_1_4.png")),getUriImg(File(getExternalCacheDir(),"widget_1_3.png")),getUriImg(File(getExternalCacheDir(),"widget_1_2.png")),getUriImg(File(getExternalCacheDir(),"widget_1_1.png")))
                val widgetManager = AppWidgetManager.getInstance(context)
                val componentName = ComponentName(context, ElectricityWidgetProvider::class.java)
                val remoteViews = RemoteViews(context.packageName, R.layout.electricity_widget2)
                // The bitmap is downsampled toward screen size before it goes into the
                // RemoteViews; if decoding fails, a null bitmap is set.
                remoteViews.setImageViewBitmap(R.id.EWImageView1,ImageSizeCompress(image[getIndex(level,scale)]))
                remoteViews.setTextViewTextSize(R.id.EWTextView1,TypedValue.COMPLEX_UNIT_DIP,zitidaxiao.toFloat())
                remoteViews.setTextViewText(R.id.EWTextView1,"${qianzhui}${level}${houzhui}")
                remoteViews.setOnClickPendingIntent(R.id.electricitywidget2LinearLayout1, ElectricityWidgetProvider.tap(context))
                widgetManager.updateAppWidget(componentName, remoteViews)
            }
            }
        }
    }
    /**
     * From Android N onward this returns a content Uri from the app's FileProvider authority,
     * otherwise a plain file Uri; on N and later a null file throws.
     */
    fun getUriImg(f: File?): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(this,"com.evreren.widget.jianguo.fileprovider", f!!)
        } else Uri.fromFile(f)
    }
    /**
     * The decode takes two passes: the first stream reads only the bounds, and the second decodes
     * with inSampleSize set to the larger ceiling ratio of image size to screen size. A 2160x3840
     * image on a 1080x1920 screen gives ratios of 2 and 2, so it decodes at half size; ratios of 1
     * or less keep full size. Any exception returns null.
     */
    fun ImageSizeCompress(data: Uri?): Bitmap? {
        var inputStream: InputStream? = null
        var inputStream1: InputStream? = null
        try {
            inputStream = contentResolver.openInputStream(data!!)
//根据Uri获取图片的宽、高（用以后面计算压缩比例）
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true//先不真的解析图片，只获取图片的尺寸
            BitmapFactory.decodeStream(inputStream, null, options)

//根据屏幕的宽、高计算压缩比例
            val dm = this.resources.displayMetrics
            val screenWidth = dm.widthPixels
            val screenHeight = dm.heightPixels
            val imgWidth = options.outWidth.toFloat()
            val imgHeight = options.outHeight.toFloat()
            val s1 = ceil((imgHeight / screenHeight).toDouble()).toInt()
            val s2 = ceil((imgWidth / screenWidth).toDouble()).toInt()
            val ss: Int = s1.coerceAtLeast(s2) //获得宽高中较大的比例

            if (ss > 1) {
                options.inSampleSize = ss
            }
            options.inJustDecodeBounds = false//这次得到真正的Bitmap
            inputStream1 = contentResolver.openInputStream(data) //重新获取流，第一个流已经被读取过
            return BitmapFactory.decodeStream(inputStream1, null, options)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
                inputStream1?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * The level is shifted down by one and split into integer bands of 20 percent: level 100 of
     * 100 gives 99/20 = 4, 50 gives 49/20 = 2, 21 gives 20/20 = 1, and 1 or 0 gives 0.
     */
    fun getIndex(level:Int,scale:Int):Int{
        return ((level-1)*100/scale)/20
    }

    /**
     * The file must hold nine ‰-separated fields, assigned by index to zitidaxiao, qianzhui,
     * houzhui, tishiyinyinliangkaiguan, chongdian, duandian, tishiyindaxiao,
     * chufachongdiandianliang and chufaduandiandianliang. The literal 换行 becomes a newline because
     * read_set drops real line breaks. On a parse error a toast shows the exception; fields
     * assigned before the failing one keep their new values and the rest keep their old ones.
     */
    private fun initsetting(){
        val file = File(getExternalCacheDir(),"ele_setting.txt")
        if(file.exists()) {
            try{
                val set=read_set("ele_setting.txt").toString().split("‰")//插入特殊字符串，然后分句
                zitidaxiao=set[0].toInt()
                qianzhui=set[1].trim { it <= ' ' }.replace("换行","\n")
                houzhui=set[2].trim { it <= ' ' }.replace("换行","\n")
                tishiyinyinliangkaiguan=set[3].toInt()
                chongdian=set[4].toInt()
                duandian=set[5].toInt()//0是关，1是开
                tishiyindaxiao=set[6].toInt()
                chufachongdiandianliang=set[7].toInt()
                chufaduandiandianliang=set[8].toInt()
            }catch (e:Exception){
                Toast.makeText(this,e.toString(),Toast.LENGTH_LONG).show()
            }
        }
    }
    fun read_set(filepath: String?): StringBuilder? {
        var inputStream: InputStream? = null
        var reader: BufferedReader? = null
        var reader1: InputStreamReader? = null
        var str: String?
        var buffer: StringBuilder? = null
        try {
            //创建一个当遇到换行符才结束输入行的输入流
            val file = File(getExternalCacheDir(), filepath)
            inputStream = FileInputStream(file)
            reader1 = InputStreamReader(inputStream)
            reader = BufferedReader(reader1)
            buffer = StringBuilder()
            // Lines are appended without separators. The result is null only when opening fails
            // before the builder exists; a read error partway through returns the partial text.
            while (reader.readLine().also { str = it } != null) {
                buffer.append(str)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                reader1?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                reader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return buffer
    }
}
