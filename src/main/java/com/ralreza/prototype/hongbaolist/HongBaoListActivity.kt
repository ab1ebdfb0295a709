/*
 * Opens the list screen for one hongbao group: start writes the group, and the route when given,
 * into the intent as protobuf bytes, and onCreate passes the group bytes to a new
 * HongBaoListFragment.
 */
package com.ralreza.prototype.hongbaolist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

class HongBaoListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Skipped on recreation, when the restored fragment already exists, so no duplicate is
        // added.
        if (savedInstanceState == null) {
            addFragment(HongBaoListFragment.newInstance(baseRoute, intent.getSerializableExtra("arg_hongbao_group")))
        }

    }

    companion object {
        fun start(context: Context, route: RouteProto.Route?, group: HongBaoProto.HongBaoGroup) {
            val intent = Intent(context, HongBaoListActivity::class.java)
            intent.putExtra("arg_hongbao_group", group.toByteArray())

            if (route != null) {
                intent.putExtra("arg_base_route", route.toByteArray())
            }

            context.startActivity(intent)
        }
    }
}
