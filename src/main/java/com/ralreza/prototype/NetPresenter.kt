/*
 * Sends protobuf requests through NetModel and hands each result to the attached view on the main
 * looper. The worker-thread callback posts a view lambda through lHandler, and handleMessage frees
 * the request's path and runs that lambda. detach cancels all pending calls and clears lHandler,
 * so no result arrives after it.
 */
package com.ralreza.prototype

import android.os.Message
import com.google.protobuf.MessageLite
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.network.Cancelable
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

abstract class NetPresenter<V>(private val netModel: NetModel, private val lHandler: YHandler) : BasePresenter<V> {
    private val cancelables = HashMap<String, Cancelable>()
    private var view: V? = null

    override fun attach(view: V) {
        this.view = view
        lHandler.setCallback(this)
    }

    override fun detach() {
        lHandler.removeCallback()
        cancelables.values.forEach { it.cancel() }
        cancelables.clear()
    }

    override fun handleMessage(msg: Message) {
        val (path, deliver) = msg.obj as Pair<String, V.() -> Unit>
        cancelables.remove(path)
        view?.deliver()
    }

    protected fun <R> request(path: String, request: MessageLite.Builder, parse: (ByteArray?) -> R, deliver: V.(R?, Exception?) -> Unit): Int {
        // At most one call per path can be in flight. A second call for the same path returns -1
        // and is dropped; 0 means the call started.
        if (cancelables.containsKey(path)) return -1
        cancelables[path] = netModel.request(path, request.build().toByteArray(), object : NetCallback {
            override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
                // A code other than 1, or a parse failure, throws inside onSuccess. NetModel
                // catches that exception and calls onFailure, so the view receives the
                // ApiException or parse error.
                val result = if (code == 1) parse(data) else throw ApiException(code, msg)
                post { deliver(result, null) }
            }

            override fun onFailure(e: Exception?) {
                post { deliver(null, e) }
            }

            fun post(result: V.() -> Unit) = lHandler.sendMessage(0, path to result)
        })
        return 0
    }
}
