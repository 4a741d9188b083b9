/*
 * Runs the app's main screen, a drawer-driven activity that switches between a battery-level
 * widget page (ElectricityFragment) and a clock widget page (ClockFragment), and pushes the chosen
 * images to the home-screen widget. Picked images are first written to pending cache files whose
 * names end in an underscore. The floating button commits them: it renames them over the live
 * files for the battery widget and resaves the image for the clock. onDestroy deletes any pending
 * files that are left. State is shared through SharedPreferences files: the visible page, the
 * battery image scheme (1, 2, or 3 for custom), the battery level and scale, whether a widget is
 * placed, and a sign-in token sent by two OkHttp requests. onCreate must call setToolbar before
 * setFragment, because setFragment uses navView and toolbar and is what assigns ef, which the menu
 * and resume callbacks then dereference.
 */
package com.evreren.widget.jianguo

import android.app.Fragment
import android.app.ProgressDialog
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.RemoteViews
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.FileProvider
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import kotlin.math.ceil
import kotlin.math.max

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Implements the three ChangeFragmentInterface callbacks, each of which refills the battery
 * fragment's images for one scheme. The same three image sets are also applied from
 * onResumeFragments (through getfangan) and from the toolbar paging buttons.
 */
class MainActivity2 : AppCompatActivity(),ChangeFragmentInterface {
    /**
     * When ISTOUMING is true, an image picked for the battery widget is saved without rounded
     * corners. ISTOUMING2 does the same for the clock image. Both flags are read only in
     * onActivityResult.
     */
    var ISTOUMING :Boolean = false
    var ISTOUMING2 :Boolean = false
    /**
     * Holds the "WIDGETON" preferences file, loaded in button_ele_onclick. Its boolean decides
     * whether the placed widget gets updated.
     */
    var WIDGETON :SharedPreferences? = null
    var electricityFragment:Fragment? = null
    var clockFragment:Fragment? = null
    /**
     * The scheme that was applied before the latest floating-button press, read from
     * "SETTINGIMGWIDGET" before the new value is written. The Snackbar undo action writes it back
     * and redraws the widget with it.
     */
    var chexiao :Int = 0
    /**
     * Scheme 1: fills the shared al list with images_5 down to images_1, in that order, and hides
     * the per-slot buttons that changeThird shows. al is cleared first, so calling this repeatedly
     * never appends duplicates.
     */
    override fun changeFirst() {
        ef!!.hideAllButton()
        al.clear()
        al.add(R.drawable.images_5)
        al.add(R.drawable.images_4)
        al.add(R.drawable.images_3)
        al.add(R.drawable.images_2)
        al.add(R.drawable.images_1)
        ef!!.setAllImage(al)
    }
    /**
     * Typed alias of electricityFragment, assigned only in setFragment. It is null before onCreate
     * reaches setFragment, and every ef!! below depends on that having happened.
     */
    public var ef: ElectricityFragment? = null
    /**
     * Scheme 2: same steps as changeFirst, using the seasonal drawables and ending with images2_5.
     */
    override fun changeSecond() {
        ef!!.hideAllButton()
        al.clear()
        al.add(R.drawable.images2_chun)
        al.add(R.drawable.images2_xia)
        al.add(R.drawable.images2_qiu)
        al.add(R.drawable.images2_dong)
        al.add(R.drawable.images2_5)
        ef!!.setAllImage(al)
    }
    /**
     * Uris of the five committed custom files, ordered widget_1_5 first and widget_1_1 last.
     * Indexing with getIndex() therefore maps the lowest battery band to widget_1_5. Set in
     * onCreate and refreshed after each commit in button_ele_onclick.
     */
    private lateinit var image3 :Array<Uri>
    /**
     * Custom scheme: shows the per-slot buttons so the user can replace images. It passes Uris of
     * the committed widget_1_1 to widget_1_5 files directly as an array instead of going through
     * al. A file Uri is built even when the file does not exist yet.
     */
    override fun changeThird() {
        ef!!.showAllButton()
        al.clear()
            val file1 = File(externalCacheDir,"widget_1_1.png")
        val file2 = File(externalCacheDir,"widget_1_2.png")
        val file3 = File(externalCacheDir,"widget_1_3.png")
        val file4 = File(externalCacheDir,"widget_1_4.png")
        val file5 = File(externalCacheDir,"widget_1_5.png")
            var img1:Uri = getUriImg(file1)
            var img2:Uri = getUriImg(file2)
            var img3:Uri = getUriImg(file3)
            var img4:Uri = getUriImg(file4)
            var img5:Uri = getUriImg(file5)
        ef!!.setAllImage(arrayOf(img1,img2,img3,img4,img5))

    }

    /**
     * Copy of the WIDGETON flag, loaded on each floating-button press. It gates every
     * updateAppWidget call in button_ele_onclick and in its undo action.
     */
    var isadd: Boolean = false
    /**
     * Indexed by getIndex(): index 0 (battery 1–20) shows images_1 and index 4 (81–100) shows
     * images_5. image2 is indexed the same way, starting from images2_5.
     */
    private val image = intArrayOf(R.drawable.images_1, R.drawable.images_2, R.drawable.images_3, R.drawable.images_4, R.drawable.images_5)
    private val image2 = intArrayOf(R.drawable.images2_5, R.drawable.images2_dong, R.drawable.images2_qiu, R.drawable.images2_xia, R.drawable.images2_chun)
    /**
     * level and scale are overwritten from the "EEE" preferences on each floating-button press.
     * getIndex and the widget's text line both read them.
     */
    private var level = 0
    private var scale = 100
    var mDrawerLayout: DrawerLayout? = null
    var navView:NavigationView? = null
    var toolbar: Toolbar? = null
    /**
     * Shared, reused list passed to setAllImage by changeFirst and changeSecond.
     */
    var al = ArrayList<Int>()
    /**
     * The framework (android.app) fragment manager. Every transaction and every lookup by the
     * "ONE"/"TWO" tags goes through it.
     */
    var fm= fragmentManager
    /**
     * 1 while the battery page is shown, 2 while the clock page is shown. It picks the
     * floating-button action, enables the scheme paging menu, and routes a picked image.
     */
    var fragment_in_top = 1

