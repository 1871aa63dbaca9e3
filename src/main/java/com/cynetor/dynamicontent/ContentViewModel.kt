/*
 * Holds state shared by the activity and the content fragments: the content document's
 * configuration, page variants and inbox, plus the current tab's screen. fetchScreen downloads the
 * whole document on the IO dispatcher on every tab selection, parses its document-wide parts, then
 * publishes the tab's screen on the main thread through screenFetchedLiveData. Tab navigation
 * state is written by the activity and read back when tabs are popped.
 */
package com.cynetor.dynamicontent

import android.app.Application
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import com.cynetor.dynamicontent.ui.content.ContentItem
import com.cynetor.dynamicontent.ui.content.objects
import com.cynetor.dynamicontent.ui.content.toContentItems
import com.cynetor.dynamicontent.utils.CrashlyticsHelper
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** What the host app does with analytics events and app routes. */
interface ActionHandler {
    /**
     * Gets event names with their metadata, such as DCContentSelectionEvent's.
     */
    fun onAnalyticsEvent(eventName: String, metadata: Map<String, Any?>)
    fun onRouteSelected(route: String)
}

/**
 * Mutable holder of UI pieces shared across screens; screenName is rewritten on every fetch.
 */
class ScreenManager(var headerIconDrawable: Drawable?) {
    var headerImageDrawable: Drawable? = null
    var progressBar: ProgressBar? = null
    var screenName: String? = null
}

class Connectivity(val offlineDrawable: Drawable?)

class ContentConfiguration(val hasInbox: Boolean)

class PageVariant(val dataName: String, val friendlyName: String, val default: Boolean)

/**
 * Pairs the nav controller in use with the tab index it was made for; the activity replaces it on
 * every tab selection.
 */
class BottomNavManager(val currentController: NavController?, val currentTabIndex: Int)

/** The content document fetched from the content server, and the current tab's screen. */
class ContentViewModel(
    application: Application,
    val actionHandler: ActionHandler,
    val connectivity: Connectivity,
    val screenManager: ScreenManager
) : AndroidViewModel(application) {

    var contentConfiguration = ContentConfiguration(false)
        private set
    var pageVariants: List<PageVariant> = emptyList()
        private set
    /**
     * A choice exists only with two or more variants; with one or none there is nothing to select.
     */
    val arePageVariantsEnabled get() = pageVariants.size > 1
    /**
     * Invoked by the variant selector with the chosen data name.
     */
    var onPageVariantSelectedCallback: ((String) -> Unit)? = null
    var inboxItems: List<ContentItem> = emptyList()
        private set
    /** True while any inbox item is unread. */
    val inboxUpdatedLiveData = MutableLiveData(false)

    var bottomNavManager: BottomNavManager? = null
    var currentMenuId: Int? = null
    /**
     * Menu ids in push order; removal is last in, first out, and duplicates are kept.
     */
    private val menuBackstack = ArrayDeque<Int>()

    /** Set when a fetch ends: the tab's screen, or null when the fetch failed. */
    val screenFetchedLiveData = MutableLiveData<JSONObject?>()
    /**
     * Null before the first fetch ends and after a failed one.
     */
    val screen get() = screenFetchedLiveData.value

    /**
     * Answers at once with the variants of the last parsed document, an empty list until a fetch
     * succeeds.
     */
    fun getPageVariants(context: Context, callback: (List<PageVariant>) -> Unit) = callback(pageVariants)

    fun addCurrentMenuIdToBackstack() {
        // Adds nothing while no screen has arrived yet.
        currentMenuId?.let(menuBackstack::addLast)
    }

    /**
     * Null when empty, which the activity treats as having no previous tab.
     */
    fun popMenuBackstack() = menuBackstack.removeLastOrNull()

    fun fetchScreen(activity: FragmentActivity, tabIndex: Int) {
        // Shown on the calling thread before the coroutine starts, and hidden only when the result
        // is published.
        screenManager.progressBar?.visibility = View.VISIBLE
        val url = activity.getString(R.string.content_url)
        // The coroutine belongs to the activity's lifecycle, so a fetch still running when the
        // activity is destroyed publishes nothing.
        activity.lifecycleScope.launch {
            val document = withContext(Dispatchers.IO) {
                // Any exception, from the network or from malformed JSON, is logged and turns into
                // a null document.
                try {
                    JSONObject(URL(url).readText())
                } catch (e: Exception) {
                    CrashlyticsHelper.log("Content fetch from $url failed").logException(e)
                    null
                }
            }
            // Only a successful fetch replaces configuration, variants and inbox; a failed one
            // keeps the previous values.
            document?.let { parseDocument(it) }
            // An index past the end gives null: with two screens, tab 3 is treated like a failed
            // fetch.
            val screen = document?.optJSONArray("screens")?.optJSONObject(tabIndex)
            screenManager.screenName = screen?.optString("name")
            screenManager.progressBar?.visibility = View.GONE
            // The coroutine resumes on the main thread, so setValue is allowed here and observers
            // run synchronously.
            screenFetchedLiveData.value = screen
        }
    }

    private fun parseDocument(document: JSONObject) {
        // A missing configuration object or hasInbox flag counts as false.
        contentConfiguration = ContentConfiguration(
            document.optJSONObject("configuration")?.optBoolean("hasInbox") == true
        )
        // A missing array gives no variants; each entry needs dataName and friendlyName strings,
        // since getString throws without them.
        pageVariants = document.optJSONArray("pageVariants").objects().map {
            PageVariant(it.getString("dataName"), it.getString("friendlyName"), it.optBoolean("default"))
        }
        val inbox = document.optJSONArray("inbox")
        inboxItems = inbox.toContentItems()
        // Any item without read set to true counts: [{read:true},{}] gives true, and an empty or
        // missing inbox gives false.
        inboxUpdatedLiveData.value = inbox.objects().any { !it.optBoolean("read") }
    }
}
