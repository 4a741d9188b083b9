/*
 * Runs a three-page welcome guide in which the page index wel_what selects entries in title_str
 * and content_str. layout_set_text redraws a page with 400 ms alpha animations on the title and
 * body, and only the last page shows the image loaded by Glide. The back and next buttons move the
 * index. On the last page, a normal launch stores a flag in the "EvrerenWidget_Splash" preferences
 * and opens MainActivity2, while the intent extra return1 == 1 makes the buttons just close the
 * guide. onCreate also requests a battery-optimization exemption through FcfrtAppBhUtils when one
 * is not already granted.
 */
package com.evreren.widget.jianguo

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide

class SplashActivity:AppCompatActivity() {

    /**
     * This is the page index, from 0 to 2, shared by layout_set_text and both button listeners.
     */
    var wel_what:Int = 0
    /**
     * title_str and content_str are indexed by wel_what, so each must keep three entries to match
     * the branches in layout_set_text.
     */
    var title_str:Array<String> = arrayOf("欢迎使用Hanser小部件","关闭系统省电方案","完成设置")
    var content_str:Array<String> = arrayOf(
            "在使用前，您首先需要同意软件启动时的弹窗，并认真阅读使用须知。\n\n\n-----------用户隐私协议-----------\n\n[所收集权限]\n\n1.  忽略电池优化权限\n(避免小部件被后台清理导致显示误差,实际耗电量很小)\n\n2.  网络权限 (毛怪俱乐部的签到操作需要)\n\n[用户信息及用途]\n\n软件不收集用户信息, 自定义图片音频, 登录毛怪俱乐部所产生的数据皆存储于本地缓存\n\n软件仅供交流娱乐参考, 禁止商业用途.",
            "桌面小部件运行时需要监听系统广播以获取电量或时间等信息，在Android8.0后对后台服务功能进行了限制，不同手机厂商也制定了自己的省电方案。\n\n-如何操作？\n\n请在设置中关闭对本软件的省电限制，仅用于桌面小部件正常保活工作。\n\n-为什么要关闭省电方案？\n\n系统广播会在系统信息变化时发起，当小部件接收到该广播后才会进行更新，所以不用担心小部件后台高额耗电的问题，如果低电量时不放心可以对小部件进行移除。\n\n-在哪关闭？\n\n虽然软件启动前已经过电池优化弹窗，由于各大手机厂商省电方案不同，为以防万一，请自行查找并关闭。（有忽略电池开关、应用自启动权限、应用后台高耗电三种方案）\n\n例如作者当前使用的vivo X60的省电方案为应用后台高耗电管理，完整路径：\n设置-电池-后台耗电管理-Hanser桌面小部件-(智能控制后台高耗电/允许后台高耗电)\n\n关键词：电池、耗电、耗电管理、省电、后台、自启动",
            "如果您已完成关闭系统智能省电方案，那么您应该可以正常使用桌面小部件的功能了。\n\n更多机型设置方法以及注意事项请于本软件-软件关于-使用须知中查看。"
    )

