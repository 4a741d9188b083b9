/*
 * Loads the battery widget's nine settings from a ‰-joined cache file into three switches, two
 * text fields and four seek bars, and writes them back in the same order when the save button is
 * tapped. showProgress ties each seek bar to a label that follows its value. All four labels are
 * wired before the saved values are restored, so restoring a value also refreshes its label.
 */
package com.evreren.widget.jianguo

import android.media.AudioManager
import android.os.Bundle
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.File

/**
 * Settings of the battery widget. They are the nine fields of ele_setting.txt in the external
 * cache dir, joined with ‰ in the order ElectricityWidgetProviderService.initsetting reads them;
 * the service reads the file again on its next broadcast.
 */
class E_Setting : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.e_setting)
        val etool = findViewById<Toolbar>(R.id.etool)
        setSupportActionBar(etool)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        etool.setNavigationOnClickListener { finish() }

        val size = findViewById<SeekBar>(R.id.esettingSeekBar1)
        val prefix = findViewById<EditText>(R.id.esettingEditText1)
        val suffix = findViewById<EditText>(R.id.esettingEditText2)
        val volumeSwitch = findViewById<Switch>(R.id.esettingSwitch1)
        val chargeSwitch = findViewById<Switch>(R.id.esettingSwitch2)
        val unplugSwitch = findViewById<Switch>(R.id.esettingSwitch3)
        val volume = findViewById<SeekBar>(R.id.esettingSeekBarsound)
        val chargeLevel = findViewById<SeekBar>(R.id.setting_e_max_in)
        val unplugLevel = findViewById<SeekBar>(R.id.setting_e_max_out)
        // This runs before the saved volume is restored, so that value is clamped to the music
        // stream's range rather than the default maximum. The label lambda reads volume.max on
        // every change.
        volume.max = (getSystemService(AUDIO_SERVICE) as AudioManager).getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        showProgress(size, R.id.esettingTextView1) { "字体大小：$it" }
        // Example: with a max of 15 and progress 4, the value 4 * 100 / 15 = 26.67 is passed to
        // intUtil.getSiShe.
        showProgress(volume, R.id.esettingTextView2) { "提示音音量：${intUtil.getSiShe(it * 100f / volume.max)}%" }
        showProgress(chargeLevel, R.id.esettingTextView3) { "电量不高于$it%时充电提示" }
        showProgress(unplugLevel, R.id.esettingTextView4) { "电量不高于$it%时断电提示" }

        val file = File(externalCacheDir, "ele_setting.txt")
        // The file must exist and hold at least nine fields. If readFile returns null, the !!
        // throws. Fewer fields, or a non-number in fields 0, 6, 7 or 8, throw here inside
        // onCreate.
        val set = String(FileUtil.readFile(file)!!).split("‰")
        size.progress = set[0].toInt()
        prefix.setText(set[1])
        suffix.setText(set[2])
        // Switches are stored as "1" for on, and any other text loads as off.
        volumeSwitch.isChecked = set[3] == "1"
        chargeSwitch.isChecked = set[4] == "1"
        unplugSwitch.isChecked = set[5] == "1"
        volume.progress = set[6].toInt()
        chargeLevel.progress = set[7].toInt()
        unplugLevel.progress = set[8].toInt()

        findViewById<FloatingActionButton>(R.id.e_setting_fab).setOnClickListener {
            // The switches are saved as 1 or 0 to match the == "1" checks on load.
            val switches = listOf(volumeSwitch, chargeSwitch, unplugSwitch).map { if (it.isChecked) 1 else 0 }
            // The order must match the set[0] to set[8] reads above. The fields are joined
            // unescaped, so the split on load only lines up while prefix and suffix hold no ‰.
            // Example: "25‰剩余换行‰%‰1‰1‰1‰4‰80‰40".
            file.writeText(listOf(size.progress, prefix.text, suffix.text, switches[0], switches[1], switches[2],
                volume.progress, chargeLevel.progress, unplugLevel.progress).joinToString("‰"))
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Keeps the label beside a seek bar showing its value.
     */
    private fun showProgress(bar: SeekBar, labelId: Int, text: (Int) -> String) {
        // This is set once now because the listener only fires on later changes, and it does not
        // fire if a restored value equals the current one.
        val label = findViewById<TextView>(labelId)
        label.text = text(bar.progress)
        // This replaces any listener the bar already had. Changes made from code (fromUser false)
        // also reach onProgressChanged.
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                label.text = text(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }
}
