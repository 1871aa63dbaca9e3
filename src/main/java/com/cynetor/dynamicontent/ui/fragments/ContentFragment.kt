/*
 * Shows a dynamic content screen: a vertical list built from `sectionList`, an optional header (a
 * carousel of cards or a single hero image) and an app bar with a title, header image or
 * page-variant selector, plus an inbox icon. `onViewCreated` logs a page view and launches
 * `onLoadContent`, which calls `loadContent` with this fragment on the main thread. `sectionList`
 * and `header` must be filled before `showContent` runs, because the adapter and header views are
 * built from them at that moment. Taps on list items and header cards go through
 * `FirestoreHelper.handleUrl`. Routes it does not handle reach `handleRouteIfNeeded`, which opens
 * PDFs externally and sends http routes to the browser or to an in-app webview. The app bar's
 * expanded state is tracked by an offset listener that is attached in `onResume` and removed in
 * `onStop`.
 */
package com.cynetor.dynamicontent.ui.fragments

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.cynetor.dynamicontent.ContentViewModel
import com.cynetor.dynamicontent.R
import com.cynetor.dynamicontent.coordinators.RouteableCoordinator
import com.cynetor.dynamicontent.databinding.FragmentContentBinding
import com.cynetor.dynamicontent.databinding.LayoutAppBarContentBinding
import com.cynetor.dynamicontent.firestore.FirestoreHelper
import com.cynetor.dynamicontent.models.DCContentSelectionEvent
import com.cynetor.dynamicontent.ui.adapters.ContentAdapter
import com.cynetor.dynamicontent.ui.adapters.ContentAdapterListener
import com.cynetor.dynamicontent.ui.adapters.FeaturedItemAdapter
import com.cynetor.dynamicontent.ui.adapters.FeaturedItemAdapterListener
import com.cynetor.dynamicontent.ui.content.ContentHeader
import com.cynetor.dynamicontent.ui.content.ContentItem
import com.cynetor.dynamicontent.ui.content.ContentItemSection
import com.cynetor.dynamicontent.ui.content.ItemSectionView
import com.cynetor.dynamicontent.ui.content.ItemSeparator
import com.cynetor.dynamicontent.utils.CrashlyticsHelper
import com.cynetor.dynamicontent.utils.SharedPreferencesHelper
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Open class that is its own listener for view clicks, list item taps, carousel card taps and app
 * bar offset changes. Subclasses can override `viewModel`, `screenName`, `canChangePageVariant`,
 * `onLoadContent`, `onRetryButtonClicked` and `onInboxUpdated`.
 */
