package com.evreren.widget.jianguo

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

/**
 * The clock widget. ClockService draws it: placing the widget starts the service, removing the
 * last one stops it, and a tap stops and starts it again so that it redraws the widget.
 */
class ClockWidgetProvider : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val views = RemoteViews(context.packageName, R.layout.time_widget_layout)
        views.setOnClickPendingIntent(R.id.time_layout, tap(context))
        appWidgetManager.updateAppWidget(appWidgetIds, views)
        context.startService(Intent(context, ClockService::class.java))
    }

    override fun onDisabled(context: Context) {
        context.stopService(Intent(context, ClockService::class.java))
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.action == TAP) {
            val service = Intent(context, ClockService::class.java)
            context.stopService(service)
            context.startService(service)
        }
    }

    companion object {
        private const val TAP = "com.evreren.widget.jianguo.CLOCK_TAP"

        /**
         * The tap on the widget; every RemoteViews drawn for it carries this again.
         */
        fun tap(context: Context): PendingIntent {
            val intent = Intent(context, ClockWidgetProvider::class.java).setAction(TAP)
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        }
    }
}
