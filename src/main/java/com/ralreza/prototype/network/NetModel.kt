/*
 * Posts a request body to baseUrl plus path on a new thread for each call. The parsed protobuf
 * Response is reported through a NetCallback on that same thread.
 */
package com.ralreza.prototype.network

import com.ralreza.prototype.data.proto.RouteProto.Response
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

class NetModel(private val baseUrl: String) {
    fun request(path: String, data: ByteArray?, callback: NetCallback): Cancelable {
        val canceled = AtomicBoolean()
        thread {
            try {
                val response = with(URL(baseUrl + path).openConnection() as HttpURLConnection) {
                    doOutput = true
                    outputStream.use { it.write(data ?: ByteArray(0)) }
                    if (responseCode != HttpURLConnection.HTTP_OK) error("HTTP $responseCode")
                    Response.parseFrom(inputStream)
                }
                // Anything onSuccess throws lands in the catch below and reaches onFailure.
                // cacheKey is always null.
                if (!canceled.get()) callback.onSuccess(response.code, response.msg, response.data.toByteArray(), null)
            } catch (e: Exception) {
                if (!canceled.get()) callback.onFailure(e)
            }
        }
        // Cancelling only stops the callbacks; the HTTP exchange still runs to its end.
        return Cancelable { canceled.set(true) }
    }
}
