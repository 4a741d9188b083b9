/*
 * Checks where First sends the user. With no splash flag saved it starts SplashActivity. Once the
 * flag is committed it starts MainActivity2, which opens on the battery tab with scheme 1 in its
 * toolbar.
 */
package com.evreren.widget.jianguo

import android.content.Context
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private val app: Context = RuntimeEnvironment.getApplication()

    private fun route(): String {
        // Each call sets up a fresh First, so the second call sees the flag committed in between.
        // The !! fails the test if First started nothing.
        val first = Robolectric.buildActivity(First::class.java).setup().get()
        return shadowOf(first).nextStartedActivity.component!!.className
    }

    @Test
    fun firstRunOpensTheGuideAndLaterRunsTheBatteryTab() {
        assertEquals(SplashActivity::class.java.name, route())

        app.getSharedPreferences("EvrerenWidget_Splash", 0).edit().putBoolean("EvrerenWidget_Splash_ToMAIN", true).commit()
        assertEquals(MainActivity2::class.java.name, route())
        val main = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar2)
        assertEquals("电量小部件", toolbar.title)
        assertEquals("当前方案：1", toolbar.subtitle)
        assertEquals(true, main.ef!!.isVisible)
    }
}
