/*
 * Connects the content library's action hooks and the ticket module's callbacks to the app. A
 * selected link has the deeplink scheme cut off, and only the exact tickets route reaches the
 * route delegate. Every analytics, login, logout, token and configuration callback is written to
 * Logcat under one tag.
 */
package com.cynetor.arena_android.helpers

import android.content.Context
import android.util.Log
import com.cynetor.arenatm.TMMember
import com.cynetor.arenatm.interfaces.TMAnalytics
import com.cynetor.arenatm.interfaces.TMRouteDelegate
import com.cynetor.arenatm.util.TicketmasterConfigListener
import com.cynetor.dynamicontent.ActionHandler
import com.cynetor.vnwebsdk.CyneTorWebAnalytics

/**
 * Routes app links (the tickets route to the route delegate) and writes analytics events to
 * Logcat.
 */
class ArenaActionHandler(
    context: Context,
    private val routeDelegate: TMRouteDelegate,
    private val deeplinkScheme: String
) : ActionHandler, TMAnalytics, TicketmasterConfigListener, CyneTorWebAnalytics {

    override fun onRouteSelected(route: String) {
        handleRoute(route.substringAfter(deeplinkScheme), false)
    }

    fun handleRoute(route: String, isStandalone: Boolean) {
        // The match is exact, so "Tickets" or "tickets/" are logged as unhandled.
        if (route == TICKETS_ROUTE) {
            routeDelegate.toTickets(isStandalone)
        } else {
            Log.d(TAG, "No handler for route $route")
        }
    }

    override fun onAnalyticsEvent(eventName: String, metadata: Map<String, Any?>) {
        Log.d(TAG, "$eventName $metadata")
    }

    override fun onUserDidLoginSuccessfully(member: TMMember) {
        Log.d(TAG, "login ${member.memberId}")
    }

    override fun onUserDidLogoutSuccessfully(isStandalone: Boolean) {
        Log.d(TAG, "logout")
    }

    /**
     * Only the fact of the update is logged, never the token.
     */
    override fun onAccessTokenDidUpdate(accessToken: String) {
        Log.d(TAG, "access token updated")
    }

    override fun trackScreenView(screenName: String) {
        Log.d(TAG, "screen_view $screenName")
    }

    override fun onPresenceSdkConfigured(isSignedIn: Boolean) {
        Log.d(TAG, "Presence SDK configured, signed in: $isSignedIn")
    }

    private companion object {
        const val TAG = "ArenaActionHandler"
        const val TICKETS_ROUTE = "tickets"
    }
}
