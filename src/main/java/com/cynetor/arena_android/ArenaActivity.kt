/*
 * Connects ticketing sign-in, deep links, standalone tabs and web SDK setup to the shared content
 * view model of the parent activity. Creation registers a page-variant callback that sets up
 * CyneTorWeb from org mapper values and then asks the Presence SDK for signed-in members. Each
 * member found is passed to CyneTorWeb as its user and to TMViewModel as a login. Deep links and
 * native standalone routes go through the one lazy ArenaActionHandler, and toTickets may pop a
 * standalone route and records the menu id on the back stack before handing the current view to
 * TMViewModel.
 */
package com.cynetor.arena_android

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavGraph
import com.ticketmaster.presencesdk.PresenceSDK
import com.ticketmaster.presencesdk.login.TMLoginApi
import com.ticketmaster.presencesdk.login.UserInfoManager.MemberInfo
import com.cynetor.arena_android.helpers.ArenaActionHandler
import com.cynetor.arena_android.helpers.CyneTorOrgMapper
import com.cynetor.arena_android.helpers.CyneTorOrgMapperType
import com.cynetor.arenatm.TMMember
import com.cynetor.arenatm.TMViewModel
import com.cynetor.arenatm.TMViewModelFactory
import com.cynetor.arenatm.interfaces.TMRouteDelegate
import com.cynetor.dynamicontent.ContentViewModelFactory
import com.cynetor.dynamicontent.coordinators.RouteableCoordinator
import com.cynetor.dynamicontent.utils.CrashlyticsHelper
import com.cynetor.vnwebsdk.CyneTorWeb
import com.cynetor.vnwebsdk.models.User

class ArenaActivity : MainActivity(), TMRouteDelegate
{
    // Built on first use and then shared by both view model factories, web analytics and route
    // handling, so all of them report through one instance.
    private val actionHandler: ArenaActionHandler by lazy {
        ArenaActionHandler(
            this,
            this,
            getString(R.string.dyc_deeplink_scheme)
        )
    }

    private val tmViewModel : TMViewModel by lazy {
        val factory = TMViewModelFactory(this, actionHandler)
        // The provider is scoped to this activity, so the same TMViewModel is returned for later
        // lookups within the activity's lifetime.
        ViewModelProvider(this, factory)[TMViewModel::class.java]
    }

    override val factory: ContentViewModelFactory by lazy {
        ContentViewModelFactory(this, null, null, actionHandler)
    }

    private val orgMapper : CyneTorOrgMapper by lazy {
        CyneTorOrgMapper(resources)
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // Choosing a page variant later re-runs SDK setup and the sign-in check through this
        // callback.
        contentViewModel.onPageVariantSelectedCallback = ::onPageVariantSelected

        contentViewModel.screenManager.headerImageDrawable = ContextCompat.getDrawable(this, R.drawable.title_bar_logo)

        setUserIfSignedIn()
    }

    override fun onResume() {
        super.onResume()
        // Analytics are handed to the ticket view model again on every resume, not only on first
        // creation.
        tmViewModel.setAnalytics(actionHandler)
    }

    private fun setUserIfSignedIn()
    {
        val presenceSDK = PresenceSDK.getPresenceSDK(this)
        // Host and team are checked independently, so a user signed into both can reach
        // handleLogin twice.
        checkHost(presenceSDK)
        checkTeam(presenceSDK)
    }

    override fun handleIntent(intent: Intent?)
    {
        super.handleIntent(intent)
        currentFrag?.let { view ->
            checkForDeeplink(view, intent)
        }
    }

    override fun checkForDeeplink(view: View, intent: Intent?)
    {
        super.checkForDeeplink(view, intent)

        if (intent == null)
        {
            CrashlyticsHelper.log("Intent is null.")
            return
        }
        if (intent.action == Intent.ACTION_VIEW)
        {
            val uri = intent.data
            uri?.let{
                val deepLinkStr = it.toString()
                val schemeStr = getString(R.string.dyc_deeplink_scheme)
                // The scheme only has to appear somewhere in the URI string, not at its start, for
                // the link to be routed.
                if (deepLinkStr.contains(schemeStr))
                {
                    actionHandler.onRouteSelected(deepLinkStr)
                }
            }
        }
    }

    override fun onStandaloneComponentParsed(standaloneRoute: String)
    {
        super.onStandaloneComponentParsed(standaloneRoute)

        if (standaloneRoute.contains("http"))
        {
            handleStandaloneWebTab(standaloneRoute)
        }
        else
        {
            handleStandaloneNativeTab(standaloneRoute)
        }
    }

    private fun handleStandaloneNativeTab(route: String)
    {
        actionHandler.handleRoute(route, true)
    }

