// Stand-in for the Presence SDK (ticketing sign-in), which no registry serves: only the members
// that the app calls. Nobody is signed in unless a test signs a member in through signedInMembers.
package com.ticketmaster.presencesdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.ticketmaster.presencesdk.login.TMLoginApi.BackendName
import com.ticketmaster.presencesdk.login.UserInfoManager.MemberInfo

class PresenceSDK private constructor() {

    val signedInMembers = mutableMapOf<BackendName, MemberInfo>()

    fun hasUserSignedIntoHost() = BackendName.HOST in signedInMembers

    fun hasUserSignedIntoTeam() = BackendName.ARCHTICS in signedInMembers

    /** Answers later on the main thread, as the sign-in service does. */
    fun getMemberInfo(backendName: BackendName, callback: (MemberInfo?, String?) -> Unit) {
        val member = signedInMembers[backendName]
        Handler(Looper.getMainLooper()).post {
            callback(member, if (member == null) "Not signed in to $backendName" else null)
        }
    }

    companion object {
        private val sdk = PresenceSDK()

        @JvmStatic
        fun getPresenceSDK(context: Context) = sdk
    }
}
