/*
 * Base for list and button screens. It builds views in code, owns one main-looper handler, creates
 * and attaches a presenter, and detaches that presenter when the view is destroyed. A row list
 * redraws only when the subclass calls showRows after changing the list it passed to listView.
 */
package com.ralreza.prototype.ui.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.*
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.R
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.network.NetModel

abstract class BaseFragment : Fragment() {
    protected val handler = YHandler()
    private var presenter: BasePresenter<*>? = null
    /**
     * A no-op until listView installs its adapter refresh.
     */
    protected var showRows = {}

    val route: Route? get() = arguments?.getByteArray("arg_base_route")?.let { Route.parseFrom(it) }

    open fun onBackPressed() = false

    abstract fun createView(): View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = createView()

    override fun onDestroyView() {
        presenter?.detach()
        super.onDestroyView()
    }

    /**
     * Each presenter gets a new NetModel on the server_url resource and this fragment's handler.
     * The fragment must implement the presenter's view type, because this cast is unchecked.
     */
    protected fun <P : BasePresenter<*>> attach(create: (NetModel, YHandler) -> P) = create(NetModel(getString(R.string.server_url)), handler).also {
        presenter = it
        (it as BasePresenter<Any>).attach(this)
    }

    protected fun <T> listView(rows: List<T>, label: (T) -> String, onClick: (T) -> Unit) = ListView(context).also {
        val adapter = ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1)
        showRows = {
            adapter.clear()
            adapter.addAll(rows.map(label))
        }
        it.adapter = adapter
        // Positions index rows directly, so a tap matches the adapter only after showRows has run.
        it.setOnItemClickListener { _, _, position, _ -> onClick(rows[position]) }
    }

    /**
     * The button is child 0 and the content is child 1 of this vertical layout.
     */
    protected fun withButton(text: Int, onClick: () -> Unit, content: View) = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        addView(Button(context).apply { setText(text); setOnClickListener { onClick() } })
        addView(content)
    }

    protected fun toast(text: String?) = Toast.makeText(context, text, Toast.LENGTH_LONG).show()

    companion object {
        fun routeArgs(route: Route?) = Bundle().apply { route?.let { putByteArray("arg_base_route", it.toByteArray()) } }
    }
}
