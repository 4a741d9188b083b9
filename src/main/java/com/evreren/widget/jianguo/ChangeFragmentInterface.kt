/*
 * Declares three no-argument callbacks, changeFirst, changeSecond and changeThird, for an
 * implementer to define.
 */
package com.evreren.widget.jianguo

interface ChangeFragmentInterface {
    fun changeFirst()
    fun changeSecond()
    fun changeThird()
}
