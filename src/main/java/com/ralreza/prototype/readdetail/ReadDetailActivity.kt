/*
 * Opens the detail screen for one reading item that a Route points to. The companion's start
 * decodes the route's data as a ReadingItem, then puts its basic URL, id and title into the intent
 * along with the serialized route. onCreate reads these extras back and shows a
 * ReadDetailFragment. A back press goes first to the fragment in the content container and reaches
 * the activity only if that fragment does not handle it.
 */
package com.ralreza.prototype.readdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingItem
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.ui.base.BaseActivity
import com.ralreza.prototype.ui.base.BaseFragment

class ReadDetailActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context?, route: Route?) {
            route?.let {
                try {
                    // Parsing comes before the intent is built, so data that is not a ReadingItem
                    // throws into the catch and no activity starts.
                    val readingItem = ReadingItem.parseFrom(route.getData())
                    val intent = Intent(context, ReadDetailActivity::class.java)
                    intent.putExtra("arg_base_route", route.toByteArray())
                    intent.putExtra("arg_basic_url", readingItem.getBasicUrl())
                    intent.putExtra("arg_reading_item_id", readingItem.getId())
                    intent.putExtra("arg_reading_title", readingItem.getTitle())
                    context?.startActivity(intent)
                } catch (ignored: Exception) {
                    // the route does not carry a readable reading item; nothing is opened
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A new fragment is built only on first creation, so recreation keeps the restored
        // fragment and does not add a second one.
        if (savedInstanceState == null) {
            // If the extra is missing, the id defaults to 0.
            val readingItemId = intent.getIntExtra("arg_reading_item_id", 0)
            val basicUrl = intent.getStringExtra("arg_basic_url")
            val title = intent.getStringExtra("arg_reading_title")
            showFragment(ReadDetailFragment.newInstance(baseRoute, basicUrl, readingItemId, title))
        }
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager?.findFragmentById(android.R.id.content)
        var handled = false
        if (fragment is BaseFragment) {
            handled = fragment.onBackPressed()
        }
        // The default back behaviour runs only when no BaseFragment handled the press.
        if (!handled) {
            super.onBackPressed()
        }
    }
}
