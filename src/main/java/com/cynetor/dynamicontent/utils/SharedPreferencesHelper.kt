/*
 * Keeps the chosen page variant's data name in the private "dynamicontent" preferences file.
 */
package com.cynetor.dynamicontent.utils

import android.content.Context

/**
 * Stores the data name of the page variant that the user selected.
 */
class SharedPreferencesHelper {

    /**
     * Null until a choice is made, which makes the activity fall back to the default variant.
     */
    fun getSelectedPageVariantDataName(context: Context): String? =
        preferences(context).getString(SELECTED_PAGE_VARIANT, null)

    /**
     * apply updates memory at once and writes to disk later.
     */
    fun setSelectedPageVariantDataName(context: Context, dataName: String) =
        preferences(context).edit().putString(SELECTED_PAGE_VARIANT, dataName).apply()

    private fun preferences(context: Context) =
        context.getSharedPreferences("dynamicontent", Context.MODE_PRIVATE)

    private companion object {
        const val SELECTED_PAGE_VARIANT = "selected_page_variant"
    }
}
