package com.evreren.widget.jianguo

import android.content.Context

object ScreenUtils {
    /**
     * The screen width in pixels.
     */
    fun getScreenWidth(context: Context?): Int {
        // Width in the current orientation; a null context throws through !!.
        return context!!.resources.displayMetrics.widthPixels
    }
}
