// Stand-in for the web SDK's user model.
package com.cynetor.vnwebsdk.models

data class User(
    val id: String,
    val email: String,
    val firstName: String,
    val lastName: String,
    val phone: String?,
    val ticketingProvider: String,
    val ticketingToken: String?
)
