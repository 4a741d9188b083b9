/*
 * Covers the first-run guide in SplashActivity, the drawer items of MainActivity2 and the battery
 * widget settings under Robolectric. The guide is tried twice. Started plainly, it pages forward
 * and back, asks for the battery-optimization exemption, and ends by setting
 * EvrerenWidget_Splash_ToMAIN and opening MainActivity2. Started from the drawer with return1 = 1,
 * it only closes. Drawer items are fired through the NavigationView menu, and their dialogs are
 * read through ShadowDialog. The last test follows a settings file through E_Setting into
 * ElectricityWidgetProviderService.
 */
package com.evreren.widget.jianguo

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.widget.Button
import android.widget.ListView
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.navigation.NavigationView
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GuideAndDrawerTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun clean() = clearFileProviderCache()

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * The dialog title is found by appcompat's alertTitle id, and its message by
     * android.R.id.message.
     */
    private fun dialogTitle() = dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()
    private fun dialogText() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
    /**
     * This is the flag the guide's last page sets. It reads false until then.
     */
    private fun done() = app.getSharedPreferences("EvrerenWidget_Splash", 0).getBoolean("EvrerenWidget_Splash_ToMAIN", false)

    @Test
    fun guidePagesForwardAndBackAndItsLastPageOpensTheMainScreen() {
        val guide = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val title = guide.findViewById<TextView>(R.id.activitysplashTextView1)
        val next = guide.findViewById<Button>(R.id.activitysplashButton1)
        val back = guide.findViewById<Button>(R.id.activitysplashButton2)
        // On creation the guide asks the system to let this package ignore battery optimizations,
        // with the same intent that FcfrtAppBhUtils.requestIgnoreBatteryOptimizations builds.
        val battery = shadowOf(guide).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.action)
        assertEquals("package:com.evreren.widget.jianguo", battery.dataString)

        // Back on the first page does nothing when the guide is started plainly.
        back.performClick()
        assertFalse(guide.isFinishing)
        next.performClick()
        assertEquals("关闭系统省电方案", title.text.toString())
        back.performClick()
        assertEquals("欢迎使用Hanser小部件", title.text.toString())
        next.performClick()
        next.performClick()
        // On the third page the next button reads 完成 >.
        assertEquals("完成设置", title.text.toString())
        assertEquals("完成 >", next.text.toString())
        // Finishing the guide sets the done flag, opens MainActivity2 and closes the guide.
        next.performClick()
        assertTrue(done())
        assertEquals(MainActivity2::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
        assertTrue(guide.isFinishing)
    }

    private fun drawer(item: Int): MainActivity2 {
        val main = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        main.findViewById<NavigationView>(R.id.navView).menu.performIdentifierAction(item, 0)
        idle()
        return main
    }

    @Test
    fun guideFromTheDrawerOnlyCloses() {
        // From the drawer, the guide is opened with the extra return1 = 1.
        val again = shadowOf(drawer(R.id.navmenu4)).nextStartedActivity
        assertEquals(1, again.getIntExtra("return1", 0))
        val onFirstPage = Robolectric.buildActivity(SplashActivity::class.java, again).setup().get()
        // In this mode, back on the first page closes the guide.
        onFirstPage.findViewById<Button>(R.id.activitysplashButton2).performClick()
        assertTrue(onFirstPage.isFinishing)

        val toTheEnd = Robolectric.buildActivity(SplashActivity::class.java, again).setup().get()
        // This clears the battery request started on creation, so it cannot be mistaken for a
        // start of MainActivity2.
        shadowOf(toTheEnd).clearNextStartedActivities()
        // Three taps pass the last page. The guide closes without opening anything or setting the
        // done flag.
        repeat(3) { toTheEnd.findViewById<Button>(R.id.activitysplashButton1).performClick() }
        assertTrue(toTheEnd.isFinishing)
        assertEquals(null, shadowOf(toTheEnd).nextStartedActivity)
        assertFalse(done())
    }

    @Test
    fun groupDialogLeadsToTheQrCodeAndUsageNotesShow() {
        drawer(R.id.navmenu3)
        assertEquals("加入反馈QQ群", dialogTitle())
        // The group dialog's positive button leads on to the QR code dialog.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("群二维码", dialogTitle())
        drawer(R.id.navmenu6)
        assertEquals("使用注意事项", dialogTitle())
        // The usage notes dialog shows help.zhuyishixiang as its message.
        assertEquals(help.zhuyishixiang, dialogText())
    }

    @Test
    fun aboutShowsTheVersionAndItsFourDialogs() {
        val intent = shadowOf(drawer(R.id.navmenu5)).nextStartedActivity
        assertEquals(guanyv::class.java.name, intent.component!!.className)
        val about = Robolectric.buildActivity(guanyv::class.java, intent).setup().get()
        assertEquals("Version 1.2.7.2", about.findViewById<TextView>(R.id.guanyvTextView2).text.toString())
        val list = about.findViewById<ListView>(R.id.guanyvListView1)
        val titles = listOf("部分机型使用", "软件声明", "关于作者", "使用须知")
        for ((position, title) in titles.withIndex()) {
            // Each of the four rows opens a dialog with the listed title. The last row shows the
            // same usage notes as the drawer item.
            list.performItemClick(null, position, position.toLong())
            assertEquals(title, dialogTitle())
        }
        assertEquals(help.zhuyishixiang, dialogText())
    }

    @Test
    fun batteryWidgetSettingsShowSaveAndReachTheService() {
        Robolectric.buildActivity(MainActivity2::class.java).setup()
        // The fields are: size 22, prefix 电量, suffix %, switches 1, 1 and 0, volume 4, charge
        // level 80 and unplug level 30.
        File(app.externalCacheDir, "ele_setting.txt").writeText("22‰电量‰%‰1‰1‰0‰4‰80‰30")
        val settings = Robolectric.buildActivity(E_Setting::class.java).setup().get()
        val size = settings.findViewById<SeekBar>(R.id.esettingSeekBar1)
        assertEquals(22, size.progress)
        assertEquals("字体大小：22", settings.findViewById<TextView>(R.id.esettingTextView1).text.toString())
        assertEquals("电量", settings.findViewById<TextView>(R.id.esettingEditText1).text.toString())
        assertEquals("%", settings.findViewById<TextView>(R.id.esettingEditText2).text.toString())
        assertEquals(listOf(true, true, false), listOf(R.id.esettingSwitch1, R.id.esettingSwitch2, R.id.esettingSwitch3).map { settings.findViewById<Switch>(it).isChecked })
        // The volume, charge and unplug bars show the saved 4, 80 and 30.
        assertEquals(listOf(4, 80, 30), listOf(R.id.esettingSeekBarsound, R.id.setting_e_max_in, R.id.setting_e_max_out).map { settings.findViewById<SeekBar>(it).progress })

        size.progress = 25
        // 换行 is saved as typed. Only the clock preview turns it into a line break.
        settings.findViewById<TextView>(R.id.esettingEditText1).text = "剩余换行"
        settings.findViewById<Switch>(R.id.esettingSwitch3).isChecked = true
        settings.findViewById<SeekBar>(R.id.setting_e_max_out).progress = 40
        settings.findViewById<android.view.View>(R.id.e_setting_fab).performClick()
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // Only the changed fields differ from the loaded file: size 25, the new prefix, the third
        // switch set to 1 and the unplug level of 40.
        assertEquals("25‰剩余换行‰%‰1‰1‰1‰4‰80‰40", File(app.externalCacheDir, "ele_setting.txt").readText())

        // Once created with the saved settings, the service answers an unplug broadcast with the
        // 取消充电 toast.
        Robolectric.buildService(ElectricityWidgetProviderService::class.java).create()
        app.sendBroadcast(Intent(Intent.ACTION_POWER_DISCONNECTED))
        idle()
        assertTrue(ShadowToast.showedToast("取消充电"))
    }
}
