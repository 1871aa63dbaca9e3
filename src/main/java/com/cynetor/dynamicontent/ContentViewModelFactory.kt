/*
 * Builds ContentViewModel from the drawables and action handler given once at construction.
 */
package com.cynetor.dynamicontent

import android.app.Application
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ContentViewModelFactory(
    private val context: Context,
    private val offlineDrawable: Drawable?,
    private val headerIconDrawable: Drawable?,
    private val actionHandler: ActionHandler
) : ViewModelProvider.Factory {

    /**
     * modelClass is ignored, and each create gets a fresh Connectivity and ScreenManager wrapping
     * the same drawables.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ContentViewModel(
        context.applicationContext as Application,
        actionHandler,
        Connectivity(offlineDrawable),
        ScreenManager(headerIconDrawable)
    ) as T
}
