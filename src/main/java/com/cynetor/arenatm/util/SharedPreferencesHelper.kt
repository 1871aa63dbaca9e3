/*
 * Keeps the member's email and id in the private "arenatm" preferences file, written together and
 * removed together.
 */
package com.cynetor.arenatm.util

import android.content.Context

/**
 * Stores the signed-in Ticketmaster member's email and member id.
 */
class SharedPreferencesHelper {

    fun getTicketmasterEmail(context: Context): String? = preferences(context).getString(EMAIL, null)

    fun getTicketmasterMemberId(context: Context): String? = preferences(context).getString(MEMBER_ID, null)

    /**
     * Both keys go in one edit, so this call never leaves one without the other; apply updates
     * memory at once and writes to disk later.
     */
    fun setTicketmasterValues(context: Context, email: String, memberId: String) =
        preferences(context).edit().putString(EMAIL, email).putString(MEMBER_ID, memberId).apply()

    fun removeTicketmasterValues(context: Context) =
        preferences(context).edit().remove(EMAIL).remove(MEMBER_ID).apply()

    /**
     * A separate file from the content library's "dynamicontent" one, so their keys cannot
     * collide.
     */
    private fun preferences(context: Context) = context.getSharedPreferences("arenatm", Context.MODE_PRIVATE)

    private companion object {
        const val EMAIL = "ticketmaster_email"
        const val MEMBER_ID = "ticketmaster_member_id"
    }
}
