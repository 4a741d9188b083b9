package com.evreren.widget.jianguo

import androidx.core.content.FileProvider

/**
 * FileProvider keeps its roots in a static cache, which outlives a test in Robolectric's shared
 * sandbox while each test gets a new cache dir: clear it before each test.
 */
fun clearFileProviderCache() {
    val cache = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
    (cache.get(null) as MutableMap<*, *>).clear()
}
