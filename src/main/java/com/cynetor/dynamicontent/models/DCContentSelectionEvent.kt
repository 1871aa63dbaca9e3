/*
 * Builds the name and metadata of the analytics event sent when a content item is tapped, in the
 * shape ActionHandler.onAnalyticsEvent takes.
 */
package com.cynetor.dynamicontent.models

import android.content.Context
import com.cynetor.dynamicontent.ScreenManager
import com.cynetor.dynamicontent.ui.content.ContentItem

/**
 * The analytics event of a tap on a content item.
 */
class DCContentSelectionEvent(context: Context, item: ContentItem, screenManager: ScreenManager) {
    val eventName = "content_selection"
    /**
     * mapOf keeps insertion order, so a logged map reads screenName, title, url, and any of them
     * may be null.
     */
    val metadata = mapOf(
        "screenName" to screenManager.screenName,
        "title" to item.title,
        "url" to item.url
    )
}
