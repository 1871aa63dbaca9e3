/*
 * Drives a bottom-navigation shell over the shared ContentViewModel. Picking a tab stores its
 * index, gives the view model a BottomNavManager for the nav host's controller and starts a fetch.
 * The fetched screen comes back through screenFetchedLiveData to onScreenFetched, which either
 * sets the content nav graph or passes the screen's route to the subclass. The first screen also
 * replays the launch intent, and every screen asks the subclass to set up its SDK until
 * completeInitialize is called. Back presses pop the nav stack first, then the menu backstack.
 */
package com.cynetor.arena_android

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.cynetor.dynamicontent.BottomNavManager
import com.cynetor.dynamicontent.ContentViewModel
import com.cynetor.dynamicontent.ContentViewModelFactory
import com.cynetor.dynamicontent.utils.SharedPreferencesHelper
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.json.JSONObject

/**
 * The app shell: one bottom navigation tab a screen name, each fetched from the content server and
 * shown in the nav host, or handed to onStandaloneComponentParsed when it is a single route.
 */
abstract class MainActivity : AppCompatActivity() {

    /**
     * Supplied by the subclass and used both by the viewModels delegate and as the default
     * provider factory, so any provider lookup on this activity builds ContentViewModel the same
     * way.
     */
    abstract val factory: ContentViewModelFactory

    val contentViewModel: ContentViewModel by viewModels { factory }

    override fun getDefaultViewModelProviderFactory() = factory

    /** Menu id -> the id of the view that the tab navigates from. */
    val startDestinations = mutableMapOf<Int, Int>()

    /**
     * Index of the tab whose screen was last requested; it is copied to currentMenuId when that
     * screen arrives.
     */
    var currentTabIndex = 0
        private set

    /** The nav host view, once the first screen has been shown. */
    var currentFrag: View? = null
        private set

    /**
     * Stays false until a subclass calls completeInitialize, and while it is false every fetched
     * screen calls initializeCyneTorSdk again.
     */
    private var isInitialized = false

    /**
     * Looked up on every access, so it is only usable after setContentView has run.
     */
    private val navHost
        get() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    private val bottomNav get() = findViewById<BottomNavigationView>(R.id.bottom_nav)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        contentViewModel.screenManager.progressBar = findViewById(R.id.progress_bar)
        // Each name becomes a menu item whose id and order are its array index, so the third name
        // gets id 2, and selectTab uses that id as the index into the content document's screens.
        resources.getStringArray(R.array.screen_name_list).forEachIndexed { index, name ->
            bottomNav.menu.add(Menu.NONE, index, index, name)
            startDestinations[index] = R.id.nav_host_fragment
        }
        bottomNav.setOnItemSelectedListener {
            selectTab(it.itemId)
            true
        }
        // Registered before selectTab(0) so that the first fetch's result reaches onScreenFetched.
        contentViewModel.screenFetchedLiveData.observe(this, ::onScreenFetched)
        selectTab(0)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /** Keeps the newest intent; deep links are checked once a screen is shown. */
    open fun handleIntent(intent: Intent?) {
        intent?.let(::setIntent)
    }

    open fun checkForDeeplink(view: View, intent: Intent?) {}

    open fun onStandaloneComponentParsed(standaloneRoute: String) {}

    /** Subclasses set up their SDKs for the page variant, then call completeInitialize. */
    open fun initializeCyneTorSdk(variantDataName: String) {}

    fun completeInitialize() {
        isInitialized = true
    }

    private fun selectTab(menuId: Int) {
        currentTabIndex = menuId
        contentViewModel.bottomNavManager = BottomNavManager(navHost.navController, menuId)
        contentViewModel.fetchScreen(this, menuId)
    }

    private fun onScreenFetched(screen: JSONObject?) {
        val route = screen?.optString("route").orEmpty()
        // A failed fetch gives a null screen and so an empty route, which also takes the nav graph
        // path.
        if (route.isEmpty()) {
            navHost.navController.setGraph(R.navigation.nav_graph)
        } else {
            onStandaloneComponentParsed(route)
        }
        contentViewModel.currentMenuId = currentTabIndex
        // Only the first screen gets here, so the launch intent is replayed once; later intents
        // come through onNewIntent.
        if (currentFrag == null) {
            currentFrag = navHost.requireView()
            handleIntent(intent)
        }
        if (!isInitialized) {
            // A stored choice wins, then the variant flagged default; with neither,
            // initializeCyneTorSdk is not called.
            val variantDataName = SharedPreferencesHelper().getSelectedPageVariantDataName(this)
                ?: contentViewModel.pageVariants.firstOrNull { it.default }?.dataName
            variantDataName?.let(::initializeCyneTorSdk)
        }
    }

    override fun onBackPressed() {
        val navController = navHost.navController
        if (navController.previousBackStackEntry != null) {
            navController.popBackStack()
        } else {
            // At a tab's root, setting selectedItemId to the previous menu id runs the item
            // listener and refetches that tab; an empty menu backstack falls back to the default
            // back handling.
            contentViewModel.popMenuBackstack()?.let { bottomNav.selectedItemId = it } ?: super.onBackPressed()
        }
    }
}
