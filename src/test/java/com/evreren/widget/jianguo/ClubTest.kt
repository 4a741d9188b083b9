/*
 * Runs the club login, daily check-in, user info, log-out and club page flows against a server run
 * from stubs/club/ClubServer.java in a child JVM. startClub polls port 443 before any test, and
 * stopClub kills the process and waits for it to exit. Each test treats the token in the signHttp
 * preferences as the session, with null meaning logged out. Toasts and dialogs are read through
 * Robolectric's shadows, and slow results are awaited with waitFor.
 */
package com.evreren.widget.jianguo

import android.app.Application
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.google.android.material.navigation.NavigationView
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.Socket

/** The club jobs against the stand-in in stubs/club, which each run of this class starts anew. */
@RunWith(RobolectricTestRunner::class)
class ClubTest {
    companion object {
        private var server: Process? = null

        @BeforeClass @JvmStatic
        fun startClub() {
            // This uses the same JVM that runs the tests. Given a .java file, the java launcher
            // compiles and runs that single source file.
            val java = File(System.getProperty("java.home"), "bin/java").path
            // inheritIO sends the server's output into the test output.
            server = ProcessBuilder(java, "stubs/club/ClubServer.java").inheritIO().start()
            repeat(200) {
                // return exits startClub on the first connection that succeeds. After 200 failures
                // (about 20 s) the loop ends without an error, and the tests then fail on their
                // own.
                try { Socket("127.0.0.1", 443).close(); return } catch (e: Exception) { Thread.sleep(100) }
            }
        }

        @AfterClass @JvmStatic
        fun stopClub() {
            server?.destroy()
            // Waiting makes sure the process has exited and released the port before the class
            // finishes.
            server?.waitFor()
        }
    }

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The getter reads the preferences on every access, so each assert sees the latest commit.
     */
    private val token get() = app.getSharedPreferences("signHttp", 0).getString("token", null)

    @Before
    fun clean() = clearFileProviderCache()

    /**
     * Collects EditTexts depth-first in layout order, so in the login dialog the first field is
     * the account and the second is the password.
     */
    private fun editTexts(view: View): List<EditText> = when (view) {
        is EditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { editTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun login(account: String, password: String): SignHttpActivity {
        val activity = Robolectric.buildActivity(SignHttpActivity::class.java).setup().get()
        // Each login starts from the logged-out state.
        assertEquals("当前未登录", activity.findViewById<TextView>(R.id.textView).text.toString())
        activity.findViewById<View>(R.id.button).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Destructuring takes the first two fields and throws if the dialog has fewer.
        val (name, secret) = editTexts(dialog.window!!.decorView)
        name.setText(account)
        secret.setText(password)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return activity
    }

    private fun drawer(item: Int): MainActivity2 {
        val main = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        // Toasts from setting up the activity are cleared, so showedToast only matches ones from
        // this drawer action on.
        ShadowToast.reset()
        main.findViewById<NavigationView>(R.id.navView).menu.performIdentifierAction(item, 0)
        return main
    }

    private fun latestDialogText(): String =
        ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun loginThenCheckInOnceADayThenUserInfoAndLogOut() {
        val activity = login("hanser", "hanser123")
        waitFor { ShadowToast.showedToast("登录成功") }
        assertTrue(token!!.isNotEmpty())
        // A successful login stores a non-empty token and finishes the login screen.
        assertTrue(activity.isFinishing)

        val main = drawer(R.id.sign_http)
        waitFor { ShadowToast.showedToast("签到成功") }
        // The first check-in of the day shows the experience gained in a dialog.
        assertEquals("获得10经验", latestDialogText())
        // A second check-in on the same day is refused with 已经签到过了.
        main.findViewById<NavigationView>(R.id.navView).menu.performIdentifierAction(R.id.sign_http, 0)
        waitFor { ShadowToast.showedToast("已经签到过了") }

        main.findViewById<NavigationView>(R.id.navView).menu.performIdentifierAction(R.id.app_http_info, 0)
        waitFor { ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)?.text?.contains("UID") == true }
        assertEquals("用户名:憨憨\nUID:10001", latestDialogText())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // The info dialog's negative button logs out, which removes the token.
        assertNull(token)
    }

    @Test
    fun wrongPasswordIsRefused() {
        login("10001", "nope")
        waitFor { ShadowToast.showedToast("账号或密码错误") }
        // A refused login leaves no token behind.
        assertNull(token)
    }

    @Test
    fun checkInWithAnUnknownTokenOpensTheLogin() {
        // When the server does not know the token, check-in removes it, shows 当前未登录 and opens
        // SignHttpActivity.
        app.getSharedPreferences("signHttp", 0).edit().putString("token", "expired").commit()
        val main = drawer(R.id.sign_http)
        waitFor { ShadowToast.showedToast("当前未登录") }
        assertNull(token)
        assertEquals(SignHttpActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun clubPageLoadsReloadsAndOpensAtStartWhileChosen() {
        val main = drawer(R.id.app_http)
        assertEquals(LoginActivity2::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The page is built directly because nextStartedActivity only records the intent.
        val page = Robolectric.buildActivity(LoginActivity2::class.java).setup().get()
        val web = shadowOf(page.webView)
        assertEquals("https://2550505.com", web.lastLoadedUrl)
        idle()
        // The menu is on the support action bar, found by appcompat's action_bar id.
        val menu = page.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu
        menu.performIdentifierAction(R.id.refresh, 0)
        // The refresh item reloads the page exactly once.
        assertEquals(1, web.reloadInvocations)

        // Builds a fresh MainActivity2 and reports whether it immediately starts LoginActivity2,
        // which only happens while ISAPPHTTP is true.
        fun opensAtStart(): Boolean {
            val next = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
            return shadowOf(next).nextStartedActivity?.component?.className == LoginActivity2::class.java.name
        }
        // Each tap flips the item and commits it, so the first tap turns opening at start on and
        // the second turns it off.
        menu.performIdentifierAction(R.id.defult_open_app_http, 0)
        assertTrue(menu.findItem(R.id.defult_open_app_http).isChecked)
        assertTrue(opensAtStart())
        menu.performIdentifierAction(R.id.defult_open_app_http, 0)
        assertEquals(false, opensAtStart())
    }
}
