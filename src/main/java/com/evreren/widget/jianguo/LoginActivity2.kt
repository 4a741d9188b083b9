/*
 * Shows a web page in a WebView with a progress bar that hides at 100%. The toolbar menu can
 * reload the page or toggle the ISAPPHTTP flag. onCreateOptionsMenu copies the stored flag into
 * the checkable item, and onOptionsItemSelected flips the item and commits it, so the item and the
 * stored value stay equal.
 */
package com.evreren.widget.jianguo

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity

/**
 * The club's web page. "启动时打开" stores ISAPPHTTP, which makes MainActivity2 open this page at
 * every start.
 */
class LoginActivity2 : AppCompatActivity() {
    /**
     * This is assigned in onCreate, which must run before the refresh item can use it.
     */
    lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login2)
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        webView = findViewById(R.id.webview)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Links open inside this page instead of an outside browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar.progress = newProgress
                // The bar appears again whenever a later load reports less than 100.
                progressBar.visibility = if (newProgress == 100) View.GONE else View.VISIBLE
            }
        }
        webView.loadUrl("https://2550505.com")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.app_http_toolbar, menu)
        menu.findItem(R.id.defult_open_app_http).isChecked =
            getSharedPreferences("ISAPPHTTP", 0).getBoolean("ISAPPHTTP", false)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.refresh -> webView.reload()
            R.id.defult_open_app_http -> {
                // A checkable menu item does not toggle itself, so it is flipped here before the
                // new state is saved.
                item.isChecked = !item.isChecked
                val editor = getSharedPreferences("ISAPPHTTP", 0).edit()
                editor.putBoolean("ISAPPHTTP", item.isChecked)
                // commit writes synchronously, so a MainActivity2 started right after sees the new
                // value. ClubTest's start-up check relies on this.
                editor.commit()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
