/*
 * Lets the ticket module use the content library's Logcat helper under its own package.
 */
package com.cynetor.arenatm.util

typealias CrashlyticsHelper = com.cynetor.dynamicontent.utils.CrashlyticsHelper
