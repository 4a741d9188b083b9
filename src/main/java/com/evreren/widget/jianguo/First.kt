/*
 * A launch router with no layout: it opens MainActivity2 once the EvrerenWidget_Splash_ToMAIN flag
 * is true, otherwise SplashActivity, and finishes itself in both cases.
 */
package com.evreren.widget.jianguo

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class First : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(getSharedPreferences("EvrerenWidget_Splash", MODE_PRIVATE).getBoolean("EvrerenWidget_Splash_ToMAIN",false)){
            startActivity(Intent(this,MainActivity2::class.java))
            finish()
        }else{
            startActivity(Intent(this,SplashActivity::class.java))
            finish()
        }
    }
}
