/*
 * Decides where a tapped url goes: app links go to the action handler, tabbed urls to the in-app
 * web view, and anything else back to the caller unhandled.
 */
package com.cynetor.dynamicontent.firestore

import android.app.Activity
import android.view.View
import com.cynetor.dynamicontent.ContentViewModel
import com.cynetor.dynamicontent.R
import com.cynetor.dynamicontent.coordinators.RouteableCoordinator

/**
 * Routes the urls that the app handles itself: app deep links and tabbed web views. The callback
 * tells whether the url was handled.
 */
class FirestoreHelper {

    fun handleUrl(
        url: String,
        activity: Activity,
        view: View,
        viewModel: ContentViewModel,
        title: String?,
        tabbedWebView: Boolean,
        callback: (Boolean, String) -> Unit
    ) {
        when {
            // A match anywhere in the url counts, not only at the start, and onRouteSelected gets
            // the url unchanged.
            url.contains(activity.getString(R.string.dyc_deeplink_scheme)) ->
                viewModel.actionHandler.onRouteSelected(url)
            // Tabbed web views are always added to the back stack.
            tabbedWebView -> RouteableCoordinator().startWebview(viewModel, view, title, url)
            else -> return callback(false, url)
        }
        // Reached only by the two handled branches, since the else branch returns after reporting
        // false, so the callback runs exactly once.
        callback(true, url)
    }
}
