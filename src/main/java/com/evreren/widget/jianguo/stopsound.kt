/*
 * Single-method callback contract; implementers decide what stopsound() does when called.
 */
package com.evreren.widget.jianguo

interface stopsound {
    fun stopsound()
}