open class ContentFragment : Fragment(),
    View.OnClickListener,
    ContentAdapterListener,
    FeaturedItemAdapterListener,
    AppBarLayout.OnOffsetChangedListener {

    /**
     * Assigned in `onCreateView`; any earlier read throws `UninitializedPropertyAccessException`.
     */
    protected lateinit var binding: FragmentContentBinding
    /**
     * Scoped to the host activity, so every fragment of that activity gets the same
     * `ContentViewModel` instance.
     */
    protected open val viewModel by activityViewModels<ContentViewModel>()
    private val coordinator = RouteableCoordinator()
    private var appBarLayout: AppBarLayout? = null
    /**
     * Written by `onOffsetChanged` and read in `onResume`, so a bar the user had collapsed stays
     * collapsed when the fragment resumes.
     */
    private var appBarLayoutIsExpanded: Boolean = true
    /**
     * Stays null until `showContent` runs, so `configureAppBar` cannot choose the header image
     * before then.
     */
    private var titleImageView: ImageView? = null
    private var title: String? = null
    /**
     * Filled from outside this class and flattened by `setupAdapter`; if it is empty, no adapter
     * is attached to the list.
     */
    internal val sectionList: ArrayList<ContentItemSection> = arrayListOf()
    internal var header: ContentHeader? = null
        set(value) {
            // Keeps `title` in step with the header, so setting a null header also clears `title`.
            field = value
            title = value?.title
        }

    /**
     * Lazy, so it reads `screenManager.screenName` once, on first access, and keeps that value
     * even if the screen manager changes later.
     */
    protected open val screenName: String? by lazy { viewModel.screenManager.screenName }

    private var currentMenuId: Int? = null

    /**
     * True if the content fragment allows the user to toggle between multiple page variants
     */
    protected open val canChangePageVariant: Boolean = true


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // `binding` is created here, before `onViewCreated` and every other method that touches
        // the views.
        CrashlyticsHelper.log("ContentFragment: onCreateView()")
        // Inflate the layout for this fragment
        binding = FragmentContentBinding.inflate(inflater)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Log.d("ContentFrag.TAGS", "onViewCreated()")
        CrashlyticsHelper.log("ContentFragment: onViewCreated()")

        // The progress bar lives on the shared screen manager; it is hidden once this view exists,
        // so it is not left spinning over the content.
        val progressBar = viewModel.screenManager.progressBar
        if (progressBar?.isShown == true) {
            progressBar.visibility = View.GONE
        }

        Log.d("ContentFrag.TAGStitle", title ?: "No Title - Screen name is: $screenName")

        // Sends the page view only when a screen name exists; otherwise it records a non-fatal
        // exception instead of an analytics event.
        if (screenName != null) {
            viewModel.actionHandler.onAnalyticsEvent(
                "page_view",
                analyticsMap(screenName!!)
            )
        } else {
            CrashlyticsHelper.log("ContentFragment onViewCreated() screenManager.screenName is null")
                .logException(Throwable("ScreenManager.screenName is null. May be an issue with the Fragment being created before the fetch is complete, which breaks our lifecycle."))
        }

        // Runs in the view lifecycle scope, so the load is cancelled if the view is destroyed
        // before it finishes.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            onLoadContent()
        }

        // Bound to the view lifecycle owner, so the observer is removed when the view is destroyed
        // and the badge is not updated on a dead binding.
        viewModel.inboxUpdatedLiveData.observe(viewLifecycleOwner, ::onInboxUpdated)
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        CrashlyticsHelper.log("ContentFragment: onAttach()")
    }

    override fun onDetach() {
        super.onDetach()
        CrashlyticsHelper.log("ContentFragment: onDetach()")
    }

    override fun onResume() {
        super.onResume()
        CrashlyticsHelper.log("ContentFragment: onResume()")

        // Paired with the removal in `onStop`.
        appBarLayout?.addOnOffsetChangedListener(this)

        if (!appBarLayoutIsExpanded) {
            // Collapses the bar without animation, restoring the state recorded by
            // `onOffsetChanged`.
            appBarLayout?.setExpanded(false, false)
        }

    }

    override fun onPause() {
        super.onPause()
        CrashlyticsHelper.log("ContentFragment: onPause()")
    }

    override fun onStop() {
        super.onStop()

        appBarLayout?.removeOnOffsetChangedListener(this)
    }

    /**
     * Switches to Main explicitly, whatever dispatcher the caller uses; subclasses may override
     * this to load content another way.
     */
    protected open suspend fun onLoadContent() {
        withContext(Dispatchers.Main) {
            loadContent(this@ContentFragment)
        }
    }

    /**
     * Hides the list and shows the offline layout; the retry button's tap reaches `onClick`, which
     * calls `onRetryButtonClicked`.
     */
    internal fun showEmptyContentView(binding: FragmentContentBinding) {
        binding.contentRecyclerView.visibility = View.GONE
        binding.offlineStateLayout.visibility = View.VISIBLE

        binding.offlineState.contentEmptyRetryButton.setOnClickListener(this)

        // The image is replaced only when connectivity provides a drawable; otherwise the layout's
        // own image stays.
        viewModel.connectivity.offlineDrawable?.let {
            binding.offlineState.contentEmptyOfflineImage.setImageDrawable(it)
        }

    }

    /**
     * `headerType` -3 shows the carousel and -2 shows the hero image; any other value shows
     * neither. `appBarLayout` and `titleImageView` are set before `configureAppBar`, because its
     * header-image check needs `titleImageView`.
     */
    internal fun showContent(binding: FragmentContentBinding, headerType: Int) {
        binding.contentRecyclerView.visibility = View.VISIBLE
        binding.offlineStateLayout.visibility = View.GONE
        appBarLayout = binding.appBarLayout
        titleImageView = binding.appbarContent.titleImage

        configureAppBar(binding.appbarContent)
        // The horizontal child offset is applied only for the carousel header.
        configureContentList(
            binding.contentRecyclerView,
            headerType == -3
        )

        // -3: carousel of header cards, -2: single hero image
        when (headerType) {
            -3 -> {
                val featuredItemAdapter = FeaturedItemAdapter(requireActivity()).apply {
                    setRecyclerViewItems(header?.headerCards)
                    setFeaturedItemAdapterListener(this@ContentFragment)
                }

                binding.contentCarouselHorizontalRecyclerView.apply {
                    adapter = featuredItemAdapter
                    visibility = View.VISIBLE
                }
            }
            -2 -> {

                // Loads the first header card's image; `DiskCacheStrategy.DATA` caches the
                // downloaded source data and `dontTransform` leaves the image unscaled by Glide.
                Glide.with(binding.root)
                    .load(header?.headerCards?.first()?.imageUrl)
                    .placeholder(R.drawable.hero_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .apply(RequestOptions().dontTransform())
                    .into(binding.contentSingleHeroImageview)

                // A tap here reaches `onClick`, which routes header card 0.
                binding.contentSingleHeroImageview.setOnClickListener(this)
                binding.contentSingleHeroImageview.visibility = View.VISIBLE


            }
        }
    }

    /**
     * Precedence: page variants first, then the header image, then the plain title. For example,
     * with variants enabled and `canChangePageVariant` true, the variant title is shown even when
     * a header image exists. `appBarTitle` defaults to the current `title`, and a null title
     * becomes an empty string.
     */
    internal fun configureAppBar(
        appBarBinding: LayoutAppBarContentBinding,
        appBarTitle: String? = title
    ) {
        val screenManager = viewModel.screenManager

        // All three conditions must hold; `titleImageView` is non-null only after `showContent`
        // has run.
        val hasHeaderImage =
            screenManager.headerImageDrawable != null &&
                    titleImageView != null &&
                    canChangePageVariant

        when {
            viewModel.arePageVariantsEnabled && canChangePageVariant -> {
                configureHeaderTitleForSelectedPageVariant(appBarTitle ?: "")

                showHeaderIconIfAvailable()
            }
            hasHeaderImage -> {
                configureHeaderImage()
            }
            else -> {
                configureHeaderTitle(appBarTitle ?: "")
            }
        }

        // The inbox icon stays hidden unless the content configuration has an inbox; its taps go
        // to `onClick`.
        if (viewModel.contentConfiguration.hasInbox) {
            // Configure Inbox icon
            appBarBinding.inboxIcon.setOnClickListener(this)
            appBarBinding.inboxIcon.visibility = View.VISIBLE
        }
    }

    private fun configureHeaderTitle(title: String) {
        // Upper-cased with the device's default locale, so the result can differ between locales.
        binding.appbarContent.title.text = title.uppercase(Locale.getDefault())
        showHeaderTitle()
    }

    /**
     * Title choice: the variant whose `dataName` matches the stored selection, else the variant
     * flagged default, else `fallbackTitle`. For example, with a stored "b" and variants
     * a(default) and b, the title is b's `friendlyName`; with nothing matching, it is a's.
     */
    internal fun configureHeaderTitleForSelectedPageVariant(fallbackTitle: String) {
        val selectedPageVariantDataName =
            SharedPreferencesHelper().getSelectedPageVariantDataName(requireContext())

        val selectedVariant =
            viewModel.pageVariants.firstOrNull { it.dataName == selectedPageVariantDataName }

        if (selectedVariant == null) {
            val defaultPageVariant = viewModel.pageVariants.firstOrNull { it.default }
            binding.appbarContent.title.text = defaultPageVariant?.friendlyName ?: fallbackTitle
        } else {
            binding.appbarContent.title.text = selectedVariant.friendlyName
        }

        makeHeaderTappable()

        showHeaderTitle()
    }

    private fun showHeaderIconIfAvailable() {
        // Made visible even when the screen manager's icon drawable is null, in which case the
        // view shows no image.
        binding.appbarContent.backNavImageView.apply {
            setImageDrawable(viewModel.screenManager.headerIconDrawable)
            visibility = View.VISIBLE
        }
    }

    private fun configureHeaderImage() {
        titleImageView?.setImageDrawable(viewModel.screenManager.headerImageDrawable)
        showHeaderImage()
    }

    private fun makeHeaderTappable() {
        // Show header chevron
        binding.appbarContent.dropDownChevronIcon.visibility = View.VISIBLE

        // Make title and chevron tappable
        binding.appbarContent.title.setOnClickListener {
            showPageVariantSelector()
        }

        binding.appbarContent.dropDownChevronIcon.setOnClickListener {
            showPageVariantSelector()
        }
    }

    /**
     * The title and the title image are shown one at a time; this pair of helpers switches between
     * them.
     */
    private fun showHeaderTitle() {
        binding.appbarContent.title.visibility = View.VISIBLE
        titleImageView?.isVisible = false
    }

    private fun showHeaderImage() {
        binding.appbarContent.title.visibility = View.GONE
        titleImageView?.isVisible = true
    }

    /**
     * The selector's outcome is handled by the callback that `pageVariantSelectorCallback` builds
     * for this fragment.
     */
    private fun showPageVariantSelector() {
        viewModel.getPageVariants(
            requireContext(),
            pageVariantSelectorCallback(this)
        )
    }

    /**
     * Initializes recycle view
     */
    private fun configureContentList(recyclerView: RecyclerView, shouldOffsetHorizontally: Boolean = false) {
        // Shifts the children 10 pixels left; the cast requires the layout to set a
        // `LinearLayoutManager`, or it throws `ClassCastException`.
        if (shouldOffsetHorizontally) {
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            layoutManager.offsetChildrenHorizontal(-10)
        }

        // With an empty `sectionList`, the RecyclerView keeps whatever adapter it already had.
        setupAdapter()?.let {
            recyclerView.adapter = it
        }
    }



    /**
     * Initialize adapter with list of items inside the section list
     */
    private fun setupAdapter(): ContentAdapter? {

        // Flattens the sections. For example, a section titled "News" with 2 items, then one with
        // an empty title and 1 item, gives [header "News", item, item(last), separator,
        // item(last), separator]. A null or empty title adds no header, and a section without
        // items adds only its header.
        if (sectionList.isEmpty()) {
            return null
        }

        val adapter = ContentAdapter(requireActivity())
        adapter.setContentAdapterListener(this)

        val items = mutableListOf<Any?>()
        sectionList.forEach { section ->
            section.sectionTitle?.let {
                if (it.isNotEmpty()) items.add(ItemSectionView(it))
            }
            val itemList = section.itemList
            if (!itemList.isNullOrEmpty()) {
                val lastIndex = itemList.lastIndex
                itemList.forEachIndexed { index, contentItem ->
                    if (index == lastIndex) {
                        // Sets the flag on the `ContentItem` object itself and never clears it.
                        contentItem.last = true
                    }
                    items.add(contentItem)

                    if (index == lastIndex) {
                        items.add(ItemSeparator())
                    }
                }
            }
        }

        adapter.setRecyclerViewItems(items)

        return adapter

    }

    /**
     * `position` must be a valid index into `headerCards`; a null or empty card list, or a card
     * with a null or empty URL, does nothing.
     */
    private fun routeHeaderUrl(position: Int) {
        header?.headerCards?.let {
            if (it.isNotEmpty()) {
                it[position]
            } else {
                null
            }
        }?.let {
            val url = it.url

            if (!url.isNullOrEmpty()) {
                // The callback reports whether `handleUrl` dealt with the URL and which route to
                // use; it is passed on with the card's `showInBrowser` flag.
                FirestoreHelper().handleUrl(
                    url,
                    requireActivity(),
                    requireView(),
                    viewModel,
                    it.title,
                    it.tabbedWebView
                ) { handled, route ->
                    handleRouteIfNeeded(handled, route, it.showInBrowser)
                }
            }
        }
    }

    private fun routeItemUrl(contentItem: ContentItem) {
        // A null URL is passed as an empty string; `onItemSelected` only calls this for non-empty
        // URLs.
        FirestoreHelper().handleUrl(
            contentItem.url ?: "",
            requireActivity(),
            requireView(),
            viewModel,
            contentItem.title,
            contentItem.tabbedWebView,
        ) { handled, route ->
            handleRouteIfNeeded(handled, route, contentItem.showInBrowser)
        }
    }

    /**
     * The PDF check ignores case ("a.PDF" matches), but the http check is case-sensitive and
     * matches anywhere in the route. PDFs win, so an http PDF opens externally even when
     * `showInBrowser` is false. Routes matching neither branch are ignored.
     */
    internal fun handleRouteIfNeeded(handled: Boolean, route: String, showInBrowser: Boolean = false) {
        if (handled) {
            // No routing needed
            return
        }

        val downcaseUrl = route.lowercase()
        when {
            downcaseUrl.endsWith(".pdf") -> {
                // Open PDF in alternative intent
                openExternally(route)
            }
            route.contains("http") -> {
                // Open web url
                handleWebRoute(route, showInBrowser)
            }
        }
    }

    /**
     * `viewLifecycleOwner` throws `IllegalStateException` if the fragment has no view when this is
     * called.
     */
    private fun openExternally(route: String) = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(route)
        }

        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No app on the device can open it, so the tap does nothing.
        }
    }

    /**
     * When `showInBrowser` is false, the route opens in the in-app webview under the fragment's
     * title; this is skipped when the view is already gone.
     */
    private fun handleWebRoute(route: String, showInBrowser: Boolean) {
        if (showInBrowser) {
            openExternally(route)
        } else {
            getView()?.let {
                coordinator.startWebview(viewModel, it, title, route)
            }
        }
    }

    /*
    * Click view handler
    */
    override fun onClick(v: View?) {
        // Dispatch is by view ID; clicks from any other view are ignored.
        when (v?.id) {
            R.id.inbox_icon -> {
                coordinator.start(viewModel, requireView(), R.id.action_to_inbox)
            }

            R.id.content_empty_retry_button -> {
                onRetryButtonClicked()
            }

            R.id.content_single_hero_imageview -> {
                routeHeaderUrl(0)
            }
        }
    }

    /**
     * Refetches the current bottom-navigation tab; `bottomNavManager` must be non-null or the `!!`
     * throws.
     */
    protected open fun onRetryButtonClicked() {
        viewModel.fetchScreen(
            requireActivity(),
            viewModel.bottomNavManager!!.currentTabIndex
        )
    }

    override fun onItemSelected(position: Int) {

        // Requires a `ContentAdapter` on the list, and `position` must point at a `ContentItem` in
        // the flattened list, not at a header or separator.
        val items = (binding.contentRecyclerView.adapter as ContentAdapter).getRecyclerViewItems()
        val selectedItem = items?.get(position) as ContentItem

        if (!selectedItem.url.isNullOrEmpty()) {
            CrashlyticsHelper.log(
                    "ContentFragment: onItemSelected() at position $position, title = ${selectedItem.title}"
            )

            // The event supplies the analytics name and metadata for this selection.
            val event = DCContentSelectionEvent(requireContext(), selectedItem, viewModel.screenManager)

            //Track selection
            viewModel.actionHandler.onAnalyticsEvent(
                    event.eventName,
                    event.metadata,
            )

            routeItemUrl(selectedItem)
        }
    }

    override fun onFeatureClicked(position: Int) {
        CrashlyticsHelper.log("ContentFragment onFeatureClicked() at position $position")

        routeHeaderUrl(position)
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // Only an offset of 0 counts as expanded; any scroll at all marks the bar as collapsed.
        appBarLayoutIsExpanded = verticalOffset == 0
    }

    protected open fun onInboxUpdated(hasUnreadItems: Boolean) {
        // The badge is shown only while there are unread inbox items.
        val visibility = if (hasUnreadItems) View.VISIBLE else View.GONE
        binding.appbarContent.inboxBadge.visibility = visibility
    }

    /**
     * Map sent with the page-view event in `onViewCreated`.
     */
    private fun analyticsMap(screenName: String) = mapOf("screenName" to screenName, "page_type" to "Dynamic Page")

}
