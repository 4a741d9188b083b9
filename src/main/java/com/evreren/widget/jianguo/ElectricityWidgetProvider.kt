package com.evreren.widget.jianguo

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

/**
 * The battery widget. ElectricityWidgetProviderService draws it: placing the widget starts the service, removing the
 * last one stops it, and a tap stops and starts it again so that it redraws the widget.
 */
class ElectricityWidgetProvider : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val views = RemoteViews(context.packageName, R.layout.electricity_widget2)
        views.setOnClickPendingIntent(R.id.electricitywidget2LinearLayout1, tap(context))
        appWidgetManager.updateAppWidget(appWidgetIds, views)
        context.startService(Intent(context, ElectricityWidgetProviderService::class.java))
    }

    override fun onDisabled(context: Context) {
        context.stopService(Intent(context, ElectricityWidgetProviderService::class.java))
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.action == TAP) {
            val service = Intent(context, ElectricityWidgetProviderService::class.java)
            context.stopService(service)
            context.startService(service)
        }
    }

    companion object {
        private const val TAP = "com.evreren.widget.jianguo.ELECTRICITY_TAP"

        /**
         * The tap on the widget; every RemoteViews drawn for it carries this again.
         */
        fun tap(context: Context): PendingIntent {
            val intent = Intent(context, ElectricityWidgetProvider::class.java).setAction(TAP)
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        }
    }
}
