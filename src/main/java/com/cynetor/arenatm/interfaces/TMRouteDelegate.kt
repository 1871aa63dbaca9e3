/*
 * Routing callback that opens the tickets screen, given a standalone flag.
 */
package com.cynetor.arenatm.interfaces

interface TMRouteDelegate {
    fun toTickets(isStandalone: Boolean)
}
