package com.evreren.widget.jianguo

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.widget.RemoteViews
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager

/**
 * Robolectric's AppWidgetManager shadow leaves out updateAppWidget(ComponentName, RemoteViews),
 * which the app's services use: as on a device, it updates every placed widget of that provider.
 */
@Implements(AppWidgetManager::class)
class ProviderWidgetShadow : ShadowAppWidgetManager() {
    @Implementation
    protected fun updateAppWidget(provider: ComponentName, views: RemoteViews) {
        // Forwards to the id-array form, which the shadow does implement; with no widget of this
        // provider placed, the id list is empty and nothing is updated.
        updateAppWidget(getAppWidgetIds(provider), views)
    }
}
