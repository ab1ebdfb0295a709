/*
 * Lists reading items by title, loaded once on creation, and opens the detail screen for a tapped
 * item.
 */
package com.ralreza.prototype.readtask

import android.view.View
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingItem
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.readdetail.ReadDetailActivity
import com.ralreza.prototype.ui.base.BaseFragment

class ReadTaskFragment : BaseFragment(), ReadTaskContact.View {
    private val items = arrayListOf<ReadingItem>()

    override fun createView(): View {
        val presenter = attach(::ReadTaskPresenter)
        presenter.getItems()
        // The tapped item travels as its serialized bytes in the Route's data.
        return listView(items, { it.title }) { ReadDetailActivity.start(context, Route.newBuilder().setData(it.toByteString()).build()) }
    }

    override fun onItems(items: List<ReadingItem>?, exception: Exception?) {
        if (items == null) return toast(exception?.message)
        // Answers are appended, so a second load would list the items twice.
        this.items.addAll(items)
        showRows()
    }

    companion object {
        fun newInstance(route: Route?) = ReadTaskFragment().apply { arguments = routeArgs(route) }
    }
}
