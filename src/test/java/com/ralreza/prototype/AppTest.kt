/*
 * Robolectric tests that drive the screens against BackendStub on the server_url port. They poll
 * the main looper until each network answer has been delivered. Helpers open the activity a screen
 * started, unwrap withButton layouts to their content, and read list rows and toasts. Each test
 * starts its own stub and stops it afterwards.
 */
package com.ralreza.prototype

import android.app.Activity
import android.content.Intent
import android.os.Looper.getMainLooper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.webkit.WebView
import android.widget.*
import com.google.protobuf.ByteString
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingItem
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.hongbaogroups.*
import com.ralreza.prototype.hongbaolist.HongBaoListActivity
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.readdetail.*
import com.ralreza.prototype.readtask.ReadTaskActivity
import com.ralreza.stub.BackendStub
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val context = RuntimeEnvironment.getApplication()
    private val url = context.getString(R.string.server_url)
    private val stub = BackendStub(URL(url).port).start()

    @After
    fun stopStub() = stub.stop()

    /**
     * Polls up to 500 times, 10 ms apart, idling the main looper so results posted from worker
     * threads get handled. Fails after about 5 s.
     */
    private fun await(done: () -> Boolean) {
        repeat(500) {
            if (done()) return
            Thread.sleep(10)
            shadowOf(getMainLooper()).idle()
        }
        fail()
    }

    /**
     * Waits until n toasts have been shown and returns the latest toast's text.
     */
    private fun toast(n: Int) = await { ShadowToast.shownToastCount() >= n }.let { ShadowToast.getTextOfLatestToast().toString() }

    private fun idleFor(seconds: Long) = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun started(type: Class<*>): Intent {
        await { shadowOf(context).peekNextStartedActivity() != null }
        return shadowOf(context).nextStartedActivity.also { assertEquals(type.name, it.component!!.className) }
    }

    /**
     * Passing null builds the activity without an intent. A withButton screen yields its content,
     * child 1, rather than the layout.
     */
    private fun open(type: Class<out Activity>, intent: Intent? = started(type)) =
            (Robolectric.buildActivity(type, intent).setup().get() as FragmentActivity).supportFragmentManager.fragments[0].view!!
                    .let { (it as? LinearLayout)?.getChildAt(1) ?: it }

    private fun list(type: Class<out Activity>, rows: Int, intent: Intent? = started(type)) =
            (open(type, intent) as ListView).also { await { it.count == rows } }

    private fun <V> View.fragment() = (context as FragmentActivity).supportFragmentManager.fragments[0] as V

    private fun ListView.rows() = (0 until count).map { adapter.getItem(it) as String }

    private fun View.button() = (parent as LinearLayout).getChildAt(0)

    private fun groups() = list(HongBaoGroupActivity::class.java, 2, null)

    private fun openedGroup() = HongBaoGroup.parseFrom(started(HongBaoListActivity::class.java).getByteArrayExtra("arg_hongbao_group"))

    /**
     * Starts the list for a group built here with no route; the first page holds 10 rows.
     */
    private fun redPackets(groupId: Int, countdown: Int): ListView {
        HongBaoListActivity.start(context, null, HongBaoGroup.newBuilder().setId(groupId).setCountdown(countdown).build())
        return list(HongBaoListActivity::class.java, 10)
    }

    @Test
    fun groupsListedWithSecondsToNextDrop() {
        val list = groups()
        assertTrue(list.rows().toString().matches(Regex("\\[Lucky minute · next in [0-2] s, Open hall · next in (5\\d|60) s]")))
        // detach cancels the first call and frees its path, so the second getGroupList is not
        // refused. Its answer is appended to the fragment's two rows.
        HongBaoGroupPresenter(NetModel(url), YHandler()).run { attach(list.fragment()); getGroupList(); detach(); attach(list.fragment()); getGroupList() }
        await { list.count == 4 }
    }

    @Test
    fun queryRightShowsResultAndOpensRedPackets() {
        val list = groups()
        list.performItemClick(null, 0, 0)
        // Group 1 has 3 grabs left in the stub. Group 2 has no limit, so the stub replies success
        // without data, and the opened group has no query right.
        assertEquals(3, openedGroup().queryRight.leftCount)
        assertTrue(list.rows()[0].endsWith("3 grabs left"))
        list.performItemClick(null, 1, 0)
        assertFalse(openedGroup().hasQueryRight())
        // With the server stopped, the request fails and the error shows as a toast.
        stub.stop()
        list.performItemClick(null, 1, 0)
        toast(1)
    }

    @Test
    fun moreAppendsTheNextPage() {
        val list = redPackets(2, 60)
        // The stub group holds 12 packets, so page 1 adds the remaining 2.
        list.button().performClick()
        await { list.count == 12 }
    }

    @Test
    fun droppedRedPacketGoesOnTopWhenCountdownRunsOut() {
        val list = redPackets(1, 2)
        val newest = list.rows()[0]
        // The real sleep lets the stub's 2 s drop interval pass. idleFor then runs the fragment's
        // delayed getLatest, whose packet goes on top.
        Thread.sleep(2100)
        idleFor(2)
        await { list.count == 11 }
        assertEquals(newest, list.rows()[1])
        // Group 2 has nothing newer after 1 s, so the stub's code 3 message arrives as a toast.
        redPackets(2, 1)
        idleFor(1)
        assertEquals("No newer red packet yet", toast(1))
    }

    @Test
    fun grabShowsAmountUntilEmpty() {
        val list = redPackets(2, 60)
        // Each packet starts at 3, and a grab takes half rounded up. So 3 gives 2 and leaves 1,
        // then 1 gives 1 and leaves 0, and then the stub reports the packet empty. Group 2 has no
        // grab limit.
        listOf("Grabbed 2", "Grabbed 1", "This red packet is empty").forEachIndexed { n, text ->
            list.performItemClick(null, 0, 0)
            assertEquals(text, toast(n + 1))
        }
    }

    private fun items() = list(ReadTaskActivity::class.java, 2, null)

    private fun detail() = items().performItemClick(null, 0, 0).let { open(ReadDetailActivity::class.java) as WebView }

    @Test
    fun titlesListed() {
        assertEquals(listOf("Spring walk", "Old harbour"), items().rows())
    }

    @Test
    fun tapOpensDetailWithTheItemAsRouteData() {
        items().performItemClick(null, 1, 0)
        val route = Route.parseFrom(started(ReadDetailActivity::class.java).getByteArrayExtra("arg_base_route"))
        assertEquals("Old harbour", ReadingItem.parseFrom(route.data).title)
        // With these route bytes, start must launch no activity.
        ReadDetailActivity.start(context, Route.newBuilder().setData(ByteString.copyFrom(byteArrayOf(10, 5))).build())
        assertNull(shadowOf(context).nextStartedActivity)
    }

    @Test
    fun taskContentShownOnTheItemsBaseUrl() {
        val web = detail()
        await { shadowOf(web).lastLoadDataWithBaseURL != null }
        val page = shadowOf(web).lastLoadDataWithBaseURL
        assertEquals("https://articles.invalid/1/", page.baseUrl)
        assertTrue(page.data.startsWith("<h1>Spring walk</h1>"))
        assertEquals("Spring walk", (web.context as Activity).title)
        // After a detach cancels the first call, a fresh presenter reloads task 2 into the same
        // WebView.
        ReadDetailPresenter(NetModel(url), YHandler()).run { attach(web.fragment()); getTask(2); detach(); attach(web.fragment()); getTask(2) }
        await { "Old" in shadowOf(web).lastLoadDataWithBaseURL.data }
    }

    @Test
    fun submitShowsRewardOnce() {
        // The stub rewards item id times 10 once, and refuses a repeat with its code 6 message.
        val submit = detail().button()
        submit.performClick()
        assertEquals("Reward 10", toast(1))
        submit.performClick()
        assertEquals("Already submitted", toast(2))
    }

    @Test
    fun backGoesBackInTheArticleFirst() {
        val web = detail()
        val activity = web.context as Activity
        // Two history entries make the first back press step back in the WebView. The second
        // press, with no history left, finishes the activity.
        shadowOf(web).pushEntryToHistory("https://articles.invalid/1/")
        shadowOf(web).pushEntryToHistory("https://articles.invalid/1/more.html")
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
