/*
 * Models a parsed content screen and turns content JSON arrays into these models.
 */
package com.cynetor.dynamicontent.ui.content

import org.json.JSONArray
import org.json.JSONObject

class ContentHeader(val title: String?, val headerCards: List<ContentItem>?)

/**
 * A row of a section, or a card of the header.
 */
class ContentItem(
    val title: String?,
    val url: String?,
    val imageUrl: String?,
    val tabbedWebView: Boolean,
    val showInBrowser: Boolean
) {
    var last = false
}

class ContentItemSection(val sectionTitle: String?, val itemList: List<ContentItem>?)

class ItemSectionView(val title: String)

class ItemSeparator

/**
 * A null array gives an empty list, so the !! runs only when the length is above 0; an element
 * that is not an object throws.
 */
internal fun JSONArray?.objects() = List(this?.length() ?: 0) { this!!.getJSONObject(it) }

internal fun JSONArray?.toContentItems() = objects().map {
    // Missing strings become null, and missing flags become false.
    ContentItem(
        it.optString("title", null),
        it.optString("url", null),
        it.optString("imageUrl", null),
        it.optBoolean("tabbedWebView"),
        it.optBoolean("showInBrowser")
    )
}
