// Stand-in for the web SDK, which no registry serves: it keeps what the app gives it.
package com.cynetor.vnwebsdk

import com.cynetor.vnwebsdk.models.User

/** The type of the handler that the web SDK reports analytics to. */
interface CyneTorWebAnalytics

object CyneTorWeb {
    var organization: String? = null
        private set
    var instance: String? = null
        private set
    var analytics: CyneTorWebAnalytics? = null
        private set
    var privateKeyAssetName: String? = null
        private set
    var user: User? = null
        private set

    fun initialize(organization: String, instance: String) {
        this.organization = organization
        this.instance = instance
    }

    fun configureAnalytics(analytics: CyneTorWebAnalytics) {
        this.analytics = analytics
    }

    fun setPrivateKeyAssetName(name: String) {
        privateKeyAssetName = name
    }

    fun setUser(user: User) {
        this.user = user
    }
}
