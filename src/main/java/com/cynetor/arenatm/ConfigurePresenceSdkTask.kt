/*
 * Reads the ticket SDK's sign-in state and reports it once to each of two receivers.
 */
package com.cynetor.arenatm

/**
 * Hands the config listener, then the caller's listener, whether a member is signed in to host or
 * team.
 */
internal suspend fun TMViewModel.configurePresenceSdkTask(listener: (user: Boolean) -> Unit) {
    // Being signed in to either backend is enough for true.
    val isSignedIn = sdk.hasUserSignedIntoHost() || sdk.hasUserSignedIntoTeam()
    configListener.onPresenceSdkConfigured(isSignedIn)
    listener(isSignedIn)
}
