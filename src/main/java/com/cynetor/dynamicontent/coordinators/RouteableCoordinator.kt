/*
 * Both methods navigate with the NavController found from the given view, so that view must sit
 * inside a nav host.
 */
package com.cynetor.dynamicontent.coordinators

import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.navigation.navOptions
import com.cynetor.dynamicontent.ContentViewModel
import com.cynetor.dynamicontent.R

/**
 * Navigates from a view inside the nav host.
 */
class RouteableCoordinator {

    fun start(viewModel: ContentViewModel, view: View, actionId: Int) {
        // actionId may be a navigation action or a destination id.
        view.findNavController().navigate(actionId)
    }

    /**
     * Opens the in-app web view; without addToBackStack it takes the current destination's place.
     */
    fun startWebview(
        viewModel: ContentViewModel,
        view: View,
        title: String?,
        url: String,
        addToBackStack: Boolean = true
    ) {
        val navController = view.findNavController()
        // Example: from content_fragment with addToBackStack false, content_fragment is popped
        // inclusive before the web view is pushed, so back skips it; with no current destination
        // the options are empty.
        val options = if (addToBackStack) null else navOptions {
            navController.currentDestination?.let { popUpTo(it.id) { inclusive = true } }
        }
        // The title may be null and is passed on as given.
        navController.navigate(R.id.web_view_fragment, bundleOf("title" to title, "url" to url), options)
    }
}
