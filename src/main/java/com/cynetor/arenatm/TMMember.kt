/*
 * Record of a signed-in ticket member; as a data class it compares by all four fields.
 */
package com.cynetor.arenatm

data class TMMember(
    val memberId: String,
    val firstName: String,
    val lastName: String,
    val email: String
)
