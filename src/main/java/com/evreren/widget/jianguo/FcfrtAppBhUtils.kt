package com.evreren.widget.jianguo

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings

object FcfrtAppBhUtils {
    /**
     * Whether the system already leaves this app out of its battery optimizations.
     */
    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isIgnoringBatteryOptimizations(context.packageName)
    }

    /**
     * Opens the system screen that asks the user to let this package ignore battery optimizations.
     */
    @SuppressLint("BatteryLife")
    fun requestIgnoreBatteryOptimizations(context: Context) {
        val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
        // The system screen takes the package it asks about from this package: URI.
        intent.data = Uri.parse("package:" + context.packageName)
        context.startActivity(intent)
    }
}
