/*
 * Screen that hosts HongBaoGroupFragment and can be started with an optional route, which is
 * passed to it as protobuf bytes.
 */
package com.ralreza.prototype.hongbaogroups

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

class HongBaoGroupActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped on recreation, when the saved state already holds the fragment added the first
        // time.
        if (savedInstanceState == null) {
            addFragment(HongBaoGroupFragment.newInstance(baseRoute))
        }
    }

    companion object {
        fun start(context: Context, route: RouteProto.Route?) {
            val intent = Intent(context, HongBaoGroupActivity::class.java)
            // A null route sends no extra at all.
            route?.let {
                intent.putExtra("arg_base_route", route.toByteArray())
            }
            context.startActivity(intent)
        }
    }
}
