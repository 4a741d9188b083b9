package com.evreren.widget.jianguo

import android.content.Context

object PackageUtils {
    /**
     * The versionName of the installed package.
     */
    fun getVersionName(context: Context): String? {
        // versionName is null when the manifest sets none.
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }
}
