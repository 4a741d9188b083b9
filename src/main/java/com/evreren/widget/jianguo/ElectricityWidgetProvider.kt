/*
 * Ties the battery widget layout and its root tap target to ElectricityWidgetProviderService
 * through ServiceWidgetProvider.
 */
package com.evreren.widget.jianguo

import android.content.Context

/**
 * The battery widget, drawn by ElectricityWidgetProviderService.
 */
class ElectricityWidgetProvider : ServiceWidgetProvider(
    R.layout.electricity_widget2, R.id.electricitywidget2LinearLayout1, ElectricityWidgetProviderService::class.java
) {
    companion object {
        /**
         * This is the same tap PendingIntent that onUpdate puts on the root.
         */
        fun tap(context: Context) = tap(context, ElectricityWidgetProvider::class.java)
    }
}
