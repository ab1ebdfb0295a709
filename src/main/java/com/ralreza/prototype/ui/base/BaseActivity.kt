/*
 * Base activity that reads an optional Route from the arg_base_route extra and places fragments in
 * the content area.
 */
package com.ralreza.prototype.ui.base

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.ralreza.prototype.data.proto.RouteProto.Route

open class BaseActivity : FragmentActivity() {
    val baseRoute: Route? by lazy { intent.getByteArrayExtra("arg_base_route")?.let { Route.parseFrom(it) } }

    /**
     * add stacks the new fragment on top of the current one; showFragment replaces it.
     */
    fun addFragment(fragment: Fragment) = supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()

    fun showFragment(fragment: Fragment) = supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
}