    /**
     * The order matters: the first-run defaults must exist before image3 takes Uris of them, and
     * setToolbar must precede setFragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main2)
        // widget_1_5.png is used as the marker that defaults were written. If it is missing, for
        // example after the cache is cleared, first() recreates the default images and settings.
        // Either way the "first" flag ends up false, because first() writes false right after this
        // branch writes true.
        if(!File(externalCacheDir, "widget_1_5.png").exists()){
            val preferences = getSharedPreferences("first", 0)
            val edit = preferences.edit()
            edit.putBoolean("first", true)
            edit.commit()
            first(true, preferences) }
        else{
            val preferences = getSharedPreferences("first", 0)
            val edit = preferences.edit()
            edit.putBoolean("first", false)
            edit.commit()
        }
        val context: Context = this
        // The dialog is shown and dismissed within the same synchronous call, around the image3
        // setup.
        var pd = ProgressDialog(context)
        pd.setIcon(R.drawable.images_5)
        pd.setMessage("正在初始化中...")
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        pd.setCancelable(true)
        pd.isIndeterminate = true
        pd.show()
        image3= arrayOf(getUriImg(File(externalCacheDir, "widget_1_5.png")), getUriImg(File(externalCacheDir, "widget_1_4.png")), getUriImg(File(externalCacheDir, "widget_1_3.png")), getUriImg(File(externalCacheDir, "widget_1_2.png")), getUriImg(File(externalCacheDir, "widget_1_1.png")))
        pd.dismiss()
        // setToolbar assigns toolbar and navView, which setFragment dereferences. setFragment
        // assigns ef, which later callbacks need.
        setToolbar()
        setFragment()
        setFloatActionButton()
        // When the "ISAPPHTTP" flag is set, the login screen opens on every creation of this
        // activity.
        if(getSharedPreferences("ISAPPHTTP",0).getBoolean("ISAPPHTTP",false)){
            val intent = Intent(context, LoginActivity2::class.java)
            startActivity(intent)
        }

    }

    /**
     * Reapplies the stored battery scheme to the fragment on every resume, so the images match the
     * persisted choice after returning from other screens.
     */
    override fun onResumeFragments() {
        super.onResumeFragments()
        getfangan()
    }

    /**
     * One button, two actions: it commits the battery widget setup or the clock setup, depending
     * on fragment_in_top.
     */
    fun setFloatActionButton() {
        val fab = findViewById<FloatingActionButton>(R.id.fab)
        fab.setOnClickListener {
            if (fragment_in_top == 1) {
                button_ele_onclick()
            } else if (fragment_in_top == 2) {
                button_clock_onclick()
            }
        }
    }

