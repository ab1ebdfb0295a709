/*
 * Loads a reading task and submits it; both calls send a ReadingItem carrying only the id.
 */
package com.ralreza.prototype.readdetail

import com.ralreza.library.base.YHandler
import com.ralreza.prototype.NetPresenter
import com.ralreza.prototype.data.proto.ReadTaskProto.*
import com.ralreza.prototype.network.NetModel

class ReadDetailPresenter(netModel: NetModel, lHandler: YHandler) :
        NetPresenter<ReadDetailContact.View>(netModel, lHandler), ReadDetailContact.Presenter {

    override fun getTask(id: Int) {
        request("reading/getTask", ReadingItem.newBuilder().setId(id), ReadingTask::parseFrom, ReadDetailContact.View::onItem)
    }

    override fun submit(id: Int) {
        // A second submit is dropped while the first is still pending, and its -1 result is
        // ignored here.
        request("reading/submit", ReadingItem.newBuilder().setId(id), SubmitTaskResponse::parseFrom, ReadDetailContact.View::onTaskResponse)
    }
}
