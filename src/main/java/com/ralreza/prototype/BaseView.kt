/*
 * Empty view contract, typed by the presenter it works with.
 */
package com.ralreza.prototype

interface BaseView<T> {

}
