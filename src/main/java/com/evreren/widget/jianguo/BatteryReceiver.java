/*
 * Shows a short toast when the broadcast reports external power being connected or disconnected,
 * and ignores every other action.
 */
package com.evreren.widget.jianguo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

public class BatteryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // TextUtils.equals accepts a null action, which simply matches neither branch, so no toast
        // appears.
        if (TextUtils.equals(Intent.ACTION_POWER_CONNECTED, action)) {
            Toast.makeText(context, "充电中", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.equals(Intent.ACTION_POWER_DISCONNECTED, action)) {
            Toast.makeText(context, "充电取消", Toast.LENGTH_SHORT).show();
        }
    }
}
