/*
 * Single-method callback contract; implementers decide what returnsound() does when called.
 */
package com.evreren.widget.jianguo

interface returnsound {
    fun returnsound()
}
