/*
 * Launches the arena activity under Robolectric and prints the bottom navigation tab titles, the
 * screen manager's screen name, the title view's text and the list's sections and items. It
 * depends on launchArena having already idled until the first fragment is visible, so every view
 * read here is filled in.
 */
package com.cynetor.arena_android

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cynetor.dynamicontent.ui.adapters.ContentAdapter
import com.cynetor.dynamicontent.ui.content.ContentItem
import com.cynetor.dynamicontent.ui.content.ItemSectionView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The README's start example: launches ArenaActivity and prints what its first screen shows. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = launchArena()
        val menu = activity.findViewById<BottomNavigationView>(R.id.bottom_nav).menu
        println("Tabs: " + (0 until menu.size()).joinToString { menu.getItem(it).title })
        println("Screen: " + activity.contentViewModel.screenManager.screenName)
        println("Title: " + activity.findViewById<TextView>(R.id.title).text)
        // The adapter is cast to ContentAdapter, and a null item list prints nothing; entries that
        // are neither sections nor content items are skipped, and sections print flush with items
        // indented under them in list order.
        val list = activity.findViewById<RecyclerView>(R.id.content_recycler_view)
        (list.adapter as ContentAdapter).getRecyclerViewItems()?.forEach {
            if (it is ItemSectionView) println("Section: " + it.title)
            if (it is ContentItem) println("  Item: " + it.title)
        }
    }
}
