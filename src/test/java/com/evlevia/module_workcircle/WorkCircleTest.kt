/*
 * Drives the work-circle screens under Robolectric against a stub server, and checks what they
 * show and which requests and stored records the stub server ends up with. Most tests enter
 * through feed(), which logs in, opens the home screen, switches its bottom navigation to the
 * work-circle tab and waits for the first post to render. The rest start a screen directly after
 * loginWithProjects(). Request bodies are read from StubServer.calls(path) and records from
 * StubServer.store(), and each step that needs a network reply is gated with until, so the next
 * tap sees the updated state.
 */
package com.evlevia.module_workcircle

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dz.module_home.view.activity.HomeActivity
import com.evlevia.module_workcircle.activity.MessageDetailActivity
import com.evlevia.module_workcircle.activity.MyWorkCircleActivity
import com.evlevia.module_workcircle.activity.WorkCircleFillterActivity
import com.evlevia.module_workcircle.activity.WorkCircleMainFragment
import com.evlevia.module_workcircle.activity.WorkCircleMessageActivity
import com.example.module_schedule.ScreenTest
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** Work circle: the feed tab of Home, likes, follows, comments, filter, messages, post detail, my circle. */
class WorkCircleTest : ScreenTest() {

    /**
     * Assigned only by feed(), so any test that touches it must call feed() first or the lateinit
     * read throws.
     */
    private lateinit var home: HomeActivity

    /** Home › 工作圈, the feed showing its first post. */
    private fun feed(): WorkCircleMainFragment {
        login()
        home = start()
        // The tab is switched only after a workList request has been recorded, so the feed's first
        // load has already gone out when the fragment is shown.
        until { StubServer.calls("app/work/workList").isNotEmpty() }
        // Setting the selected item id is what makes the home screen swap in the work-circle
        // fragment.
        home.findViewById<BottomNavigationView>(com.zh.module_home.R.id.bottom_navigation).selectedItemId = com.zh.module_home.R.id.work_circle
        until { home.text(R.id.tv_taskName) == "1栋设备巡检" }
        // The fragment is looked up by a tag equal to the menu item id written as a string, and
        // the cast fails if anything else sits under that tag.
        return home.supportFragmentManager.findFragmentByTag(com.zh.module_home.R.id.work_circle.toString()) as WorkCircleMainFragment
    }

    @Test
    fun WC_01_feedShowsNewestPostAndReloadsOnPullAndTab() {
        val fragment = feed()
        assertEquals("李强", home.text(R.id.tv_useName))
        assertEquals("阳光花园", home.text(R.id.tv_projectName))
        // Showing post 7011 must also send a readRecord call carrying that id.
        until { StubServer.calls("app/work/readRecord").any { it.asJsonObject["id"].asString == "7011" } }
        // The count is taken after the initial loads, so the pull-to-refresh and the tab change
        // each add exactly one call.
        val before = StubServer.calls("app/work/workList").size
        fragment.onRefresh()
        until { StubServer.calls("app/work/workList").size == before + 1 }
        Thread.sleep(300) // the refresh's reply lands before the tab's, as a user's taps leave it time to
        home.findViewById<TabLayout>(R.id.tab_workcircle).getTabAt(1)!!.select()
        until { StubServer.calls("app/work/workList").size == before + 2 }
        // Selecting tab index 1 must send queryType 2 in the search parameters of the newest
        // workList call.
        assertEquals(2, StubServer.calls("app/work/workList").last().asJsonObject["searchParam"].asJsonObject["queryType"].asInt)
        // The tab's reload must end with the post info group hidden.
        until { home.findViewById<View>(R.id.group_info).visibility == View.GONE }
    }

    @Test
    fun WC_01_feedTellsHowManyMessagesAreUnread() {
        feed()
        // The banner turns visible only after the unread count has arrived, and its text carries
        // that count.
        until { home.findViewById<View>(R.id.tv_show_msg).visibility == View.VISIBLE }
        assertEquals("2条新消息", home.text(R.id.tv_show_msg))
    }