    /**
     * These views are nullable but assigned in onCreate and used with !!, so they are only valid
     * after setContentView.
     */
    var doneImage:ImageView? = null
    var title:TextView? = null
    var content_text:TextView? = null
    var next_wel:Button? = null
    var last_wel:Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // On API 21 and above the content is laid out behind a transparent status bar, and
        // LAYOUT_STABLE keeps the insets steady.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
            window.statusBarColor = Color.TRANSPARENT
        }
        title = findViewById(R.id.activitysplashTextView1)
        content_text = findViewById(R.id.activitysplashTextView2)
        next_wel = findViewById(R.id.activitysplashButton1)
        last_wel = findViewById(R.id.activitysplashButton2)
        doneImage = findViewById(R.id.activitysplashImageView1)

        layout_set_text(wel_what)

        // The image is loaded once here; layout_set_text only toggles its visibility.
        Glide.with(this).load(R.drawable.eeee).into(doneImage!!)

        last_wel!!.setOnClickListener {
            // Back goes one page down, for example from 2 to 1. On page 0 it closes only when
            // return1 is 1, and otherwise does nothing.
            if (wel_what != 0) {
                wel_what -= 1;
                layout_set_text(wel_what);
            } else if (wel_what == 0) {
                if (intent.getIntExtra("return1", 0) == 1) {
                    finish();
                }
            }

        }
        next_wel!!.setOnClickListener {
            // On the last page, return1 == 1 finishes and returns before the increment. The other
            // branch has no return, so the index still becomes 3, which matches no branch in
            // layout_set_text and changes nothing.
            if (wel_what == 2) {
                if (intent.getIntExtra("return1", 0) == 1) {
                    finish();
                    return@setOnClickListener
                } else {
                    // commit() writes synchronously, so the flag is on disk before the next
                    // activity starts.
                    val sharedPreferences = getSharedPreferences("EvrerenWidget_Splash", MODE_PRIVATE);
                    val editor = sharedPreferences.edit();
                    editor.putBoolean("EvrerenWidget_Splash_ToMAIN", true)
                    editor.commit();

                    val mainIntent = Intent(this, MainActivity2::class.java);
                    startActivity(mainIntent);
                    finish();
                }

            }
            // Tracing a press from page 1: the index becomes 2, the image appears and the button
            // reads "完成 >".
            wel_what += 1;
            layout_set_text(wel_what);
        }

        // 获取权限
        if (!FcfrtAppBhUtils.isIgnoringBatteryOptimizations(this) ) {
            // The exemption is requested only when the check reports that the app is not already
            // ignoring battery optimizations.
            FcfrtAppBhUtils.requestIgnoreBatteryOptimizations(this);
        }
    }
    /**
     * Each branch starts the fade-out and then the fade-in on the same view; the second
     * startAnimation replaces the first, so what shows is a 400 ms fade-in of the new text. Any
     * value outside 0 to 2 leaves the views unchanged.
     */
    private fun layout_set_text(what:Int) {
        if (what == 0) {
            // step 1
            doneImage!!.visibility = View.GONE;
            alpha_animate_hide(title);
            title!!.setText(title_str[0]);
            alpha_animate_visible(title);
            alpha_animate_hide(content_text);
            content_text!!.setText(content_str[0]);
            alpha_animate_visible(content_text);
            next_wel!!.setText("下一步 >");
        }
        else if (what == 1) {
            // step 2
            doneImage!!.visibility = View.GONE;
            alpha_animate_hide(title);
            title!!.setText(title_str[1]);
            alpha_animate_visible(title);
            alpha_animate_hide(content_text);
            content_text!!.setText(content_str[1]);
            alpha_animate_visible(content_text);
            next_wel!!.setText("下一步 >");
        }
        else if (what == 2) {
            // step 3
            doneImage!!.visibility = View.VISIBLE;
            alpha_animate_hide(title);
            title!!.setText(title_str[2]);
            alpha_animate_visible(title);
            alpha_animate_hide(content_text);
            content_text!!.setText(content_str[2]);
            alpha_animate_visible(content_text);
            next_wel!!.setText("完成 >");
        }



    }
    /**
     * Without fillAfter, the view returns to full opacity when this ends; view must be non-null.
     */
    private fun alpha_animate_hide(view:View?) {
        val alpha_anima = AlphaAnimation(1.0f,0.0f);
        alpha_anima.duration = 400;
        view!!.startAnimation(alpha_anima);
    }
    /**
     * This fades the view from transparent to opaque over 400 ms; view must be non-null.
     */
    private fun alpha_animate_visible(view:View?) {
        val alpha_anima = AlphaAnimation(0.0f,1.0f);
        alpha_anima.duration = 400;
        view!!.startAnimation(alpha_anima);
    }

}
