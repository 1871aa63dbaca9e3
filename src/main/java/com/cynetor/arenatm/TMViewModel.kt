/*
 * Holds the Presence SDK, config listener and preference store, and passes login, logout, token
 * and screen events to an optional analytics sink. Login and logout run on the IO dispatcher:
 * login reports to analytics before it saves the email and member id, and logout clears them
 * before it reports. Every analytics call is skipped until setAnalytics supplies an
 * implementation. Ticket navigation goes through a coordinator created on first use.
 */
package com.cynetor.arenatm

import android.app.Application
import android.util.Log
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.ticketmaster.presencesdk.PresenceSDK
import com.cynetor.arenatm.interfaces.TMAnalytics
import com.cynetor.arenatm.util.CrashlyticsHelper
import com.cynetor.arenatm.util.SharedPreferencesHelper
import com.cynetor.arenatm.util.TicketmasterConfigListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class TMViewModel(
    application: Application,
    val sdk: PresenceSDK,
    internal val configListener: TicketmasterConfigListener,
    private val sharedPreferencesHelper: SharedPreferencesHelper
) : AndroidViewModel(application) {

    // region SDK interface

    private val coordinator: TMCoordinator by lazy { TMCoordinator() }

    private var analytics: TMAnalytics? = null

    /**
     * Read from preferences again on every access; a missing value becomes an empty string.
     */
    val userEmail get() = sharedPreferencesHelper.getTicketmasterEmail(getApplication()).orEmpty()
    val memberId get() = sharedPreferencesHelper.getTicketmasterMemberId(getApplication()).orEmpty()

    /**
     * Configures the Presence SDK in the view model scope.
     * @param listener Receives the Boolean outcome of the configuration.
     */
    fun configurePresenceSdk(
        listener: (user: Boolean) -> Unit
    ) = viewModelScope.launch {
        // Launched in viewModelScope, so the task is cancelled if the view model is cleared first.
        configurePresenceSdkTask(listener)
    }

    fun handleLogin(member: TMMember) = viewModelScope.launch(Dispatchers.IO) {
        analytics?.onUserDidLoginSuccessfully(member)
        sharedPreferencesHelper.setTicketmasterValues(getApplication(), member.email, member.memberId)
    }

    internal fun onAccessTokenDidUpdate(accessToken: String) {
        Log.d("TMViewModel", "Ticketmaster access token was updated.")
        CrashlyticsHelper.log("Ticketmaster access token was updated.")
        analytics?.onAccessTokenDidUpdate(accessToken)
    }

    fun trackScreenView(screenName: String) {
        analytics?.trackScreenView(screenName)
    }

    fun setAnalytics(tmAnalytics: TMAnalytics) {
        analytics = tmAnalytics
    }

    /**
     * Stored values are removed before analytics hears of the logout.
     */
    fun handleLogOut(isStandalone: Boolean) = viewModelScope.launch(Dispatchers.IO) {
        sharedPreferencesHelper.removeTicketmasterValues(getApplication())
        analytics?.onUserDidLogoutSuccessfully(isStandalone)
    }

    /**
     * Only logs the navigation graph; the back stack is left unchanged.
     */
    fun handleBackstack(navController: NavController) {
        Log.d(
            "BACKSTACK",
            navController.graph.toString()
        )
    }

    fun toTickets(view: View, isStandalone: Boolean = false) {
        coordinator.launchTickets(view, isStandalone)
    }

}
