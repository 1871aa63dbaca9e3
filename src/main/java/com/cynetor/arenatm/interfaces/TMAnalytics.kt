/*
 * Callbacks the view model uses to report login, logout, token refresh and screen views.
 */
package com.cynetor.arenatm.interfaces

import com.cynetor.arenatm.TMMember

interface TMAnalytics {

    fun onUserDidLoginSuccessfully(member: TMMember)

    fun onUserDidLogoutSuccessfully(isStandalone: Boolean)

    fun onAccessTokenDidUpdate(accessToken: String)

    fun trackScreenView(screenName: String)

}
