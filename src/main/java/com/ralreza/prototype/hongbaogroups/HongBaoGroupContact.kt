/*
 * Pairs the view and presenter contracts for the group screen: the presenter loads the group list
 * or queries one group's right, and the view gets back either a result or an exception.
 */
package com.ralreza.prototype.hongbaogroups

import com.ralreza.prototype.BaseView
import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.data.proto.HongBaoProto

interface HongBaoGroupContact {
    interface View: BaseView<Presenter> {
        fun onGroupList(groups: List<HongBaoProto.HongBaoGroup>?, exception: Exception?)
        fun onQueryRight(group: HongBaoProto.HongBaoGroup?, exception: Exception?)
    }

    interface Presenter: BasePresenter<View> {
        fun getGroupList()
        fun queryRight(group: HongBaoProto.HongBaoGroup)
    }
}
