/*
 * Callback through which the ticket module reports, after configuring its SDK, whether a member is
 * signed in.
 */
package com.cynetor.arenatm.util

interface TicketmasterConfigListener {
    fun onPresenceSdkConfigured(isSignedIn: Boolean)
}
