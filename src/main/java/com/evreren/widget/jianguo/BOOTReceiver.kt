/*
 * On boot completed, starts ElectricityWidgetProviderService only when the shared preference
 * WIDGETON is true, and starts ClockService every time. Any other action is ignored.
 */
package com.evreren.widget.jianguo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class BOOTReceiver : BroadcastReceiver() {
    //開機廣播
    companion object{
        val device_start_action : String = Intent.ACTION_BOOT_COMPLETED
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Comparing from the constant's side makes a null intent or action simply not match.
        if(device_start_action.equals(intent?.action)) {
            val preferences = context?.getSharedPreferences("WIDGETON",
                Context.MODE_PRIVATE
            )
            // Null when context is null; a missing key gives false, so the widget service is not
            // started.
            val userInfo = preferences?.getBoolean("WIDGETON",false)
            Log.d("BBB",userInfo.toString())
            if (userInfo == true) {
                context?.startService(Intent(context, ElectricityWidgetProviderService::class.java))
                Log.d("BBB",userInfo.toString())
            }
            context?.startService(Intent(context, ClockService::class.java))
        }
    }
}
