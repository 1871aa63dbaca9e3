// View bindings of the content layouts, written in the form that view binding generates.
package com.cynetor.dynamicontent.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.cynetor.dynamicontent.R
import com.google.android.material.appbar.AppBarLayout

/** View binding of fragment_content.xml. */
class FragmentContentBinding private constructor(val root: CoordinatorLayout) {
    /**
     * Every view is found once at construction; a missing id puts null into a non-null field and
     * throws right away.
     */
    val appBarLayout: AppBarLayout = root.findViewById(R.id.app_bar_layout)
    /**
     * The included layouts are bound through their own bindings, which require LinearLayout roots.
     */
    val appbarContent = LayoutAppBarContentBinding.bind(root.findViewById(R.id.appbar_content))
    val contentCarouselHorizontalRecyclerView: RecyclerView =
        root.findViewById(R.id.content_carousel_horizontal_recycler_view)
    val contentSingleHeroImageview: ImageView = root.findViewById(R.id.content_single_hero_imageview)
    val contentRecyclerView: RecyclerView = root.findViewById(R.id.content_recycler_view)
    val offlineStateLayout: FrameLayout = root.findViewById(R.id.offline_state_layout)
    val offlineState = LayoutOfflineStateBinding.bind(root.findViewById(R.id.offline_state))

    companion object {
        // Inflating with no parent drops the root's layout attributes; the caller attaches the
        // returned root.
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            bind(inflater.inflate(R.layout.fragment_content, null, false))

        @JvmStatic
        fun bind(view: View) = FragmentContentBinding(view as CoordinatorLayout)
    }
}

/** View binding of layout_app_bar_content.xml. */
class LayoutAppBarContentBinding private constructor(val root: LinearLayout) {
    /**
     * The back arrow, title image and title share this row with the variant chevron and the inbox
     * icon and badge.
     */
    val backNavImageView: ImageView = root.findViewById(R.id.back_nav_image_view)
    val titleImage: ImageView = root.findViewById(R.id.title_image)
    val title: TextView = root.findViewById(R.id.title)
    val dropDownChevronIcon: TextView = root.findViewById(R.id.drop_down_chevron_icon)
    val inboxIcon: TextView = root.findViewById(R.id.inbox_icon)
    val inboxBadge: View = root.findViewById(R.id.inbox_badge)

    companion object {
        @JvmStatic
        fun bind(view: View) = LayoutAppBarContentBinding(view as LinearLayout)
    }
}

/** View binding of layout_offline_state.xml. */
class LayoutOfflineStateBinding private constructor(val root: LinearLayout) {
    val contentEmptyOfflineImage: ImageView = root.findViewById(R.id.content_empty_offline_image)
    /**
     * Retry button of the offline view, shown when a screen has no content.
     */
    val contentEmptyRetryButton: Button = root.findViewById(R.id.content_empty_retry_button)

    companion object {
        @JvmStatic
        fun bind(view: View) = LayoutOfflineStateBinding(view as LinearLayout)
    }
}
