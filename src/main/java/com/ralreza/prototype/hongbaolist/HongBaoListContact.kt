/*
 * Defines the presenter–view contract for the hongbao list, where each presenter request has a
 * matching View callback (getList to onGetList, getLatest to onGetLatestHongBao, qiang to
 * onQiangResult) that receives a nullable result and a nullable exception.
 */
package com.ralreza.prototype.hongbaolist

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.HongBaoProto

interface HongBaoListContact {

    interface Presenter : BasePresenter<View> {
        fun getList(groupId: Int, refresh: Boolean): Int
        fun getLatest(groupId: Int, latestId: Int): Int
        fun qiang(hongbaoId: Int): Int
    }

    interface View : BaseView<Presenter> {
        fun onGetList(append: Boolean, hongBaoList: List<HongBaoProto.HongBao>?, exception: Exception?)
        fun onGetLatestHongBao(hongbao: HongBaoProto.HongBao?, exception: Exception?)
        fun onQiangResult(response: HongBaoProto.QiangHongBaoResponse?, exception: Exception?)
    }

}
