/*
 * Ties the clock widget layout and its time_layout tap target to ClockService through
 * ServiceWidgetProvider.
 */
package com.evreren.widget.jianguo

import android.content.Context

/**
 * The clock widget, drawn by ClockService.
 */
class ClockWidgetProvider : ServiceWidgetProvider(R.layout.time_widget_layout, R.id.time_layout, ClockService::class.java) {
    companion object {
        fun tap(context: Context) = tap(context, ClockWidgetProvider::class.java)
    }
}
