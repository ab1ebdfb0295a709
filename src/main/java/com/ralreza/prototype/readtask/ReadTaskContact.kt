/*
 * Declares the list screen's view and presenter pair. getItems starts a load whose outcome reaches
 * onItems as either items or an exception.
 */
package com.ralreza.prototype.readtask

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingItem

interface ReadTaskContact {

    interface View : BaseView<Presenter> {
        fun onItems(items: List<ReadingItem>?, exception: Exception?)
    }

    interface Presenter : BasePresenter<View> {
        fun getItems()
    }
}
