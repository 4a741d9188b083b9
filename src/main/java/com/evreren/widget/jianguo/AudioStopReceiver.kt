package com.evreren.widget.jianguo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Stops AudioService. Reached by a tap on its notification and by the AUDIO broadcast that
 * AudioService sends when a sound has ended.
 */
class AudioStopReceiver : BroadcastReceiver() {
    /**
     * The intent is never read, so any broadcast that reaches this receiver stops the service.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        context.stopService(Intent(context, AudioService::class.java))
    }
}
