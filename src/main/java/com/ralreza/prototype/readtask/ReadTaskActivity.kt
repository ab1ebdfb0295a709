/*
 * Starts and hosts the reading task list screen. start puts an optional Route into the intent in
 * serialized form, and onCreate shows a ReadTaskFragment built from baseRoute, but only on first
 * creation.
 */
package com.ralreza.prototype.readtask

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.ui.base.BaseActivity

class ReadTaskActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context?, route: Route?) {
            val intent = Intent(context, ReadTaskActivity::class.java)
            // Without a route the activity still starts; only the arg_base_route extra is left
            // out.
            if (route != null) {
                intent.putExtra("arg_base_route", route.toByteArray())
            }
            // A null context means nothing is started.
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            showFragment(ReadTaskFragment.newInstance(baseRoute))
        }
    }
}
