/*
 * Declares the view and presenter pair for the reading detail screen. The presenter loads a task
 * by id and submits it, and the view receives each result or exception through a callback.
 */
package com.ralreza.prototype.readdetail

import com.ralreza.prototype.BaseView
import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingTask
import com.ralreza.prototype.data.proto.ReadTaskProto.SubmitTaskResponse

interface ReadDetailContact {

    interface View : BaseView<Presenter> {
        fun onItem(item: ReadingTask?, exception: Exception?)

        fun onTaskResponse(response: SubmitTaskResponse?, exception: Exception?)
    }

    interface Presenter : BasePresenter<View> {
        fun getTask(id: Int)
        fun submit(id: Int)
    }
}
