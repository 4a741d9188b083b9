package com.evreren.widget.jianguo

import android.app.PendingIntent
import android.app.Service
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

/**
 * A widget that a service draws: placing the widget starts the service, removing the last one
 * stops it, and a tap on root stops and starts it again so that it redraws the widget.
 */
abstract class ServiceWidgetProvider(
    private val layout: Int,
    private val root: Int,
    private val service: Class<out Service>
) : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val views = RemoteViews(context.packageName, layout)
        // The tap targets the subclass's own class, so each provider restarts only its own
        // service.
        views.setOnClickPendingIntent(root, tap(context, javaClass))
        // Every given widget id gets the same views.
        appWidgetManager.updateAppWidget(appWidgetIds, views)
        // Runs on every update; a running service is not created twice but gets another start
        // command.
        context.startService(Intent(context, service))
    }

    /**
     * Called when the last widget of this provider is removed.
     */
    override fun onDisabled(context: Context) {
        context.stopService(Intent(context, service))
    }

    override fun onReceive(context: Context, intent: Intent) {
        // super dispatches the standard widget broadcasts to onUpdate and onDisabled; the tap is
        // handled after.
        super.onReceive(context, intent)
        if (intent.action == TAP) {
            // Stopping first makes the start create the service anew, which then draws from its
            // current settings.
            context.stopService(Intent(context, service))
            context.startService(Intent(context, service))
        }
    }

    companion object {
        private const val TAP = "com.evreren.widget.jianguo.WIDGET_TAP"

        /**
         * The tap on a widget of provider; every RemoteViews drawn for it carries this again.
         */
        fun tap(context: Context, provider: Class<out ServiceWidgetProvider>): PendingIntent {
            val intent = Intent(context, provider).setAction(TAP)
            // Request code 0 and an equal intent give one PendingIntent per provider, reused on
            // every redraw.
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        }
    }
}
