/*
 * Shows one reading task's HTML in a WebView under a Submit button. The item id, title and base
 * URL come from the fragment's arguments. The page loads on creation, and Submit reports the
 * reward or the error as a toast.
 */
package com.ralreza.prototype.readdetail

import android.view.View
import android.webkit.WebView
import com.ralreza.prototype.R
import com.ralreza.prototype.data.proto.ReadTaskProto.*
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.ui.base.BaseFragment

class ReadDetailFragment : BaseFragment(), ReadDetailContact.View {
    private lateinit var webView: WebView

    override fun createView(): View {
        val id = arguments!!.getInt("arg_reading_item_id")
        activity?.title = arguments!!.getString("arg_reading_title")
        val presenter = attach(::ReadDetailPresenter)
        presenter.getTask(id)
        // onItem cannot run before this assignment. Results arrive as main-looper messages, which
        // are handled only after createView returns.
        webView = WebView(requireContext())
        return withButton(R.string.submit, { presenter.submit(id) }, webView)
    }

    override fun onItem(item: ReadingTask?, exception: Exception?) {
        if (item == null) return toast(exception?.message)
        // The base URL lets relative links in the content, such as more.html, resolve against the
        // item's page.
        webView.loadDataWithBaseURL(arguments!!.getString("arg_basic_url"), item.content, "text/html", "utf-8", null)
    }

    override fun onTaskResponse(response: SubmitTaskResponse?, exception: Exception?) {
        toast(if (response == null) exception?.message else getString(R.string.reward, response.reward))
    }

    /**
     * Returns true when the press stepped back in the WebView history and was consumed there.
     */
    override fun onBackPressed() = webView.canGoBack().also { if (it) webView.goBack() }

    companion object {
        fun newInstance(route: Route?, basicUrl: String?, readingItemId: Int, title: String?) = ReadDetailFragment().apply {
            arguments = routeArgs(route).apply {
                putString("arg_basic_url", basicUrl)
                putInt("arg_reading_item_id", readingItemId)
                putString("arg_reading_title", title)
            }
        }
    }
}
