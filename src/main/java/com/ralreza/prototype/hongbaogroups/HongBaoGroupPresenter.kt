/*
 * Runs the group list and right-query network requests and returns their results to an attached
 * view. Each request has a Cancelable handle that marks it as in flight, so a second call while
 * one is pending is ignored. The network callbacks parse the responses and post them through
 * lHandler under an int tag. handleMessage then reads each message's obj as an exception or a
 * result, calls the view and clears the handle. attach must come before any request, since it
 * registers this presenter as the handler's callback.
 */
package com.ralreza.prototype.hongbaogroups

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.network.Cancelable
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class HongBaoGroupPresenter(private val netModel: NetModel, private val lHandler: YHandler) : HongBaoGroupContact.Presenter {
    /**
     * Non-null while a request is pending; cleared in handleMessage or detach.
     */
    private var getGroupCancelable: Cancelable? = null
    private var queryRightCancelable: Cancelable? = null
    private var view: HongBaoGroupContact.View? = null

    override fun attach(view: HongBaoGroupContact.View) {
        this.view = view
        lHandler.setCallback(this)
    }

    override fun detach() {
        // Unregisters from lHandler and cancels both pending requests, so a later call to either
        // request method starts fresh.
        lHandler.removeCallback()
        getGroupCancelable?.cancel()
        queryRightCancelable?.cancel()
        getGroupCancelable = null
        queryRightCancelable = null
    }

    override fun handleMessage(msg: Message) {
        // Messages that arrive with no view set are dropped.
        val v = view?: return
        when(msg.what) {
            GetGroupList -> {
                if (msg.obj is Exception) {
                    v.onGroupList(null, msg.obj as Exception)
                } else if (msg.obj is List<*>) {
                    v.onGroupList(msg.obj as List<HongBaoProto.HongBaoGroup>, null)
                }
                // Clearing the handle lets the next getGroupList call send a new request.
                getGroupCancelable = null
            }
            QueryRight -> {
                if (msg.obj is Exception) {
                    v.onQueryRight(null, msg.obj as Exception)
                } else if (msg.obj is HongBaoProto.HongBaoGroup) {
                    v.onQueryRight(msg.obj as HongBaoProto.HongBaoGroup, null)
                }
                queryRightCancelable = null
            }
        }
    }

    override fun getGroupList() {
        // A request is already in flight, so this call does nothing.
        getGroupCancelable?.let {
            return
        }
        getGroupCancelable = netModel.request("hongBao/getGroupList", null, GetGroupListCallback())
    }

    override fun queryRight(group: HongBaoProto.HongBaoGroup) {
        queryRightCancelable?.let {
            return
        }
        val request = HongBaoProto.QiangWenHaoRequest.newBuilder()
                .setGroupId(group.id).build()
        queryRightCancelable = netModel.request("hongBao/qiangWenHao", request.toByteArray(), QueryRightCallback(group))
    }

    companion object {
        private const val GetGroupList = 1
        private const val QueryRight = 2
    }

    inner class GetGroupListCallback : NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            if (code == 1) {
                try {
                    val result = arrayListOf<HongBaoProto.HongBaoGroup>()
                    val groupList = HongBaoProto.HongBaoGroupList.parseFrom(data)

                    // For example, if now is 1000 and a group's countdown is 1090, the stored
                    // countdown becomes 90.
                    val now = (System.currentTimeMillis() / 1000).toInt()
                    // 减去当前时间(秒), 换算为相对当前时间的倒计时
                    for (g in groupList.groupsList) {
                        result.add(g.toBuilder().setCountdown(g.countdown - now).build())
                    }

                    lHandler.sendMessage(GetGroupList, result)
                } catch (e: Exception) {
                    onFailure(e)
                }

            } else {
                // For this endpoint only code 1 means success; every other code becomes an
                // ApiException.
                onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            lHandler.sendMessage(GetGroupList, e)
        }
    }

    inner class QueryRightCallback(private val group: HongBaoProto.HongBaoGroup) : NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Code 0 attaches the parsed QueryRightResponse to a copy of the group, code 1 returns
            // the group unchanged, and any other code fails.
            when(code) {
                0 -> {
                    val response = HongBaoProto.QueryRightResponse.parseFrom(data)
                    lHandler.sendMessage(QueryRight, group.toBuilder().setQueryRight(response).build())
                }
                1 -> {
                    lHandler.sendMessage(QueryRight, group)
                }
                else -> {
                    onFailure(ApiException(code, msg))
                }
            }
        }

        override fun onFailure(e: Exception?) {
            // If e is null, handleMessage matches neither type and calls no view method, but it
            // still clears queryRightCancelable.
            lHandler.sendMessage(QueryRight, e)
        }
    }
}
