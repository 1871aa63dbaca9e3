// Stand-in for the Presence SDK's login types: only the members that the app uses.
package com.ticketmaster.presencesdk.login

object TMLoginApi {
    enum class BackendName { HOST, ARCHTICS }
}

object UserInfoManager {
    class MemberInfo(val memberId: String, val email: String, val firstName: String, val lastName: String)
}
