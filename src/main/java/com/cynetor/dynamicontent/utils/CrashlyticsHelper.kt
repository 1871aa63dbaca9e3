/*
 * A singleton whose log returns itself, so a message and an exception can be chained in one
 * expression.
 */
package com.cynetor.dynamicontent.utils

import android.util.Log

/**
 * Breadcrumbs and non-fatal errors, written to Logcat.
 */
object CrashlyticsHelper {
    private const val TAG = "Crashlytics"

    fun log(message: String): CrashlyticsHelper {
        Log.d(TAG, message)
        return this
    }

    fun logException(throwable: Throwable) {
        // The message may be null; the stack trace is written along with it.
        Log.e(TAG, throwable.message, throwable)
    }
}