    /**
     * Only the pending "_"-suffixed files are removed. The committed widget_1_N.png and
     * time2_clockimg.png files stay, so picks that were not confirmed with the floating button are
     * discarded.
     */
    override fun onDestroy() {
        super.onDestroy()
            if(File(externalCacheDir,"widget_1_1_.png").exists()){
            File(externalCacheDir,"widget_1_1_.png").delete()}
            if(File(externalCacheDir,"widget_1_2_.png").exists()){
            File(externalCacheDir,"widget_1_2_.png").delete()}
            if(File(externalCacheDir,"widget_1_3_.png").exists()){
            File(externalCacheDir,"widget_1_3_.png").delete()}
            if(File(externalCacheDir,"widget_1_4_.png").exists()){
            File(externalCacheDir,"widget_1_4_.png").delete()}
            if(File(externalCacheDir,"widget_1_5_.png").exists()){
            File(externalCacheDir,"widget_1_5_.png").delete()}
            if(File(externalCacheDir,"time2_clockimg_.png").exists()){
            File(externalCacheDir,"time2_clockimg_.png").delete()}

    }
    /**
     * Both fragments are added once with the tags "ONE" and "TWO", or kept as the system restored
     * them. The rest of this class finds them by those tags, so the tags must not change. The
     * fragment that was last shown, saved by save_nav_fragment_what, is restored; the default is 1.
     */
    fun setFragment(){
        val preferences1 = getSharedPreferences("MainActivity2_setFragment", 0)
        val what = preferences1.getInt("MainActivity2_setFragment_what", 1)
        val transition = fm.beginTransaction()
        clockFragment = fm.findFragmentByTag("TWO") ?: ClockFragment()
        electricityFragment = fm.findFragmentByTag("ONE") ?: ElectricityFragment()
        // This cast requires the fragment tagged "ONE" to be an ElectricityFragment.
        ef = electricityFragment as ElectricityFragment
        // The isAdded checks stop a restored fragment from being added a second time after
        // recreation.
        if (!clockFragment!!.isAdded) transition.add(R.id.activity_main2FrameLayout, clockFragment!!, "TWO")
        if (!electricityFragment!!.isAdded) transition.add(R.id.activity_main2FrameLayout, electricityFragment!!, "ONE")
        // A stored value other than 1 or 2 matches neither branch and leaves both fragments as the
        // transaction found them.
        when (what) {
            1 -> {
                titleSet("电量小部件", null)
                navView!!.setCheckedItem(R.id.navmenu1)
                transition.hide(clockFragment!!)
                transition.show(electricityFragment!!)
                fragment_in_top = 1
                set_dianliangsavefangan()
            }
            2 -> {
                titleSet("憨憨钟", null)
                navView!!.setCheckedItem(R.id.navmenu2)
                transition.hide(electricityFragment!!)
                transition.show(clockFragment!!)
                fragment_in_top = 2
            }
        }
        transition.commit()
    }
    /**
     * Persists the chosen page with commit(), which writes synchronously, so the next setFragment
     * restores it. It then swaps visibility in one transaction. The hide calls dereference the
     * other fragment with !!, so both fields must already be set, which setFragment ensures.
     */
    private fun save_nav_fragment_what(what: Int){
        val preferences = getSharedPreferences("MainActivity2_setFragment", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putInt("MainActivity2_setFragment_what", what)
        editor.commit()
        val transaction = fm.beginTransaction()
        // 按所选菜单项显示对应的Fragment
        if(what==1&&electricityFragment!=null){
            transaction.hide(clockFragment!!)
            transaction.show(electricityFragment!!)
        }
        else if(what==1&&electricityFragment==null){
            electricityFragment = ElectricityFragment()
            transaction.add(R.id.activity_main2FrameLayout, electricityFragment!!)
            transaction.hide(clockFragment!!)
            transaction.show(electricityFragment!!)
        }
        if(what==2&&clockFragment!=null) {
            transaction.hide(electricityFragment!!)
            transaction.show(clockFragment!!)
        }
        else if(what==2&&clockFragment==null){
            clockFragment = ClockFragment()
            transaction.add(R.id.activity_main2FrameLayout, clockFragment!!)
            transaction.hide(electricityFragment!!)
            transaction.show(clockFragment!!)
        }
        // The clock page clears the subtitle because the subtitle only ever shows the battery
        // scheme, written by set_dianliangsavefangan.
        when (what) {
            1 -> {
                fragment_in_top = 1
                titleSet("电量小部件", null)
                set_dianliangsavefangan()}
            2 -> {
                fragment_in_top = 2
                titleSet("憨憨钟", null)
                toolbar!!.subtitle = null}
        }
        transaction.commit()
    }

    /**
     * Wires the drawer, the toolbar and the navigation menu. The initial title comes from the
     * navmenu1 item's text, and setFragment may then override it.
     */
    fun setToolbar(){
        mDrawerLayout = findViewById(R.id.drawer_layout)
        toolbar = findViewById(R.id.toolbar2)
        navView = findViewById(R.id.navView)
        navView!!.setCheckedItem(R.id.navmenu1)
        val menu = navView!!.menu
        val findItem = menu.findItem(R.id.navmenu1)
        toolbar!!.setTitle(findItem.title)
        // Every selection closes the drawer and returns true, so the tapped item stays checked,
        // including items that only open dialogs or screens.
        navView!!.setNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navmenu1 -> {
                    save_nav_fragment_what(1)
                }
                R.id.navmenu2 -> {
                    save_nav_fragment_what(2)
                }
                R.id.navmenu3 -> {
                    // A two-step dialog: the positive button opens a second dialog that shows the
                    // R.layout.erweima view.
                    var dialog:AlertDialog = AlertDialog.Builder(this)
                        .setTitle("加入反馈QQ群").setMessage("加入反馈群及时为您解决问题，有助于本软件的bug分析，第一时间获取最新更新通知，感谢您对Hanser小部件的支持。").setPositiveButton("加入", { _, _ ->
                            var dialog2 = AlertDialog.Builder(this).setTitle("群二维码").setView(R.layout.erweima).setPositiveButton("确定", { _, _ -> }).create()
                            dialog2.show()
                            }).setNegativeButton("取消",null).create()
                    dialog.show()
                }
                // Reopens SplashActivity with the extra "return1" set to 1.
                R.id.navmenu4-> {
                         var intent:Intent= Intent(this,SplashActivity::class.java)
                         intent.putExtra("return1",1)
                    startActivity(intent)
                }
                R.id.navmenu5 -> {
                    startActivity(Intent(this, guanyv::class.java))
                }
                R.id.navmenu6 -> {
                    DialogShow("使用注意事项", """【长按小部件进行缩放，为增加扩展性，初始大小设置较小，可自行调整。】

为避免bug，请保证桌面上只存在一个同类型小部件。如电量小部件和钟小部件均不多于一个，不同类型小部件可以同时放置。

有时小部件会出现与系统信息不匹配的问题，点击小部件即可手动校准。

软件缓存目录：sd卡/Android/data/com.evreren.widget.jianguo/cache/

如果发现图片不显示等问题，请检查是否按照使用教程给予软件电池或自启权限（各厂商设置方法不同）

【以及软件缓存被清理问题：如果你清理了手机垃圾，其中包括本软件缓存，会导致小部件图片不显示或不可用。清理完后重新打开软件，并去对应小部件重新设置即可。】

【在桌面缩放手势即可调出小部件，如果你是vivo手机，可能会在平行世界桌面，平行世界中不可放置安卓小部件，只能放置原子组件，请在安卓桌面使用本软件。】

如果您发现了其他bug，欢迎加群反馈或联系我。""")
                }
                R.id.sign_http ->{
                    // Only a null token is filtered out. The default "" still sends a request with
                    // an empty token cookie.
                    val token = getSharedPreferences("signHttp", Context.MODE_PRIVATE).getString("token", "")
                    if (token != null) {
                        // OkHttp runs these callbacks off the main thread, so each Toast, dialog
                        // and startActivity below goes through runOnUiThread.
                        nonSyncGet("https://2550505.com/sign",token,object : Callback {
                            override fun onFailure(call: Call, e: IOException) {
                                Log.e("signac", e.toString())
                                runOnUiThread {
                                    Toast.makeText(this@MainActivity2,"请求错误",Toast.LENGTH_LONG).show()
                                }
                            }

                            override fun onResponse(call: Call, response: Response) {
                                // The body is read once into a string. OkHttp response bodies can
                                // only be consumed once, so every check below uses this copy.
                                val string = response.body()?.string()
                                if (string != null) {
                                    Log.d("signac", string)
                                }
                                if (string != null) {
                                    // The reply is classified by substring, and the success text
                                    // is tested first. Only on success is the body parsed as JSON,
                                    // for its "exp" field.
                                    if(string.contains("签到成功")){
                                        runOnUiThread {
                                            Toast.makeText(this@MainActivity2, "签到成功", Toast.LENGTH_SHORT).show()
                                            AlertDialog.Builder(this@MainActivity2).setIcon(R.drawable.app_icon).setTitle("签到成功").
                                            setMessage("获得"+JSON.parseObject(string).getString("exp")+"经验").setPositiveButton("确定",null).create().show()
                                        }
                                    }else if(string.contains("已签到")){
                                        runOnUiThread {
                                            Toast.makeText(this@MainActivity2, "已经签到过了", Toast.LENGTH_SHORT).show()
                                        }
                                    }else if(string.contains("用户未登陆或登陆已过期")){
                                        // A not-logged-in reply empties the whole "signHttp" file,
                                        // which drops the token, and opens SignHttpActivity to
                                        // sign in again.
                                        runOnUiThread {
                                            Toast.makeText(this@MainActivity2, "当前未登录", Toast.LENGTH_SHORT).show()
                                            sharePreferencesClear(this@MainActivity2,"signHttp")
                                            startActivity(Intent(this@MainActivity2,SignHttpActivity::class.java))
                                        }
                                    }
                                }
                            }

                        })
                    }
                }
                R.id.app_http ->{
                    startActivity(Intent(this, LoginActivity2::class.java))
                }
                R.id.app_http_info ->{
                    val token = getSharedPreferences("signHttp", Context.MODE_PRIVATE).getString("token", "")
                    if (token != null) {
                        // Same request flow as the sign-in item, sent to the user info endpoint
                        // with the same token cookie.
                        nonSyncGet("https://2550505.com/user/info",token,object : Callback {
                            override fun onFailure(call: Call, e: IOException) {
                                Log.e("signac", e.toString())
                                runOnUiThread {
                                    Toast.makeText(this@MainActivity2,"请求错误",Toast.LENGTH_LONG).show()
                                }
                            }

                            override fun onResponse(call: Call, response: Response) {
                                val string = response.body()?.string()
                                if (string != null) {
                                    Log.d("signac", string)
                                }
                                if (string != null) {
                                    // Any body containing "info" is parsed. The nested "info"
                                    // object supplies nickname and uid, and a missing object makes
                                    // getJSONObject return null, so the next line throws.
                                    if(string.contains("info")){
                                        runOnUiThread {
                                            val userInfo = JSON.parseObject(string).getJSONObject("info")
                                            val name = userInfo.getString("nickname")
                                            val uid = userInfo.getString("uid")
                                            AlertDialog.Builder(this@MainActivity2)
                                                .setIcon(R.drawable.app_icon).setTitle("用户信息").setMessage(
                                                """
                                                        用户名:$name
                                                        UID:$uid
                                                    """.trimIndent()
                                                ).setPositiveButton("确定",null).
                                            setNegativeButton("退出账号"){dialog, which ->
                                                sharePreferencesClear(this@MainActivity2,"signHttp")
                                                dialog.dismiss()
                                            }.create().show()
                                        }
                                    }else if(string.contains("用户未登陆或登陆已过期")){
                                        runOnUiThread {
                                            Toast.makeText(this@MainActivity2, "当前未登录", Toast.LENGTH_SHORT).show()
                                            sharePreferencesClear(this@MainActivity2,"signHttp")
                                            startActivity(Intent(this@MainActivity2,SignHttpActivity::class.java))
                                        }
                                    }
                                }
                            }

                        })
                    }
                }
            }
            mDrawerLayout!!.closeDrawers()
            true
        }
        // The navigation icon and android.R.id.home both open the drawer from the start edge.
        setSupportActionBar(toolbar)
        toolbar!!.setNavigationOnClickListener { mDrawerLayout!!.openDrawer(GravityCompat.START) }
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeAsUpIndicator(R.mipmap.ic_menu)
    }
    /**
     * Copies the stored scheme (default 1) into ef.fangan, which the paging items in
     * onOptionsItemSelected read. It returns true so the toolbar menu is shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.toolbar, menu)
        val preferences2 = getSharedPreferences("MainActivity2_ef_dianliang_save", 0)
        val i = preferences2.getInt("MainActivity2_ef_dianliang_save", 1)
        ef!!.fangan = i
        return true
    }



    /**
     * "last" and "next" step the scheme through 1, 2 and 3 (custom) and stop at the ends. They
     * only act while the battery page is on top. Each step saves the new value synchronously,
     * updates the subtitle and reloads the fragment images. For example, at 2, "next" saves 3,
     * shows the custom subtitle and calls changeThird.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> mDrawerLayout!!.openDrawer(GravityCompat.START)
            R.id.last -> run {
                // Already at the first scheme, "last" rewrites 1 and refreshes the subtitle
                // without reloading images.
                if (ef!!.fangan == 1&& fragment_in_top == 1) {
                    ef!!.fangan = 1
                    titleSet(null,"当前方案：1")
                    val preferences2 = getSharedPreferences("MainActivity2_ef_dianliang_save", 0)
                    val edit = preferences2.edit()
                    edit.putInt("MainActivity2_ef_dianliang_save", 1)
                    edit.commit()
                }
                else if (ef!!.fangan == 2&& fragment_in_top == 1) {
                    ef!!.fangan = 1
                    titleSet(null,"当前方案：1")
                    val preferences2 = getSharedPreferences("MainActivity2_ef_dianliang_save", 0)
                    val edit = preferences2.edit()
                    edit.putInt("MainActivity2_ef_dianliang_save", 1)
                    edit.commit()
                    changeFirst()
                } else if (ef!!.fangan == 3&& fragment_in_top == 1) {
                    ef!!.fangan = 2
                    titleSet(null,"当前方案：2")
                    val preferences2 = getSharedPreferences("MainActivity2_ef_dianliang_save", 0)
                    val edit = preferences2.edit()
                    edit.putInt("MainActivity2_ef_dianliang_save", 2)
                    edit.commit()
                    changeSecond()
                }
            }
            R.id.next -> run {
                if (ef!!.fangan == 1&& fragment_in_top == 1) {
                    ef!!.fangan = 2
                    titleSet(null,"当前方案：2")
                    val preferences2 = getSharedPreferences("MainActivity2_ef_dianliang_save", 0)
                    val edit = preferences2.edit()
                    edit.putInt("MainActivity2_ef_dianliang_save", 2)
                    edit.commit()
                    changeSecond()
                } else if (ef!!.fangan == 2&& fragment_in_top == 1) {
                    ef!!.fangan = 3
                    titleSet(null,"当前方案：自定义")
                    val preferences2 = getSharedPreferences("MainActivity2_ef_dianliang_save", 0)
                    val edit = preferences2.edit()
                    edit.putInt("MainActivity2_ef_dianliang_save", 3)
                    edit.commit()
                    GlideCacheUtil().clearImageAllCache(this)
                    changeThird()

                }
                else if(ef!!.fangan==3&& fragment_in_top==1){
                    ef!!.fangan = 3
                    titleSet(null,"当前方案：自定义")
                    val preferences2 = getSharedPreferences("MainActivity2_ef_dianliang_save", 0)
                    val edit = preferences2.edit()
                    edit.putInt("MainActivity2_ef_dianliang_save", 3)
                    edit.commit()
                }
            }
            R.id.setting_e -> {
                startActivity(Intent(this, E_Setting::class.java))
            }
        }
        // super runs even for the items handled above. Its return value becomes this method's
        // result.
        return super.onOptionsItemSelected(item)
    }
    /**
     * Handles the image chosen through pickFile. The picked Uri is routed to whichever page is on
     * top. A cancelled pick, another request code, or a null Uri does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)
        if (requestCode == PICK_FILE && resultCode == RESULT_OK) {
            // The Uri of the selected file
            resultData?.let { data ->
                val uri: Uri? = data.data
                // Battery page: the picked image is shown in the slot the fragment reports in
                // use_images and saved as that slot's pending file.
                if (uri != null&&fragment_in_top == 1) {
                    try {
                        val parcelFileDescriptor =
                            contentResolver.openFileDescriptor(uri, "r")
                        val openImageFileDescriptor = parcelFileDescriptor!!.fileDescriptor
                        val bitmap =
                            BitmapFactory.decodeFileDescriptor(openImageFileDescriptor)// got the bitmap here
                        parcelFileDescriptor.close()
                        val baos = ByteArrayOutputStream()
                        // Re-encodes the image to PNG bytes, so that Glide and bytes2Bitmap in
                        // setFragmentImage both work from one in-memory copy. If the file cannot
                        // be decoded, bitmap is null, this line throws, and the catch below shows
                        // the error.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
                        val datas: ByteArray = baos.toByteArray()
                        val fragment = fm.findFragmentByTag("ONE") as ElectricityFragment
                        if(!ISTOUMING){
                        setFragmentImage(fragment,datas, fragment.use_images)}
                        else{
                            setFragmentImageNOYUANJIAO(fragment,datas, fragment.use_images)
                        }
                    }catch (e:Exception){
                        Toast.makeText(this,"选择错误"+e,Toast.LENGTH_LONG).show()
                    }
                }
                else if(uri!=null&&fragment_in_top == 2){
                   try{ val parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r")
                    val openImageFileDescriptor = parcelFileDescriptor!!.fileDescriptor
                    val bitmap = BitmapFactory.decodeFileDescriptor(openImageFileDescriptor)// got the bitmap here
                    parcelFileDescriptor.close()
                        if(!ISTOUMING2){
                            val dst = toRoundCornerImage(bitmap,60)
                            val baos = ByteArrayOutputStream()
                            dst.compress(Bitmap.CompressFormat.PNG, 100, baos)
                            val datas: ByteArray = baos.toByteArray()
                            val clockFragment = fm.findFragmentByTag("TWO") as ClockFragment
                            saveBitmap(dst,"time2_clockimg_.png")
                            Glide.with(this).load(datas).into(clockFragment.time_img!!)
                            clockFragment.bb_time_image = dst}
                        else{
                            val baos = ByteArrayOutputStream()
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
                            val datas: ByteArray = baos.toByteArray()
                            val clockFragment = fm.findFragmentByTag("TWO") as ClockFragment
                            saveBitmap(bitmap,"time2_clockimg_.png")
                            Glide.with(this).load(datas).into(clockFragment.time_img!!)
                            clockFragment.bb_time_image = bitmap
                        }
                        Toast.makeText(this,"选择成功",Toast.LENGTH_SHORT).show()
                    }catch (e:Exception){
                        Toast.makeText(this,"选择错误"+e,Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }





    /**
     * A null argument leaves that part of the toolbar unchanged, so callers pass null to change
     * only the title or only the subtitle.
     */
    private fun titleSet(title:String?,subtitle:String?){
        if (title != null) {
            toolbar!!.title = title
        }
        if (subtitle != null) {
            toolbar!!.subtitle = subtitle
        }

    }

    /**
     * Sets the subtitle from the stored scheme (default 1), but only while the battery page is on
     * top. A stored value outside 1–3 leaves the subtitle as it was.
     */
    private fun set_dianliangsavefangan(){
        val preferences2 = getSharedPreferences("MainActivity2_ef_dianliang_save", 0)
        val i = preferences2.getInt("MainActivity2_ef_dianliang_save", 1)
        if (i == 1&& fragment_in_top == 1) {
            titleSet(null,"当前方案：1")
        } else if (i == 2&& fragment_in_top == 1) {
            titleSet(null,"当前方案：2")
        } else if (i == 3&& fragment_in_top == 1) {
            titleSet(null,"当前方案：自定义")

        }
    }
    companion object {
        // 选择图片的请求码
        private const val PICK_FILE = 1

        /**
         * 把Drawable绘制成同尺寸的Bitmap
         */
        fun drawableToBitmap(drawable: Drawable): Bitmap {
            // Draws at the drawable's intrinsic size. Only a fully opaque drawable gets RGB_565,
            // which has no alpha channel, while anything with transparency gets ARGB_8888.
            val bitmap = Bitmap.createBitmap(
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight, if (drawable.opacity != PixelFormat.OPAQUE)
                Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            drawable.draw(canvas)
            return bitmap
        }
        /**
         * Returns a new ARGB_8888 bitmap of the same size in which the four corners, with a radius
         * of pixels, are transparent. Every caller passes 60. A null bitmap throws at the !!.
         */
        fun toRoundCornerImage(bitmap: Bitmap?, pixels: Int): Bitmap {
            var bitmap = bitmap!!
            // 得到原图的宽度和高度
            val width = bitmap.width
            val height = bitmap.height
            // 创建一个带图层的bitmap
            val output = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888)
            // 在新图层上绘制
            val canvas = Canvas(output)
            val color = -0xbdbdbe
            // 去锯齿
            val paint = Paint()
            paint.isAntiAlias = true
            // 得到的Bitmap的大小
            val rect = Rect(0, 0, width, height)
            val rectF = RectF(rect)
            // 值越大角度越明显
            val roundPx = pixels.toFloat()
            // 先清成全透明
            canvas.drawARGB(0, 0, 0, 0)
            paint.color = color
            // 得到一个圆角的矩形
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint)
            // SRC_IN keeps source pixels only where the rounded rectangle was already drawn. The
            // source bitmap is therefore clipped to that shape, and the cleared corners stay
            // transparent.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            // 把原来的Bitmap画到现在的bitmap
            canvas.drawBitmap(bitmap, rect, rect, paint)
            return output
        }
    }


    /**
     * Opens the system document picker limited to openable images. The result arrives in
     * onActivityResult under PICK_FILE.
     */
    fun pickFile() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "image/*"
        }
        startActivityForResult(intent, PICK_FILE)
    }


    /**
     * Slot i (1–5) picks the fragment target a1–a5 and the pending file widget_1_i_.png, saved
     * with rounded corners. Any other i does nothing. The bytes must be non-empty, because
     * bytes2Bitmap returns null for an empty array and toRoundCornerImage then throws.
     */
    private fun setFragmentImage(ef:ElectricityFragment,datas:ByteArray, i:Int){
        when(i){
            1->{
                Glide.with(this).load(datas).into(ef.a1!!)
                saveBitmap(toRoundCornerImage(bytes2Bitmap(datas),60),"widget_1_1_.png")
            }
            2->{
                Glide.with(this).load(datas).into(ef.a2!!)
                saveBitmap(toRoundCornerImage(bytes2Bitmap(datas),60),"widget_1_2_.png")
            }
            3->{
                Glide.with(this).load(datas).into(ef.a3!!)
                saveBitmap(toRoundCornerImage(bytes2Bitmap(datas),60),"widget_1_3_.png")
            }
            4->{
                Glide.with(this).load(datas).into(ef.a4!!)
                saveBitmap(toRoundCornerImage(bytes2Bitmap(datas),60),"widget_1_4_.png")
            }
            5->{
                Glide.with(this).load(datas).into(ef.a5!!)
                saveBitmap(toRoundCornerImage(bytes2Bitmap(datas),60),"widget_1_5_.png")
            }
        }
    }


    // 与setFragmentImage相同，但保存时不做圆角处理
    private fun setFragmentImageNOYUANJIAO(ef:ElectricityFragment,datas:ByteArray, i:Int){
        when(i){
            1->{
                Glide.with(this).load(datas).into(ef.a1!!)
                saveBitmap(bytes2Bitmap(datas),"widget_1_1_.png")
            }
            2->{
                Glide.with(this).load(datas).into(ef.a2!!)
                saveBitmap(bytes2Bitmap(datas),"widget_1_2_.png")
            }
            3->{
                Glide.with(this).load(datas).into(ef.a3!!)
                saveBitmap(bytes2Bitmap(datas),"widget_1_3_.png")
            }
            4->{
                Glide.with(this).load(datas).into(ef.a4!!)
                saveBitmap(bytes2Bitmap(datas),"widget_1_4_.png")
            }
            5->{
                Glide.with(this).load(datas).into(ef.a5!!)
                saveBitmap(bytes2Bitmap(datas),"widget_1_5_.png")
            }
        }
    }
    /**
     * Reapplies the stored scheme the same way changeFirst and changeSecond do, but fills a local
     * list instead of al. For scheme 3 it only shows the slot buttons and does not reload the
     * custom images.
     */
    private fun getfangan() {
        val preferences2 = getSharedPreferences("MainActivity2_ef_dianliang_save", 0)
        val i = preferences2.getInt("MainActivity2_ef_dianliang_save", 1)
        var imageResIds = ArrayList<Int>()
        when (i) {
            1 -> {
                ef!!.hideAllButton()
                imageResIds.clear()
                imageResIds.add(R.drawable.images_5)
                imageResIds.add(R.drawable.images_4)
                imageResIds.add(R.drawable.images_3)
                imageResIds.add(R.drawable.images_2)
                imageResIds.add(R.drawable.images_1)
                ef!!.setAllImage(imageResIds)
            }
            2 -> {
                ef!!.hideAllButton()
                imageResIds.clear()
                imageResIds.add(R.drawable.images2_chun)
                imageResIds.add(R.drawable.images2_xia)
                imageResIds.add(R.drawable.images2_qiu)
                imageResIds.add(R.drawable.images2_dong)
                imageResIds.add(R.drawable.images2_5)
                ef!!.setAllImage(imageResIds)
            }
            3 -> {
                ef!!.showAllButton()
                imageResIds.clear()

            }

        }
    }
    //根据Bitmap对象在外部缓存目录创建图片文件
    fun saveBitmap(bitmap: Bitmap?,strFileName:String?) {
        // Replaces the named file in the external cache with a PNG of the bitmap (PNG is lossless,
        // so the quality value 100 has no effect). The bitmap must be non-null. Only IOExceptions
        // are caught and printed, so a failed create or write leaves the file missing or partial
        // without telling the caller.
        val file = File(externalCacheDir, strFileName)
        if (file.exists()) {//如果已经存在则删除文件
            file.delete()
        }
        try {
            file.createNewFile()//重新创建文件
        } catch (e: IOException) {
        }
            try{
            val out = FileOutputStream(file)
            bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
            out.close()
        } catch (e: IOException) {
                e.printStackTrace()
            }

    }
    /**
     * An empty array gives null without calling the decoder. Undecodable bytes also come back as
     * null from decodeByteArray.
     */
    fun bytes2Bitmap(b: ByteArray): Bitmap? {
        return if (b.isNotEmpty()) {
            BitmapFactory.decodeByteArray(b, 0, b.size)
        } else {
            null
        }
    }
    /**
     * From Android N (API 24) on, the Uri comes from FileProvider, and the authority string must
     * match the provider declared for the app. Older versions get a plain file Uri. f must be
     * non-null on N and later.
     */
    fun getUriImg(f:File?): Uri{
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //适配7.0及以上
                    // 参数分别为上下文、灵活的字符串、分享的文件
                    FileProvider.getUriForFile(this,
                            "com.evreren.widget.jianguo.fileprovider", f!!) }
                else {
                    //适配7.0以下
                    Uri.fromFile(f)
                }

    }
    /**
     * Writes only the default files that are missing, so existing custom images are kept.
     * bitmap[0] to bitmap[4] become widget_1_1 to widget_1_5, and bitmap[5] becomes
     * time2_clockimg.png. The array therefore needs at least six entries, and all are rounded with
     * a radius of 60.
     */
    fun initImg3(bitmap: Array<Bitmap>){
        if(!File(externalCacheDir, "widget_1_1.png").exists()){saveBitmap(bitmap= toRoundCornerImage(bitmap[0],60), strFileName = "widget_1_1.png")}
        if(!File(externalCacheDir, "widget_1_2.png").exists()){saveBitmap(bitmap= toRoundCornerImage(bitmap[1],60), strFileName = "widget_1_2.png")}
        if(!File(externalCacheDir, "widget_1_3.png").exists()){saveBitmap(bitmap= toRoundCornerImage(bitmap[2],60), strFileName = "widget_1_3.png")}
        if(!File(externalCacheDir, "widget_1_4.png").exists()){saveBitmap(bitmap= toRoundCornerImage(bitmap[3],60), strFileName = "widget_1_4.png")}
        if(!File(externalCacheDir, "widget_1_5.png").exists()){saveBitmap(bitmap= toRoundCornerImage(bitmap[4],60), strFileName = "widget_1_5.png")}
        if(!File(externalCacheDir, "time2_clockimg.png").exists()){saveBitmap(bitmap= toRoundCornerImage(bitmap[5],60), strFileName = "time2_clockimg.png")}
    }

    /**
     * Decodes the image at the Uri, subsampled so it is not much larger than the screen. Bounds
     * are read first with inJustDecodeBounds. On any exception the stack trace is printed and null
     * is returned, and both streams are closed in every case.
     */
    fun ImageSizeCompress(uri: Uri?): Bitmap? {
            var bitmap: Bitmap? = null
            var input: InputStream? = null
            var input2: InputStream? = null
            try {
                input = contentResolver.openInputStream(uri!!)
                val onlyBoundsOptions = BitmapFactory.Options()
                onlyBoundsOptions.inJustDecodeBounds = true
                BitmapFactory.decodeStream(input, null, onlyBoundsOptions)
                val originalWidth: Int = onlyBoundsOptions.outWidth
                val originalHeight: Int = onlyBoundsOptions.outHeight
                val displayMetrics = resources.displayMetrics
                val realScreenHeight = displayMetrics.heightPixels
                val realScreenWidth = displayMetrics.widthPixels
                val heightScale = originalHeight.toFloat() / realScreenHeight.toFloat()
                val widthScale = originalWidth.toFloat() / realScreenWidth.toFloat()
                // 按屏幕尺寸算出采样率，缩小超出屏幕的图片
                val bigScale = max(ceil(heightScale.toDouble()).toInt(),ceil(widthScale.toDouble()).toInt())
                // Example: a 3000×4000 image on a 1080×2340 screen gives ceil(2.78)=3 and
                // ceil(1.71)=2, so bigScale is 3. An image that already fits keeps the default
                // sample size.
                if (bigScale>1){
                    onlyBoundsOptions.inSampleSize = bigScale
                }
                onlyBoundsOptions.inJustDecodeBounds = false
                // A second stream is opened because the bounds-only decode has already consumed
                // the first one.
                input2 = contentResolver.openInputStream(uri)
                bitmap = BitmapFactory.decodeStream(input2, null, onlyBoundsOptions)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    input?.close()
                    input2?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            return bitmap
        }
    /**
     * Called from onCreate only when widget_1_5.png is missing. It clears the "first" flag, writes
     * the six default images (all taken from evreren_head), then writes the default settings file.
     */
    private fun first(first: Boolean, preferences: SharedPreferences) {
        if (first) {
            val progressDialog = ProgressDialog(this)
            progressDialog.setIcon(R.drawable.images_5)
            progressDialog.setMessage("正在初始化中...")
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog.setCancelable(true)
            progressDialog.isIndeterminate = true
            progressDialog.show()
            val edit = preferences.edit()
            edit.putBoolean("first", false)
            edit.commit()
            val bitmap1 = (getDrawable(R.mipmap.evreren_head) as BitmapDrawable).bitmap
            val bitmap2 = (getDrawable(R.mipmap.evreren_head) as BitmapDrawable).bitmap
            val bitmap3 = (getDrawable(R.mipmap.evreren_head) as BitmapDrawable).bitmap
            val bitmap4 = (getDrawable(R.mipmap.evreren_head) as BitmapDrawable).bitmap
            val bitmap5 = (getDrawable(R.mipmap.evreren_head) as BitmapDrawable).bitmap
            val bitmap6 = (getDrawable(R.mipmap.evreren_head) as BitmapDrawable).bitmap
            initImg3(arrayOf(bitmap1,bitmap2,bitmap3,bitmap4,bitmap5,bitmap6))
            initEleSet()
            progressDialog.dismiss()
        }
    }

    /**
     * Maps the battery level to an image index 0–4 in bands of 20 with integer division. Example:
     * level 57 and scale 100 give 56*100/100/20 = 2, and level 100 gives 99/20 = 4. level and
     * scale must already be loaded from "EEE", which button_ele_onclick does.
     */
    fun getIndex():Int{
        return ((level - 1) * 100 / scale / 20)

    }
    /**
     * Commits the clock image: bb_time_image is written to the live time2_clockimg.png, and the
     * pending copy is deleted. ClockService is then stopped and started again, so a new instance
     * starts after the save.
     */
    fun button_clock_onclick(){
        val clockFragment =(fm.findFragmentByTag("TWO") as ClockFragment)
        saveBitmap(clockFragment.bb_time_image,"time2_clockimg.png")
        if(File(externalCacheDir,"time2_clockimg_.png").exists()){
        File(externalCacheDir,"time2_clockimg_.png").delete()}
        clockFragment.save_clock()
        val context: Context = this
        Toast.makeText(context,"保存成功",Toast.LENGTH_SHORT).show()
        val intent = Intent(context, ClockService::class.java)
        stopService(intent)
        startService(intent)
    }
    /**
     * Applies the stored scheme to the placed widget and offers an undo. The "SETTINGIMGWIDGET"
     * value is what the undo restores. Any exception in this method, including ones thrown inside
     * this call, is caught and shown in a dialog.
     */
    fun button_ele_onclick(){
        try {
            val preferences2 = getSharedPreferences("MainActivity2_ef_dianliang_save", 0)
            val fangan = preferences2.getInt("MainActivity2_ef_dianliang_save",1)
            val preferences = getSharedPreferences("EEE", Context.MODE_PRIVATE)
            level = preferences.getInt("level", 0)
            scale = preferences.getInt("scale", 0)
            WIDGETON = getSharedPreferences("WIDGETON", Context.MODE_PRIVATE)
            isadd = WIDGETON!!.getBoolean("WIDGETON", false)
            val preferences3 = getSharedPreferences("SETTINGIMG", Context.MODE_PRIVATE)
            // The previous value is read into chexiao before the new scheme is written, so the
            // undo can restore it.
            chexiao = preferences3.getInt("SETTINGIMGWIDGET", 1)
            val edit = preferences3.edit()
            edit.putInt("SETTINGIMGWIDGET", fangan)
            edit.commit()
            // Schemes 1 and 2 set a drawable resource on the widget image. Scheme 3 first commits
            // the custom files and then sets a decoded bitmap. Without a placed widget, only the
            // preference write and the file commit happen.
            when (fangan) {
                1 -> {
                    if(isadd){
                        val awm = AppWidgetManager.getInstance(this)
                        val cn = ComponentName(this, ElectricityWidgetProvider::class.java)
                        val rv = RemoteViews(packageName, R.layout.electricity_widget2)
                        rv.setImageViewResource(R.id.EWImageView1, image[getIndex()])
                        rv.setTextViewText(R.id.EWTextView1, "当前电量：" + level)
                        awm.updateAppWidget(cn, rv)
                    }
                }
                2->{
                    if(isadd) {
                        val awm = AppWidgetManager.getInstance(this)
                        val cn = ComponentName(this, ElectricityWidgetProvider::class.java)
                        val rv = RemoteViews(packageName, R.layout.electricity_widget2)
                        rv.setImageViewResource(R.id.EWImageView1, image2[getIndex()])
                        rv.setTextViewText(R.id.EWTextView1, "当前电量：" + level)
                        awm.updateAppWidget(cn, rv)
                    }
                }
                // The dialog is shown and dismissed on the main thread around the file work, which
                // also runs in this call.
                3->{
                    val savingDialog = ProgressDialog(this)
                    savingDialog.setTitle("正在保存自定义配置中")
                    savingDialog.setIcon(R.drawable.images_5)
                    savingDialog.setMessage("请稍等...")
                    savingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                    savingDialog.setCancelable(true)
                    savingDialog.isIndeterminate = true
                    savingDialog.show()
                    val file1 = File(externalCacheDir,"widget_1_1.png")
                    // Each pending widget_1_N_.png replaces widget_1_N.png: the old file is
                    // deleted, then the pending one is renamed. A slot with no pending file keeps
                    // its committed image.
                    if(File(externalCacheDir,"widget_1_1_.png").exists()){
                    if(file1.exists()){
                        file1.delete()}
                    File(externalCacheDir,"widget_1_1_.png").renameTo(File(externalCacheDir, "widget_1_1.png"))
                    }
                    val file2 = File(externalCacheDir,"widget_1_2.png")
                    if(File(externalCacheDir,"widget_1_2_.png").exists()){
                    if(file2.exists()){
                        file2.delete()}
                    File(externalCacheDir,"widget_1_2_.png").renameTo(File(externalCacheDir, "widget_1_2.png"))
                    }
                    val file3 = File(externalCacheDir,"widget_1_3.png")
                    if(File(externalCacheDir,"widget_1_3_.png").exists()){
                    if(file3.exists()){
                        file3.delete()}
                    File(externalCacheDir,"widget_1_3_.png").renameTo(File(externalCacheDir, "widget_1_3.png"))
                    }
                    val file4 = File(externalCacheDir,"widget_1_4.png")
                    if(File(externalCacheDir,"widget_1_4_.png").exists()){
                    if(file4.exists()){
                        file4.delete()}
                    File(externalCacheDir,"widget_1_4_.png").renameTo(File(externalCacheDir, "widget_1_4.png"))
                    }
                    val file5 = File(externalCacheDir,"widget_1_5.png")
                    if(File(externalCacheDir,"widget_1_5_.png").exists()){
                    if(file5.exists()){
                        file5.delete()}
                    File(externalCacheDir,"widget_1_5_.png").renameTo(File(externalCacheDir, "widget_1_5.png"))
                    }
                        // The Uris are rebuilt in the same reversed order as in onCreate, so
                        // getIndex() keeps selecting the same band.
                        image3[0] = getUriImg(File(externalCacheDir,"widget_1_5.png"))
                        image3[1] = getUriImg(File(externalCacheDir,"widget_1_4.png"))
                        image3[2] = getUriImg(File(externalCacheDir,"widget_1_3.png"))
                        image3[3] = getUriImg(File(externalCacheDir,"widget_1_2.png"))
                        image3[4] = getUriImg(File(externalCacheDir,"widget_1_1.png"))
                    savingDialog.dismiss()
                    if(isadd) {
                        val appWidgetManager = AppWidgetManager.getInstance(this)
                        val appWidgetName = ComponentName(this, ElectricityWidgetProvider::class.java)
                        val views = RemoteViews(packageName, R.layout.electricity_widget2)
                            views.setTextViewText(R.id.EWTextView1, "当前电量：" + level)
                            // The committed file is decoded at roughly screen size and set as a
                            // bitmap in the RemoteViews, using the Uri that getIndex picks from
                            // image3.
                            views.setImageViewBitmap(R.id.EWImageView1, ImageSizeCompress(image3[getIndex()]))
                        appWidgetManager.updateAppWidget(appWidgetName, views)
                    }
                }
            }

            // The undo action writes chexiao back and redraws the widget for that scheme, using
            // level, scale and isadd as they are when undo is tapped. For scheme 3 it reads image3
            // as it stands, which already holds the Uris of the files committed just before.
            Snackbar.make(findViewById<CoordinatorLayout>(R.id.activitymain2CoordinatorLayout1), "设置成功", Snackbar.LENGTH_LONG)
                    .setAction("撤销") {
                        val preferences4 = getSharedPreferences("SETTINGIMG", Context.MODE_PRIVATE)
                        val edit = preferences4.edit()
                        edit.putInt("SETTINGIMGWIDGET", chexiao)
                        edit.commit()
                        when (chexiao) {
                            1 -> if (isadd) {
                                val awm = AppWidgetManager.getInstance(this)
                                val cn = ComponentName(this, ElectricityWidgetProvider::class.java)
                                val rv = RemoteViews(packageName, R.layout.electricity_widget2)
                                rv.setImageViewResource(R.id.EWImageView1, image[getIndex()])
                                rv.setTextViewText(R.id.EWTextView1, "当前电量：" + level)
                                awm.updateAppWidget(cn, rv)
                            }
                            2 -> if (isadd) {
                                val awm = AppWidgetManager.getInstance(this)
                                val cn = ComponentName(this, ElectricityWidgetProvider::class.java)
                                val rv = RemoteViews(packageName, R.layout.electricity_widget2)
                                rv.setImageViewResource(R.id.EWImageView1, image2[getIndex()])
                                rv.setTextViewText(R.id.EWTextView1, "当前电量：" + level)
                                awm.updateAppWidget(cn, rv)
                            }
                            3 -> if (isadd) {
                                val appWidgetManager = AppWidgetManager.getInstance(this)
                                val appWidgetName = ComponentName(this, ElectricityWidgetProvider::class.java)
                                val views = RemoteViews(packageName, R.layout.electricity_widget2)
                                    views.setImageViewBitmap(R.id.EWImageView1, ImageSizeCompress(image3[getIndex()]))
                                    views.setTextViewText(R.id.EWTextView1, "当前电量：" + level)
                                appWidgetManager.updateAppWidget(appWidgetName, views)
                            }
                        }
                        Toast.makeText(this, "撤销成功", Toast.LENGTH_SHORT).show()
                    }
                    .setActionTextColor((Color.parseColor("#D81B60")))
                    .show()
        } catch (e: Exception) {
            // The error dialog lists the exception, the current WIDGETON flag, and the level and
            // scale values, in that order.
            val widgeton = getSharedPreferences("WIDGETON", Context.MODE_PRIVATE).getBoolean("WIDGETON",false)
            var dialog: AlertDialog = AlertDialog.Builder(this)
                    .setTitle("捕获错误").setMessage(
                        """
    $e
    $widgeton
    $level
    $scale
    """.trimIndent()
                    ).setPositiveButton("确定") { _, _ -> }.setNegativeButton("取消", null).create()
            dialog.show()
        }
    }

    /**
     * Overwrites the named file in the external cache with the string's bytes, UTF-8 by Kotlin's
     * default. Errors are only printed, and the stream is closed in every case.
     */
    fun writer_set(input:String,filepath:String?): Unit {
        var writesmg:File = File(externalCacheDir,filepath)
        var fos:FileOutputStream?=null
        try{
        fos = FileOutputStream(writesmg)
            fos.write(input.toByteArray())
        }catch (e:Exception){
                e.printStackTrace()
        }finally {
            try{fos?.close()
            }catch (e: IOException){
                e.printStackTrace()
            }
        }
    }
    /**
     * Writes the default settings record: nine ‰-separated fields, the seventh of which is the
     * current music stream volume.
     */
    fun initEleSet(){
        val audioManager = getSystemService(AUDIO_SERVICE)as AudioManager
        val volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        writer_set("18‰当前电量：‰‰0‰0‰0‰$volume‰100‰100","ele_setting.txt")
    }
    /**
     * Shows a simple message dialog whose single button only dismisses it.
     */
    fun DialogShow(title:String,text:String){
        var dialog: AlertDialog = AlertDialog.Builder(this)
            .setTitle(title).setMessage(text).setPositiveButton("确定") { _, _ -> }.create()
        dialog.show()
    }
    //http
    fun nonSyncGet(url:String?,token:String,responseCallback:Callback?) {
        // A new OkHttpClient is built for each call, and the request is queued asynchronously with
        // the token sent as a "token=" cookie. With a null url nothing is sent and the callback
        // never runs. With a non-null url the callback must be non-null.
        val okHttpClient = OkHttpClient()
        val request = url?.let { Request.Builder()
            .url(it)
            .header("Cookie", "token=" + token)
            .build() }
        if (request != null) {
            okHttpClient.newCall(request).enqueue(responseCallback!!)
        }
    }

    /**
     * Empties the whole named preferences file. apply() updates memory at once and writes to disk
     * in the background, so reads made right after it already see the empty file.
     */
    fun sharePreferencesClear(context: Context, name:String){
        var ed:SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
        ed.edit().clear().apply()
    }

}
