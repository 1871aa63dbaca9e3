/*
 * Renders a flat mixed list as views built in code and reports item taps by adapter position to a
 * listener.
 */
package com.cynetor.dynamicontent.ui.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cynetor.dynamicontent.ui.content.ContentItem
import com.cynetor.dynamicontent.ui.content.ItemSectionView

/**
 * The position indexes the whole list, headers and separators included.
 */
interface ContentAdapterListener {
    fun onItemSelected(position: Int)
}

/** Rows of a content screen: section titles, items and separators. */
class ContentAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listener: ContentAdapterListener? = null
    /**
     * ItemSectionView entries become titles, ContentItem entries become rows, and anything else,
     * null included, becomes a separator.
     */
    private var items: List<Any?>? = null

    fun setContentAdapterListener(listener: ContentAdapterListener) {
        this.listener = listener
    }

    fun setRecyclerViewItems(items: List<Any?>) {
        this.items = items
        // The whole list is redrawn; nothing is diffed.
        notifyDataSetChanged()
    }

    /**
     * Returns the same list instance, so a listener can turn a position back into its item.
     */
    fun getRecyclerViewItems() = items

    override fun getItemCount() = items?.size ?: 0

    /**
     * Example: [ItemSectionView, ContentItem, ItemSeparator] gives types 0, 1, 2.
     */
    override fun getItemViewType(position: Int) = when (items?.get(position)) {
        is ItemSectionView -> SECTION_TITLE
        is ContentItem -> ITEM
        else -> SEPARATOR
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Sizes and padding are raw pixels: separators are bare views two pixels tall in light
        // gray, and the rest are TextViews padded 48 by 32.
        val view = if (viewType == SEPARATOR) View(context) else TextView(context)
        view.layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, if (viewType == SEPARATOR) 2 else WRAP_CONTENT)
        if (viewType == SEPARATOR) view.setBackgroundColor(Color.LTGRAY) else view.setPadding(48, 32, 48, 32)
        if (viewType == SECTION_TITLE) (view as TextView).setTypeface(null, Typeface.BOLD)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Separators have nothing to bind, and titles get no click listener.
        when (val item = items?.get(position)) {
            is ItemSectionView -> (holder.itemView as TextView).text = item.title
            is ContentItem -> with(holder.itemView as TextView) {
                text = item.title
                // The position is read at click time, so it follows later list changes; it is
                // RecyclerView.NO_POSITION when the holder is no longer bound.
                setOnClickListener { listener?.onItemSelected(holder.bindingAdapterPosition) }
            }
        }
    }

    private companion object {
        const val SECTION_TITLE = 0
        const val ITEM = 1
        const val SEPARATOR = 2
    }
}
