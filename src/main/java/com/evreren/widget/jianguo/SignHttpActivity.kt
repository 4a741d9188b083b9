/*
 * Shows a login prompt, posts the entered account and password as a form, and keeps any returned
 * token in the private "signHttp" preferences. onCreate wires the button to an AlertDialog with
 * two EditTexts, and its confirm button calls nonSyncPost, which enqueues the request on OkHttp so
 * the callback runs off the main thread. The callback reads the body, posts Toasts through
 * runOnUiThread, and on a token response stores the token under the "token" key and closes the
 * activity. nonSyncGet sends a GET that carries that token as a cookie.
 */
package com.evreren.widget.jianguo

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class SignHttpActivity : AppCompatActivity() {
    lateinit var t1:TextView;
    lateinit var b1:Button;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_http);
        t1 = findViewById(R.id.textView);
        b1 = findViewById(R.id.button);
        // sp is captured by the callback below, so the token write happens on OkHttp's thread;
        // apply() queues the disk write instead of blocking it.
        val sp = getSharedPreferences("signHttp", Context.MODE_PRIVATE);

        // 默认显示未登录状态
        t1.setText("当前未登录");
        // 设置事件
        b1.setOnClickListener {
            // 显示输入框
            val context = this
            // A new dialog and new EditTexts are built on every click, so earlier input is not
            // kept.
            val builder = AlertDialog.Builder(context)
            builder.setTitle("请输入");
            val zhanghao =  EditText(context);
            zhanghao.setHint("用户名/UID");
            zhanghao.requestFocus();
            val mima =  EditText(context);
            mima.setHint("密码");
            val root = LinearLayout(context)
            root.orientation = LinearLayout.VERTICAL
            root.addView(zhanghao)
            root.addView(mima)
            root.setPadding(20, 20, 20, 20);
            builder.setView(root);
            // The fields are read only when confirm is pressed, and their text is sent as typed
            // with no check, including empty strings.
            builder.setPositiveButton("确认") { _, _ ->
                // 发起请求
                nonSyncPost("https://2550505.com/auth/login", zhanghao.text.toString(), mima.text.toString(), object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // onFailure covers network and I/O errors and runs on a background thread,
                        // hence the switch to the UI thread for the Toast.
                        Log.e("signac", e.toString())
                        // 切到主线程显示Toast
                        runOnUiThread {
                            Toast.makeText(this@SignHttpActivity, "请求错误", Toast.LENGTH_LONG).show()
                        }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // string() consumes the body, so it is read once here; a null body skips
                        // all handling below.
                        val text = response.body()?.string()
                        // 含有token的响应不写入日志
                        text?.let { if (!it.contains("token")) Log.d("signac", it) }
                        // There are three outcomes: the error phrase gives a Toast, a body
                        // containing "token" is saved, and any other body gives no feedback.
                        if (text != null) {
                            // 错误字符串
                            if(text.contains("账号或密码错误")) {
                                // 切到主线程显示Toast
                                runOnUiThread {
                                    Toast.makeText(this@SignHttpActivity, "账号或密码错误", Toast.LENGTH_SHORT).show()
                                }
                            } else if (text.contains("token")) {
                                // The body must parse as a JSON object; if it has no "token" key,
                                // getString yields null, and putString with null removes the
                                // stored key.
                                val root = JSON.parseObject(text)
                                val token = root.getString("token")
                                // 写入到持久
                                val editor = sp.edit()
                                editor.putString("token", token);
                                editor.apply();
                                // 切到主线程显示Toast
                                runOnUiThread {
                                    Toast.makeText(this@SignHttpActivity, "登录成功", Toast.LENGTH_SHORT).show()
                                }
                                // The Toast is queued on the UI thread before finish closes the
                                // screen.
                                finish()
                            }
                        }
                    }
                })

            }
            builder.setNegativeButton("取消", null);
            builder.setCancelable(true);
            val dialog = builder.create()
            dialog.show();
        }
    }


    /**
     * Builds a form with the fields "account" and "password" and enqueues a POST on a new
     * OkHttpClient; it does nothing when url or the callback is null.
     */
    fun nonSyncPost(url: String?, zhanghao: String, mima:String, responseCallback: Callback?) {
        val client = OkHttpClient()
        val builder = FormBody.Builder()
        builder.add("account", zhanghao).add("password", mima)
        val body = builder.build()
        val request = url?.let { Request.Builder().url(it).post(body).build() }
        try {
            if (responseCallback != null && request != null) {
                client.newCall(request).enqueue(responseCallback)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends a GET with the cookie "token=<token>"; when url is non-null, the callback must be
     * non-null or the !! throws.
     */
    fun nonSyncGet(url: String?, token: String, responseCallback: Callback?) {
        val client = OkHttpClient()
        val request = url?.let { Request.Builder().url(it).header("Cookie", "token=${token}").build()  }
        if (request != null) {
            client.newCall(request).enqueue(responseCallback!!)
        }
    }
}