    @Test
    fun WC_02_followThenUnfollowThePoster() {
        // The view model must already exist once feed() returns, so the !! fails the test early if
        // it does not.
        val model = feed().mViewModel!!
        home.click(R.id.im_logo_main)
        // The same follow button toggles. The first tap must store a workFollow pair of follower
        // 1001 and followed 1002.
        until { StubServer.store().all("workFollow").any { it["creatorId"].asString == "1001" && it["followId"].asString == "1002" } }
        until { model.currentTask.value!!.followFlag == 1 } // the reply is in: the next tap unfollows
        home.click(R.id.im_logo_main)
        // Exactly one unFollow call proves that the second tap undid the follow instead of sending
        // a second follow.
        until { StubServer.calls("app/work/unFollow").size == 1 }
        until { StubServer.store().all("workFollow").none { it["creatorId"].asString == "1001" } }
    }

    @Test
    fun WC_03_likeThenUnlikeTheImage() {
        val model = feed().mViewModel!!
        home.click(R.id.im_love_main)
        until { StubServer.store().all("workPraise").any { it["imgId"].asString == "7011" } }
        // The like count on screen moves from 0 to 1 after the first tap.
        assertEquals("1", home.text(R.id.tv_love_main))
        until { model.currentImage.value!!.praiseFlag == 1 } // the reply is in: the next tap takes the like back
        home.click(R.id.im_love_main)
        until { StubServer.store().all("workPraise").none { it["imgId"].asString == "7011" } }
        until { home.text(R.id.tv_love_main) == "0" }
    }

    @Test
    fun WC_04_commentsOpenAndANewCommentIsListed() {
        feed()
        // Tapping the message icon opens the comment panel. The image starts with no comments.
        home.click(R.id.im_msg)
        until { home.findViewById<View>(R.id.cons_comment).visibility == View.VISIBLE }
        assertEquals("没有评论", home.text(R.id.tv_title_comment))
        // The comment field opens a dialog. Its EditText is filled, and 发送 is chosen to send.
        home.click(R.id.tv_comment)
        dialog().findViewById<EditText>(R.id.et_comment).setText("巡检很仔细")
        pick("发送")
        // The panel title is rebuilt from the new comment count once the reply lands.
        until { home.text(R.id.tv_title_comment) == "1条评论" }
        assertEquals("巡检很仔细", StubServer.store().all("workComment").last()["content"].asString)
        // Each comment row reads as the commenter's name followed by the content.
        assertEquals(listOf("张伟 巡检很仔细"), rows(home.findViewById(R.id.recycler_dialog_comment)))
    }

