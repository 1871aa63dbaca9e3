/*
 * Turns the fetched screen into the fragment's header and sections, and builds the dialog that
 * switches page variants.
 */
package com.cynetor.dynamicontent.ui.fragments

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.cynetor.dynamicontent.ContentViewModel
import com.cynetor.dynamicontent.PageVariant
import com.cynetor.dynamicontent.databinding.FragmentContentBinding
import com.cynetor.dynamicontent.ui.content.ContentHeader
import com.cynetor.dynamicontent.ui.content.ContentItemSection
import com.cynetor.dynamicontent.ui.content.objects
import com.cynetor.dynamicontent.ui.content.toContentItems
import com.cynetor.dynamicontent.utils.SharedPreferencesHelper

/**
 * The same activity-scoped instance that the activity creates through its factory.
 */
private val ContentFragment.contentViewModel
    get() = ViewModelProvider(requireActivity())[ContentViewModel::class.java]

/**
 * Fills the fragment's header and sections from the fetched screen and shows them, or shows the
 * offline view when there is no content.
 */
fun loadContent(fragment: ContentFragment) {
    // Binds the fragment's already inflated view on every load.
    val binding = FragmentContentBinding.bind(fragment.requireView())
    val screen = fragment.contentViewModel.screen
    // A header exists only when the screen has a "header" object; missing cards give an empty
    // list.
    fragment.header = screen?.optJSONObject("header")?.let {
        ContentHeader(it.optString("title", null), it.optJSONArray("cards").toContentItems())
    }
    fragment.sectionList.clear()
    // Cleared first so that a reload replaces the sections instead of appending to them; sections
    // without items get empty lists.
    screen?.optJSONArray("sections").objects().mapTo(fragment.sectionList) {
        ContentItemSection(it.optString("title", null), it.optJSONArray("items").toContentItems())
    }
    // && binds tighter than ||, so the offline view shows for a null screen, or for one with
    // neither header nor sections; a header alone still shows content.
    if (screen == null || fragment.header == null && fragment.sectionList.isEmpty()) {
        fragment.showEmptyContentView(binding)
    } else {
        // A missing headerType reads as 0.
        fragment.showContent(binding, screen.optInt("headerType"))
    }
}

/**
 * Shows a selector of the page variants' friendly names; the choice is stored, shown as the title
 * and handed to onPageVariantSelectedCallback.
 */
fun pageVariantSelectorCallback(fragment: ContentFragment): (List<PageVariant>) -> Unit = { variants ->
    AlertDialog.Builder(fragment.requireContext())
        .setItems(variants.map { it.friendlyName }.toTypedArray()) { _, which ->
            val dataName = variants[which].dataName
            // Stored before the title and callback change, so any later read of the preference
            // sees the new choice.
            SharedPreferencesHelper().setSelectedPageVariantDataName(fragment.requireContext(), dataName)
            // An empty string stands in when there is no header title.
            fragment.configureHeaderTitleForSelectedPageVariant(fragment.header?.title ?: "")
            fragment.contentViewModel.onPageVariantSelectedCallback?.invoke(dataName)
        }
        .show()
}
