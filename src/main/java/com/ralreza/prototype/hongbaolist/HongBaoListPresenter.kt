/*
 * Fetches list pages, the newest packet and grabs for the red-packet screen, and remembers the
 * last page loaded.
 */
package com.ralreza.prototype.hongbaolist

import com.ralreza.library.base.YHandler
import com.ralreza.prototype.NetPresenter
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.network.NetModel

class HongBaoListPresenter(netModel: NetModel, lHandler: YHandler) :
        NetPresenter<HongBaoListContact.View>(netModel, lHandler), HongBaoListContact.Presenter {
    private var page = 0

    override fun getList(groupId: Int, refresh: Boolean): Int {
        // After a refresh, page is 0, so More asks for page 1. page advances only when that answer
        // succeeds, so a failed More retries the same page.
        val next = if (refresh) 0 else page + 1
        val request = HongBaoListRequest.newBuilder().setGroupId(groupId).setPage(next)
        // Refresh and More share this path, so one sent while the other is pending returns -1.
        return request("hongBao/getList", request, { HongBaoList.parseFrom(it).hongbaosList }) { list, exception ->
            if (exception == null) page = next
            onGetList(!refresh, list, exception)
        }
    }

    override fun getLatest(groupId: Int, latestId: Int) = request("hongBao/getLeast",
            HongBaoListRequest.newBuilder().setGroupId(groupId).setLatestId(latestId), HongBao::parseFrom, HongBaoListContact.View::onGetLatestHongBao)

    override fun qiang(hongbaoId: Int) = request("hongBao/qiang", HongBao.newBuilder().setId(hongbaoId),
            QiangHongBaoResponse::parseFrom, HongBaoListContact.View::onQiangResult)
}