    @Test
    fun WC_04_emptyCommentIsRefused() {
        feed()
        home.click(R.id.tv_comment)
        // Sending with an untouched field must stop at a toast, and no comment request may reach
        // the server.
        pick("发送")
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast())
        assertEquals(0, StubServer.calls("app/work/comment").size)
    }

    @Test
    fun WC_05_filterByProjectAndExecutor() {
        feed()
        home.click(R.id.tv_sift)
        // The filter screen is started from the feed and picked up as the next started activity.
        val filter = follow<WorkCircleFillterActivity>(home)
        // Choosing an executor before a project is refused, because the user list depends on the
        // chosen project.
        filter.click(R.id.tv_userName)
        assertEquals("请先选择项目", message(filter))
        // The project list must be loaded before its picker opens, or pick would find no entry to
        // choose.
        until { filter.mViewModel?.projectListLive?.value?.isNotEmpty() == true }
        filter.click(R.id.tv_name_project)
        pick("海景大厦")
        // The user list is fetched only after a project has been chosen.
        until { filter.mViewModel?.userListLive?.value?.isNotEmpty() == true }
        filter.click(R.id.tv_userName)
        pick("张伟")
        filter.click(R.id.btn_sure)
        // The filter screen's result holds the chosen project id and executor id as string extras.
        val result = shadowOf(filter).resultIntent
        assertEquals("2", result.getStringExtra("projectId"))
        assertEquals("1001", result.getStringExtra("taskExecutor"))
        // Robolectric does not hand results back by itself. receiveResult uses this intent to
        // match the request the home screen started and find its request code.
        shadowOf(home).receiveResult(Intent(home, WorkCircleFillterActivity::class.java), Activity.RESULT_OK, result)
        // The filtered feed reloads and shows a different first post.
        until { home.text(R.id.tv_taskName) == "A座电梯保养" }
    }

    @Test
    fun WC_06_messagesListAndMarkRead() {
        loginWithProjects()
        val messages = start<WorkCircleMessageActivity>()
        // Opening the message list must mark messages read, and a readMsg call shows that this has
        // happened.
        until { StubServer.calls("app/work/readMsg").isNotEmpty() }
        // Rows are listed newest first, and a row without a comment text shows only the name and
        // the time.
        assertEquals(listOf("王芳 2024-04-30 11:00:00", "李强 保养到位 2024-04-30 10:00:00"), rows(messages.view(R.id.recycler_message)))
        // After readMsg, every stored workRecord carries isRead 1.
        assertTrue(StubServer.store().all("workRecord").all { it["isRead"].asInt == 1 })
        tapIn(messages.view(R.id.recycler_message), "保养到位")
        // Tapping a message opens the post it belongs to, passing that post's taskId as a string
        // extra.
        assertEquals("703", shadowOf(messages).nextStartedActivity.getStringExtra("taskId"))
    }

    @Test
    fun WC_07_postDetailLikeAndComment() {
        loginWithProjects()
        // The detail screen loads its post from the taskId extra alone.
        val detail = start<MessageDetailActivity>(Intent().putExtra("taskId", "703"))
        until { detail.text(R.id.tv_taskName) == "A座电梯保养" }
        // The like count text is built from the number of likes stored for the post, which starts
        // at 1.
        assertEquals("1人觉得很赞", detail.text(R.id.tv_nice))
        assertEquals(2, detail.view<RecyclerView>(R.id.recycler_image).adapter!!.itemCount)
        // On this screen im_follow adds a like, so the count rises to 2.
        detail.click(R.id.im_follow)
        until { detail.text(R.id.tv_nice) == "2人觉得很赞" }
        // An empty comment is refused with the same toast as in the feed.
        detail.click(R.id.tv_send)
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast())
        detail.type(R.id.et_comment, "收到")
        detail.click(R.id.tv_send)
        until { rows(detail.view(R.id.recycler_answer)).contains("张伟 收到") }
        // After a successful send the input field is cleared.
        assertEquals("", detail.text(R.id.et_comment))
    }

    @Test
    fun WC_08_myCircleCountsTabsAndUnfollow() {
        loginWithProjects()
        // The follow record is inserted before the screen starts, so the first load already counts
        // it.
        StubServer.store().insert("workFollow", com.google.gson.JsonParser.parseString("""{"creatorId": 1001, "followId": 1002}""").asJsonObject)
        val mine = start<MyWorkCircleActivity>()
        val tabs = mine.view<TabLayout>(R.id.tab_my)
        // The third tab's label is the last to fill in, so once it reads "粉丝 1" the other counters
        // are in place too.
        until { tabs.getTabAt(2)!!.text == "粉丝 1" }
        assertEquals("动态 1", tabs.getTabAt(0)!!.text)
        assertEquals("1", mine.text(R.id.tv_priseNum))
        assertEquals("1", mine.text(R.id.tv_leaveNum))
        // Paging to index 1 shows the follow list.
        mine.view<ViewPager>(R.id.viewpage_my).currentItem = 1
        until { rows(mine.view(R.id.recycler_follow)).any { it.startsWith("李强") } }
        // The tap lands on the cancel-follow button inside the matching row, not on the row
        // itself.
        tapIn(mine.view(R.id.recycler_follow), "李强", R.id.btn_cancel_follow)
        until { StubServer.store().all("workFollow").none { it["creatorId"].asString == "1001" } }
        // Unfollowing must also refresh the follow tab's count down to 0.
        until { tabs.getTabAt(1)!!.text == "关注 0" }
    }
}
