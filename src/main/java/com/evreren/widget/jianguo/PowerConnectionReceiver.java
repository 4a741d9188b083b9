/*
 * Reads the plug source from the broadcast's EXTRA_PLUGGED extra and shows a long toast only for
 * AC or USB power.
 */
package com.evreren.widget.jianguo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.Toast;

public class PowerConnectionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields -1, which matches neither constant, so nothing is shown.
        int plugState = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean acPlugged = plugState == BatteryManager.BATTERY_PLUGGED_AC;
        boolean usbPlugged = plugState == BatteryManager.BATTERY_PLUGGED_USB;

        // Both branches show the same text, and plugState holds one value, so at most one toast
        // appears per broadcast.
        if (usbPlugged) {
            Toast.makeText(context, "充电中", Toast.LENGTH_LONG).show();
        }

        if (acPlugged) {
            Toast.makeText(context, "充电中", Toast.LENGTH_LONG).show();
        }
    }
}
