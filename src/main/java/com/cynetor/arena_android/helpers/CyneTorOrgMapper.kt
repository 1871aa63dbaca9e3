/*
 * Reads web SDK settings for a page variant from string arrays kept index-aligned with the list of
 * variant data names.
 */
package com.cynetor.arena_android.helpers

import android.content.res.Resources
import com.cynetor.arena_android.R

/**
 * Each arrayId is a string array whose entries line up one for one with page_variant_data_names.
 */
enum class CyneTorOrgMapperType(val arrayId: Int) {
    ORDERNEXT_ORGANIZATION(R.array.ordernext_organizations),
    ORDERNEXT_INSTANCE(R.array.ordernext_instances),
    PEM_NAME(R.array.pem_names)
}

/**
 * Maps a page variant's data name to its web SDK values: the entry of the type's array at the
 * data name's index in page_variant_data_names. An unknown data name gets the first entry.
 */
class CyneTorOrgMapper(private val resources: Resources) {

    fun value(variantDataName: String, type: CyneTorOrgMapperType): String {
        val index = resources.getStringArray(R.array.page_variant_data_names).indexOf(variantDataName)
        // Every type's array must be at least as long as page_variant_data_names; a lookup that
        // misses gives index -1, which is raised to 0.
        return resources.getStringArray(type.arrayId)[index.coerceAtLeast(0)]
    }
}
