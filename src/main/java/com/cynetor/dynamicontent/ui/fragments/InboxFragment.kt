/*
 * Shows the inbox as a single untitled section, reusing the content screen's layout.
 */
package com.cynetor.dynamicontent.ui.fragments

import com.cynetor.dynamicontent.R
import com.cynetor.dynamicontent.ui.content.ContentHeader
import com.cynetor.dynamicontent.ui.content.ContentItemSection

/**
 * The inbox destination: a content screen that lists the inbox items.
 */
class InboxFragment : ContentFragment() {

    /**
     * The variant selector never appears on the inbox.
     */
    override val canChangePageVariant = false

    override val screenName: String? get() = getString(R.string.inbox)

    /**
     * The fetched screen is not read: the items come from the last parsed document, and content is
     * shown with header type 0 even when the inbox is empty.
     */
    override suspend fun onLoadContent() {
        header = ContentHeader(getString(R.string.inbox), null)
        sectionList.clear()
        sectionList.add(ContentItemSection(null, viewModel.inboxItems))
        showContent(binding, 0)
    }
}
