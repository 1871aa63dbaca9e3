/*
 * Opens the tickets destination from a view inside a nav host.
 */
package com.cynetor.arenatm

import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.findNavController

class TMCoordinator {

    fun launchTickets(view: View, isStandalone: Boolean) {
        // The flag travels as the "isStandalone" argument; findNavController throws when the view
        // has no NavController above it.
        view.findNavController().navigate(R.id.tickets_fragment, bundleOf("isStandalone" to isStandalone))
    }
}