    private fun handleStandaloneWebTab(route: String)
    {
        val screenNames = resources.getStringArray(R.array.screen_name_list)
        // Guards the tab lookup: with three screen names, index 3 is out of range and is only
        // logged.
        if (currentTabIndex in screenNames.indices)
        {
            val currentTabName = screenNames[currentTabIndex]
            val coordinator = RouteableCoordinator()
            coordinator.startWebview(contentViewModel, currentView, currentTabName, route, false)
        }
        else
        {
            Log.d("ArenaActivity", "Screen name list only has ${screenNames.size} entries and attempted to get index $currentTabIndex")
        }
    }

    override fun initializeCyneTorSdk(variantDataName: String)
    {
        super.initializeCyneTorSdk(variantDataName)
        val org = orgMapper.value(variantDataName, CyneTorOrgMapperType.ORDERNEXT_ORGANIZATION)
        val instance = orgMapper.value(variantDataName, CyneTorOrgMapperType.ORDERNEXT_INSTANCE)
        // The key asset name is the mapped PEM name plus ".pem", so a mapped value of "arena"
        // gives "arena.pem".
        val pemKey = orgMapper.value(variantDataName, CyneTorOrgMapperType.PEM_NAME) + ".pem"

        CyneTorWeb.initialize(org, instance)
        CyneTorWeb.configureAnalytics(actionHandler)
        CyneTorWeb.setPrivateKeyAssetName(pemKey)
        // Runs only after the web SDK has been given its org, analytics and key.
        completeInitialize()
    }

    override fun toTickets(isStandalone: Boolean)
    {
        // only pop the previous route when we're in a standalone tab, it's not the start destination and we're navigating to tickets
        val bottomNavManager = contentViewModel.bottomNavManager
        val currentController = bottomNavManager?.currentController
        // The size is read before switching to the UI thread, so the pop decision uses the stack
        // as it was when this method was called. Graph entries are not counted.
        val backStackSize = currentController?.backStack?.count { it.destination !is NavGraph } ?: 0

        // Example: a standalone tab with a start screen and one route on top gives a size of 2 and
        // pops that route, while a size of 1 keeps the start screen.
        val shouldClear = isStandalone && backStackSize > 1

        runOnUiThread{
            if( shouldClear)
            {
                contentViewModel.bottomNavManager?.currentController?.popBackStack()
            }
            // The current menu id goes onto the back stack before the tickets screen is shown.
            incrementBackStack()
            tmViewModel.toTickets(currentView, isStandalone)
        }
    }

    private val currentView: View
        get(){
            // Falls back to -1 when no menu is selected or the menu has no start destination.
            val currentMenuId = contentViewModel.currentMenuId ?: -1
            val startDestination = startDestinations[currentMenuId]
            return findViewById(startDestination ?: -1)
        }

    private fun incrementBackStack()
    {
        contentViewModel.addCurrentMenuIdToBackstack()
    }

    private fun checkHost(presenceSDK: PresenceSDK)
    {
        if (!presenceSDK.hasUserSignedIntoHost())
            return

        presenceSDK.getMemberInfo(TMLoginApi.BackendName.HOST){
                memberInfo, errorString -> handleLogin(memberInfo, errorString)
        }
    }

    private fun checkTeam(presenceSDK: PresenceSDK)
    {
        if (!presenceSDK.hasUserSignedIntoTeam())
            return

        presenceSDK.getMemberInfo(TMLoginApi.BackendName.ARCHTICS){
                memberInfo, errorString -> handleLogin(memberInfo, errorString)
        }
    }

    private fun handleLogin(memberInfo: MemberInfo?, errorString: String?)
    {
        // A null member with an error is only logged and then skipped by the let below, while a
        // null member with no error returns at once.
        if (memberInfo == null)
        {
            if (errorString != null)
                Log.d("ArenaActivity", "Error signing into Ticketmaster.\r\n\tError: $errorString")
            else
                return
        }
        // A found member is set as the web user first and then passed to the ticket view model as
        // a login.
        memberInfo?.let {
            setVNUser(it)
            tmViewModel.handleLogin(toMember(it))
        }
    }

    private fun onPageVariantSelected(variantDataName: String)
    {
        initializeCyneTorSdk(variantDataName)

        setUserIfSignedIn()
    }

    private fun setVNUser(member: MemberInfo)
    {
        // Only the member's id, email and names are copied, and the two null slots stay empty,
        // next to the ticketing provider string taken from resources.
        CyneTorWeb.setUser(
            User(
                member.memberId,
                member.email,
                member.firstName,
                member.lastName,
                null,
                getString(R.string.ticketing_provider),
                null
            )
        )
    }

    private fun toMember(memberInfo: MemberInfo) : TMMember
    {
        // Copies the same four member fields used for the web user into the ticketing module's
        // member type.
        return TMMember(
            memberId = memberInfo.memberId,
            firstName = memberInfo.firstName,
            lastName = memberInfo.lastName,
            email = memberInfo.email
        )
    }
}
