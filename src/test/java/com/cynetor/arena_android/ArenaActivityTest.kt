/*
 * Robolectric tests that run the whole app through ArenaActivity against a content server started
 * before each test. They cover start-up, item and card taps, offline retry, the inbox, variant
 * switching, deep links, tab back stacks and member sign-in. Each test launches the activity, acts
 * through views or the bottom navigation, and gives idleUntil the condition it waits for before
 * asserting on shown fragments, nav back stack ids, lines logged under the action handler's tag
 * and the web SDK's settings.
 */
package com.cynetor.arena_android

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavGraph
import androidx.recyclerview.widget.RecyclerView
import com.cynetor.arenatm.TMViewModel
import com.cynetor.dynamicontent.ui.fragments.InboxFragment
import com.cynetor.dynamicontent.ui.fragments.WebViewFragment
import com.cynetor.dynamicontent.utils.SharedPreferencesHelper
import com.cynetor.vnwebsdk.CyneTorWeb
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ticketmaster.presencesdk.PresenceSDK
import com.ticketmaster.presencesdk.TicketsFragment
import com.ticketmaster.presencesdk.login.TMLoginApi.BackendName
import com.ticketmaster.presencesdk.login.UserInfoManager.MemberInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ArenaActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val members get() = PresenceSDK.getPresenceSDK(app).signedInMembers
    /**
     * The messages logged under the action handler's tag: analytics events plus the login and
     * logout lines.
     */
    private val events get() = ShadowLog.getLogsForTag("ArenaActionHandler").map { it.msg }

    @Before
    fun startServer() {
        ContentServer.start()
        // An exception that reaches this thread's uncaught handler is thrown again.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> throw e }
    }

    @After
    fun signOut() = members.clear()

    private fun ArenaActivity.tap(id: Int, text: String? = null) {
        // With a text given, the first descendant whose text matches is clicked instead of the
        // view itself.
        val view = findViewById<View>(id)
        (if (text == null) view else view.withText(text).first()).performClick()
        idleUntil { shownFragment?.view != null }
    }

    private fun ArenaActivity.back() = onBackPressed().also { idleUntil { shownFragment?.view != null } }

    private fun ArenaActivity.webPage(): List<String?> {
        val page = (shownFragment as WebViewFragment).requireView() as ViewGroup
        return listOf((page.getChildAt(0) as TextView).text.toString(), shadowOf(page.getChildAt(1) as WebView).lastLoadedUrl)
    }

    /**
     * Destination ids on the current tab's back stack with graphs left out, so [content_fragment,
     * tickets_fragment] means tickets sits above content.
     */
    private fun ArenaActivity.destinations() = contentViewModel.bottomNavManager!!.currentController!!
        .backStack.map { it.destination }.filter { it !is NavGraph }.map { it.id }

    /**
     * Organization, instance and private key name, in the order the mapper's arrays supply them.
     */
    private fun webSdk() = listOf(CyneTorWeb.organization, CyneTorWeb.instance, CyneTorWeb.privateKeyAssetName)

    @Test
    fun startShowsFirstTab() {
        val activity = launchArena()
        // One tab for each screen name in the resources.
        assertEquals(4, activity.findViewById<BottomNavigationView>(R.id.bottom_nav).menu.size())
        assertEquals("Arena", activity.findViewById<TextView>(R.id.title).text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.inbox_badge).visibility)
        assertTrue(events.contains("page_view {screenName=Home, page_type=Dynamic Page}"))
        // No stored variant, so the default one sets the web SDK.
        assertEquals(listOf("arena-org", "arena-main", "arena.pem"), webSdk())
    }

    @Test
    fun itemTapsReachTheirPlaceWithOneEventEach() {
        val activity = launchArena()
        activity.tap(R.id.content_recycler_view, "Match report")
        assertEquals(listOf("Welcome", "https://example.com/report"), activity.webPage())
        activity.back()
        activity.tap(R.id.content_recycler_view, "Parking")
        assertEquals(listOf("Parking", "https://example.com/parking"), activity.webPage())
        activity.back()
        activity.tap(R.id.content_recycler_view, "Fan guide (PDF)")
        // PDF and shop items leave the app, so the test reads the started activity's data instead
        // of a fragment.
        assertEquals(Uri.parse("https://example.com/guide.pdf"), shadowOf(activity).nextStartedActivity.data)
        activity.tap(R.id.content_recycler_view, "Shop")
        assertEquals(Uri.parse("https://example.com/shop"), shadowOf(activity).nextStartedActivity.data)
        activity.tap(R.id.content_recycler_view, "Opening hours")
        activity.tap(R.id.content_recycler_view, "My tickets")
        assertTrue(activity.shownFragment is TicketsFragment)
        val selections = events.filter { it.startsWith("content_selection") }
        assertEquals(5, selections.size)
        assertTrue(selections[0].endsWith("title=Match report, url=https://example.com/report}"))
        activity.back()
        // From here, starting an activity that nothing resolves throws; the final PDF tap must
        // finish without an exception escaping.
        shadowOf(app).checkActivities(true)
        activity.tap(R.id.content_recycler_view, "Fan guide (PDF)")
    }

    @Test
    fun headerCardTapsRoute() {
        val activity = launchArena()
        val card = { i: Int -> activity.findViewById<RecyclerView>(R.id.content_carousel_horizontal_recycler_view)
            .findViewHolderForAdapterPosition(i)!!.itemView.performClick() }
        // Each card's holder must already be laid out, since the lookup result is forced non-null.
        card(0)
        idleUntil { activity.shownFragment is WebViewFragment }
        assertEquals(listOf("Welcome", "https://example.com/opener"), activity.webPage())
        activity.back()
        card(1)
        idleUntil { activity.shownFragment is TicketsFragment }
        // Setting selectedItemId runs the item listener just like a tap.
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = 3
        idleUntil { activity.shownFragment?.view?.findViewById<View>(R.id.content_single_hero_imageview)?.isShown == true }
        activity.tap(R.id.content_single_hero_imageview)
        assertEquals(listOf("Events", "https://example.com/final"), activity.webPage())
    }

    @Test
    fun offlineViewRetriesTheFetch() {
        // Stopped before launch, so the first fetch fails and the offline view shows.
        ContentServer.stop()
        val activity = launchArena()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.offline_state_layout).visibility)
        ContentServer.start()
        activity.tap(R.id.content_empty_retry_button)
        idleUntil { activity.findViewById<View>(R.id.content_recycler_view).withText("Match report").isNotEmpty() }
    }

    @Test
    fun inboxIconOpensInbox() {
        val activity = launchArena()
        activity.tap(R.id.inbox_icon)
        assertTrue(activity.shownFragment is InboxFragment)
        idleUntil { activity.findViewById<View>(R.id.content_recycler_view).withText("Doors open at 6pm tonight").isNotEmpty() }
    }

    @Test
    fun pageVariantChoiceRetitlesStoresAndReinitializes() {
        members[BackendName.ARCHTICS] = MemberInfo("m2", "team@example.com", "Team", "Fan")
        val activity = launchArena()
        // Cleared so that only events after the choice are checked.
        ShadowLog.clear()
        activity.tap(R.id.title)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        // Item 1 is the second variant; choosing it must retitle the header, store "team",
        // reconfigure the web SDK and sign the seeded member in again.
        idleUntil { events.contains("login m2") }
        assertEquals("Team", activity.findViewById<TextView>(R.id.title).text)
        assertEquals("team", SharedPreferencesHelper().getSelectedPageVariantDataName(app))
        assertEquals(listOf("team-org", "team-main", "team.pem"), webSdk())
    }

    @Test
    fun deepLinkAtLaunchOpensTicketsOverContent() {
        // The launch intent is replayed once the first screen arrives, so tickets lands above
        // content.
        val activity = launchArena(Intent(Intent.ACTION_VIEW, Uri.parse("arena://tickets")))
        idleUntil { activity.shownFragment is TicketsFragment }
        assertEquals(listOf(R.id.content_fragment, R.id.tickets_fragment), activity.destinations())
    }

    @Test
    fun standaloneTabsPopOnlyAboveTheStartDestination() {
        val activity = launchArena()
        val tabs = activity.findViewById<BottomNavigationView>(R.id.bottom_nav)
        // Selects a tab and waits until the shown fragment has the expected class.
        val selectTab = { id: Int, page: Class<*> -> tabs.selectedItemId = id; idleUntil { page.isInstance(activity.shownFragment) } }
        selectTab(2, TicketsFragment::class.java)
        assertEquals(listOf(R.id.content_fragment, R.id.tickets_fragment), activity.destinations())
        selectTab(1, WebViewFragment::class.java)
        assertEquals(listOf("Web", "https://example.com/"), activity.webPage())
        assertEquals(listOf(R.id.content_fragment, R.id.web_view_fragment), activity.destinations())
        // Coming back to tab 2 still gives two entries, not three, because only the destination
        // above content is replaced.
        selectTab(2, TicketsFragment::class.java)
        assertEquals(listOf(R.id.content_fragment, R.id.tickets_fragment), activity.destinations())
    }

    @Test
    fun signedInMemberIsHandedOnAndLogoutRemovesIt() {
        members[BackendName.HOST] = MemberInfo("m1", "fan@example.com", "Fan", "One")
        val activity = launchArena()
        val tmViewModel = ViewModelProvider(activity)[TMViewModel::class.java]
        // Both the member id and the email must come through, along with the login line.
        idleUntil { tmViewModel.memberId == "m1" && tmViewModel.userEmail == "fan@example.com" && events.contains("login m1") }
        assertEquals("fan@example.com", CyneTorWeb.user?.email)
        var signedIn = false
        tmViewModel.configurePresenceSdk { signedIn = it }
        // The callback has already run by this point, so signedIn can be checked right away.
        assertTrue(signedIn)
        // Logging out must empty the member id and log "logout".
        tmViewModel.handleLogOut(false)
        idleUntil { tmViewModel.memberId.isEmpty() && events.contains("logout") }
    }
}
