package com.evreren.widget.jianguo

import android.content.Context
import com.bumptech.glide.Glide

/**
 * Empties Glide's caches, so that images rewritten under the same file names are loaded again.
 */
class GlideCacheUtil {
    fun clearImageAllCache(context: Context?) {
        // A null context throws here through !!.
        val glide = Glide.get(context!!)
        // The memory cache is cleared on the calling (main) thread; Glide only clears the disk
        // cache off the main thread.
        glide.clearMemory()
        Thread { glide.clearDiskCache() }.start()
    }
}
