/*
 * Rounds half up using the first decimal digit: 2.5 gives 3, 2.49 gives 2.
 */
package com.evreren.widget.jianguo

object intUtil {
    fun getSiShe(n1: Float): Int {
        return if((n1 * 10).toInt() % 10 >= 5) {
            n1.toInt() + 1
        } else {
            n1.toInt()
        }
    }
}
