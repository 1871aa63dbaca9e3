/*
 * Builds the ticket view model from the activity's application, its PresenceSDK instance, the
 * config listener and a fresh preferences helper.
 */
package com.cynetor.arenatm

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cynetor.arenatm.util.SharedPreferencesHelper
import com.cynetor.arenatm.util.TicketmasterConfigListener
import com.ticketmaster.presencesdk.PresenceSDK

class TMViewModelFactory(
    private val activity: FragmentActivity,
    private val configListener: TicketmasterConfigListener
) : ViewModelProvider.Factory {

    /**
     * modelClass is ignored and a TMViewModel is always built, so the unchecked cast holds only
     * when TMViewModel is the class asked for.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = TMViewModel(
        activity.application,
        PresenceSDK.getPresenceSDK(activity),
        configListener,
        SharedPreferencesHelper()
    ) as T
}
