/*
 * Shows the app's about screen: a toolbar whose up arrow closes the activity, the app icon loaded
 * through Glide into a round image, a fixed title, the version name from PackageUtils, and a
 * four-entry list. Tapping an entry opens an AlertDialog through DialogShow, titled with that
 * entry's label and holding a fixed body text chosen by the tapped position. Nothing is kept
 * between taps, and each tap builds a new dialog.
 */
package com.evreren.widget.jianguo

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.Glide
import de.hdodenhof.circleimageview.CircleImageView

class guanyv : AppCompatActivity() {
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.guanyv)

        val guanyvToolbar: Toolbar = findViewById(R.id.guanyvtoolbar)
        // The !! on the next call relies on this having installed the toolbar as the action bar.
        setSupportActionBar(guanyvToolbar)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Up simply finishes this activity, returning to whatever screen started it.
        guanyvToolbar.setNavigationOnClickListener { finish() }

        //图标加载
        val guanyvImageView1 = findViewById<CircleImageView>(R.id.guanyvImageView1)
        Glide.with(this).load(R.drawable.app_icon).into(guanyvImageView1)
        //文本加载
        val guanyvTextView1 = findViewById<TextView>(R.id.guanyvTextView1)
        guanyvTextView1.text = "Hanser小部件"
        //版本号加载
        val guanyvTextView2 = findViewById<TextView>(R.id.guanyvTextView2)
        // The version is joined to a "Version " prefix; the SetTextI18n suppression above silences
        // the lint warning about such concatenation.
        guanyvTextView2.text = "Version " + PackageUtils.getVersionName(this)

        //开始列表
        val list = arrayOf("部分机型使用", "软件声明", "关于作者", "使用须知")
        val guanyvListView1 = findViewById<ListView>(R.id.guanyvListView1)
        // simple_list_item_1 is the platform's single-TextView row layout.
        guanyvListView1.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, list)
        // Positions outside 0..3 match no branch and show nothing.
        guanyvListView1.setOnItemClickListener{_, _, position, _ ->
            when(position) {
                // Lists, device by device, the settings path for relaxing battery or background
                // limits on the app.
                0 -> {
                    DialogShow(
                        list[0], "OPPO 真我Q3 Pro 5G：\n" +
                                "   耗电管理-耗电行为控制/权限隐私\n" +
                                "\n" +
                                "黑鲨3：\n" +
                                "   应用详情-省电策略\n" +
                                "\n" +
                                "vivo X60：\n" +
                                "   电池-后台耗电管理\n" +
                                "\n" +
                                "小米9：\n" +
                                "   电池与性能-右上角设置-应用智能省电-省电策略\n" +
                                "\n" +
                                "华为Mate30：\n" +
                                "   设置-应用和通知-应用管理-下方设置图标-特殊访问权限-忽略电池优化-允许\n" +
                                "\n" +
                                "魅族：\n" +
                                "   设置-电池-电池优化\n" +
                                "\n" +
                                "一加8pro：\n" +
                                "   电池优化\n" +
                                "\n" +
                                "iqoo neo 5：\n" +
                                "   电池-后台耗电管理\n" +
                                "\n" +
                                "鸿蒙：\n" +
                                "   设置-应用和服务-应用启动管理\n" +
                                "\n" +
                                "华为8：\n" +
                                "   电池优化"
                    )
                }
                1 -> {
                    DialogShow(list[1],
                        "图片素材均来自于网络，仅供交流分享，不用于商业用途。\n\n" +
                                "软件仅供学习、交流、分享，本软件完全免费，请勿用于商业用途。\n\n" +
                                "本软件绿色无害，无需联网。")
                }
                2 -> {
                    DialogShow(list[2],
                        "作者：示例作者\n\n" +
                                "QQ：10000000\n\n" +
                                "哔哩哔哩：示例用户 UID:00000000\n\n" +
                                "微博：示例用户")
                }
                // This body is character for character the same as help.zhuyishixiang, so an edit
                // to one is not carried over to the other.
                3 -> {
                    DialogShow(list[3],
                        "【长按小部件进行缩放，为增加扩展性，初始大小设置较小，可自行调整。】\n\n" +
                            "为避免bug，请保证桌面上只存在一个同类型小部件。如电量小部件和钟小部件均不多于一个，不同类型小部件可以同时放置。\n\n" +
                                "有时小部件会出现与系统信息不匹配的问题，点击小部件即可手动校准。\n\n" +
                                "软件缓存目录：sd卡/Android/data/com.evreren.widget.jianguo/cache/\n\n" +
                                "如果发现图片不显示等问题，请检查是否按照使用教程给予软件电池或自启权限（各厂商设置方法不同）\n\n" +
                                "【以及软件缓存被清理问题：如果你清理了手机垃圾，其中包括本软件缓存，会导致小部件图片不显示或不可用。清理完后重新打开软件，并去对应小部件重新设置即可。】\n\n" +
                                "【在桌面缩放手势即可调出小部件，如果你是vivo手机，可能会在平行世界桌面，平行世界中不可放置安卓小部件，只能放置原子组件，请在安卓桌面使用本软件。】\n\n" +
                                "如果您发现了其他bug，欢迎加群反馈或联系我。")
                }
            }
        }
    }

    /**
     * The positive button's handler is empty, so tapping it only triggers the dialog's default
     * dismissal; each call creates and shows a fresh dialog.
     */
    fun DialogShow(title: String, text: String) {
        val dialog: AlertDialog = AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(text)
            .setPositiveButton("确定"){ _, _ ->
            }.create()
        dialog.show()
    }
}
