/*
 * A handle with one method that cancels a started request.
 */
package com.ralreza.prototype.network

fun interface Cancelable {
    fun cancel()
}
