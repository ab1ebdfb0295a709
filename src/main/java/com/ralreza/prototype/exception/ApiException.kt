/*
 * A failure that carries the server's non-success response code and message.
 */
package com.ralreza.prototype.exception

class ApiException(val code: Int, msg: String?) : Exception(msg)
