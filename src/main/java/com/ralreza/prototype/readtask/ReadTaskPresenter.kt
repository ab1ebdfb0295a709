/*
 * Loads the reading item list over the network and passes the outcome to the view. getItems sends
 * the request. GetItemsCallback turns the response into a parsed list or an exception and posts it
 * through lHandler as MSG_LOAD_ITEMS. handleMessage then forwards it to onItems. attach must run
 * first, because it sets the view and registers this presenter as the handler callback.
 */
package com.ralreza.prototype.readtask

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingItem
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class ReadTaskPresenter(
        val netModel: NetModel,
        val lHandler: YHandler) : ReadTaskContact.Presenter {
    // nullable
    private var view: ReadTaskContact.View? = null

    override fun attach(view: ReadTaskContact.View) {
        this.view = view
        lHandler.setCallback(this)
    }

    override fun detach() {
        lHandler.removeCallback()
    }

    override fun getItems() {
        netModel.request("reading/getItems", null, GetItemsCallback())
    }

    override fun handleMessage(msg: Message) {
        if (view != null) {
            if (msg.what == MSG_LOAD_ITEMS) {
                val result = msg.obj
                if (result is Exception) {
                    view!!.onItems(null, result)
                } else if (result is List<*>) {
                    // This unchecked cast relies on GetItemsCallback being the only code that
                    // posts lists under MSG_LOAD_ITEMS.
                    view!!.onItems(result as List<ReadingItem>, null)
                }
            }
        }
    }

    inner class GetItemsCallback : NetCallback {
        override fun onSuccess(code: Int, message: String?, data: ByteArray?, cacheKey: String?) {
            // Code 1 counts as success. Any other code becomes an ApiException and goes through
            // onFailure, so the view sees a single failure path.
            if (code == 1) {
                val itemList = ReadingItem.ReadingItemList.parseFrom(data)
                lHandler.sendMessage(MSG_LOAD_ITEMS, itemList.getItemsList())
            } else {
                onFailure(ApiException(code, message))
            }
        }

        override fun onFailure(exception: Exception?) {
            lHandler.sendMessage(MSG_LOAD_ITEMS, exception)
        }
    }

    companion object {
        private const val MSG_LOAD_ITEMS = 1
    }
}
