/*
 * Lists one group's red packets. The first page loads on creation, More appends the next page and
 * tapping a row grabs that packet. Once the group's countdown has passed, the newest packet is
 * fetched and put on top. The group arrives as serialized bytes under arg_hongbao_group.
 */
package com.ralreza.prototype.hongbaolist

import android.view.View
import com.ralreza.prototype.R
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.ui.base.BaseFragment
import java.io.Serializable

class HongBaoListFragment : BaseFragment(), HongBaoListContact.View {
    private val hongBaos = arrayListOf<HongBao>()

    override fun createView(): View {
        val group = HongBaoGroup.parseFrom(arguments!!.getByteArray("arg_hongbao_group"))
        val presenter = attach(::HongBaoListPresenter)
        presenter.getList(group.id, true)
        // Runs once, countdown seconds after creation. The first row's id is read only when the
        // runnable fires, and is 0 if the list is still empty. detach clears this runnable from
        // the shared handler.
        handler.postDelayed({ presenter.getLatest(group.id, hongBaos.firstOrNull()?.id ?: 0) }, group.countdown * 1000L)
        return withButton(R.string.more, { presenter.getList(group.id, false) }, listView(hongBaos, { getString(R.string.hongbao_row, it.id, it.amount) }) { presenter.qiang(it.id) })
    }

    override fun onGetList(append: Boolean, hongBaoList: List<HongBao>?, exception: Exception?) {
        if (hongBaoList == null) return toast(exception?.message)
        // A refresh replaces the rows; a later page is appended below them.
        if (!append) hongBaos.clear()
        hongBaos.addAll(hongBaoList)
        showRows()
    }

    override fun onGetLatestHongBao(hongbao: HongBao?, exception: Exception?) {
        if (hongbao == null) return toast(exception?.message)
        hongBaos.add(0, hongbao)
        showRows()
    }

    override fun onQiangResult(response: QiangHongBaoResponse?, exception: Exception?) {
        toast(if (response == null) exception?.message else getString(R.string.grabbed, response.amount))
    }

    companion object {
        fun newInstance(route: Route?, group: Serializable?) = HongBaoListFragment().apply {
            // group must already hold the HongBaoGroup's bytes; any other Serializable fails the
            // cast.
            arguments = routeArgs(route).apply { putByteArray("arg_hongbao_group", group as ByteArray) }
        }
    }
}
