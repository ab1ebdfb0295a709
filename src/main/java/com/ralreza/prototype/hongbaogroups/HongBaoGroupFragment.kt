/*
 * Shows the red-packet groups as a list, loaded once on creation. Tapping a row asks the presenter
 * for the query right; the answer replaces that group's row and opens its red-packet list.
 */
package com.ralreza.prototype.hongbaogroups

import android.view.View
import com.ralreza.prototype.R
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.hongbaolist.HongBaoListActivity
import com.ralreza.prototype.ui.base.BaseFragment

class HongBaoGroupFragment : BaseFragment(), HongBaoGroupContact.View {
    private val groups = arrayListOf<HongBaoGroup>()

    override fun createView(): View {
        val presenter = attach(::HongBaoGroupPresenter)
        presenter.getGroupList()
        return listView(groups, {
            // Only a group that already holds a query right, which onQueryRight stores, uses the
            // group_row_right format.
            getString(if (it.hasQueryRight()) R.string.group_row_right else R.string.group_row, it.name, it.countdown, it.queryRight.leftCount)
        }, presenter::queryRight)
    }

    override fun onGroupList(groups: List<HongBaoGroup>?, exception: Exception?) {
        if (groups == null) return toast(exception?.message)
        this.groups.addAll(groups)
        showRows()
    }

    override fun onQueryRight(group: HongBaoGroup?, exception: Exception?) {
        if (group == null) return toast(exception?.message)
        // The group is replaced by id, so its row shows the updated right before the list screen
        // opens.
        groups[groups.indexOfFirst { it.id == group.id }] = group
        showRows()
        HongBaoListActivity.start(requireContext(), route, group)
    }

    companion object {
        fun newInstance(route: Route?) = HongBaoGroupFragment().apply { arguments = routeArgs(route) }
    }
}
