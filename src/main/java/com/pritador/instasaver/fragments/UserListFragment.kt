/*
 * Home screen showing the signed-in user's header above three tabs: friends, downloads and
 * timeline. On view creation a background coroutine loads the current user from userSession and
 * caches the story tray in prefs under "CurrentUserList". It then fills the header on the main
 * thread and sets userLoaded, which gates search navigation. onStop and onResume work as a pair:
 * after the screen returns, the stored "CurrentUserName" is compared with the loaded user, and the
 * activity is recreated if they differ. The fragment also listens to the shared billing helper,
 * and a successful purchase is logged, announced and followed by a rebuild of the tabs.
 */
package com.pritador.instasaver.fragments

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.anjlab.android.iab.v3.TransactionDetails
import com.squareup.picasso.Picasso
import com.pritador.instasaverx.R
import app.billing.IapHelper
import app.billing.IapListener
import app.model.feed.UserProfile
import app.ui.AnalyticsUtil
import app.ui.AppState
import app.ui.Logger
import app.ui.ToastUtil
import androidx.fragment.app.FragmentStatePagerAdapter
import kotlinx.android.synthetic.main.fragment_user_list.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserListFragment : BaseFragment() {
    private var currentUser: UserProfile? = null
    /**
     * Set in onStop and consumed in onResume, so the account check runs only after the screen has
     * been stopped, never on the first resume.
     */
    private var resumePending = false
    /**
     * Stays false until the header is filled; until then the search button ignores taps.
     */
    private var userLoaded = false
    private var billingProcessor: IapHelper? = null
    val tabFragments = SparseArray<BaseFragment>()
    /**
     * Applied to the tabs by index in setupTabs, in the same order as the page titles.
     */
    private val tabIcons = intArrayOf(
        R.drawable.tab_friends_selector,
        R.drawable.tab_down_selector,
        R.drawable.tab_timeline_selector
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back press finishes the activity instead of popping navigation. Passing this ties the
        // callback to the fragment's lifecycle.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            requireActivity().finish()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_user_list, container, false)

        // Runs off the main thread; views are only touched inside withContext(Dispatchers.Main).
        GlobalScope.launch {
            // Reset here so that a recreated view blocks search until this load finishes.
            userLoaded = false
            currentUser = userSession?.fetchCurrentUser()
            // The story tray is fetched only when a username came back, so a failed user fetch
            // leaves the cached list as it was.
            if (currentUser?.userName != null) {
                userSession?.fetchStoryTray()?.let { list ->
                    prefs?.putObject("CurrentUserList", list)
                }
            }
            withContext(Dispatchers.Main) {
                Picasso.get().load(currentUser?.image).into(view.profile_photo)
                view.tv_main_tool_fullname.text = currentUser?.realName
                view.tv_main_tool_username.text = currentUser?.userName
                // Set after the header is filled, so search opens only once currentUser is loaded.
                userLoaded = true
            }

        }


        // Finishes the activity, matching the back-press callback.
        view.nav_menu.setOnClickListener { activity?.finish() }
        view.img_main_tool_search?.run {
            setOnClickListener {
                if (!userLoaded) return@setOnClickListener
                findNavController().navigate(R.id.action_userListFragment_to_searchFragment)
            }
        }

        setupTabs(view)
        initBilling()

        return view

    }

    override fun onResume() {
        super.onResume()
        if (!resumePending) return
        resumePending = false
        val name = prefs?.getString("CurrentUserName", "")
        // Example: stored "bob" while currentUser is "alice" gives true, and so does a stored name
        // while currentUser is still null.
        val isUserChanged = name != currentUser?.userName
        if (isUserChanged) {
            getUserSessionAfterReset()
            // recreate rebuilds the activity and with it this fragment, whose onCreateView then
            // loads the user again.
            activity?.recreate()
        }
    }

    override fun onStop() {
        super.onStop()
        // Another account may be chosen while this screen is away; onResume checks on return.
        resumePending = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initBilling() {
        // The helper is shared through AppState, and its purchase callbacks reach this fragment
        // through iapListener.
        billingProcessor = AppState.getInstance().billing
        billingProcessor!!.setOnIapListener(iapListener)
    }

    private val iapListener = object : IapListener {
        override fun onProductPurchased(productId: String, details: TransactionDetails) {
            // The price and currency come from the SKU details; without them only a log line is
            // written and no toast appears.
            val detail = billingProcessor!!.getSkuDetails(productId)
            if(detail != null){
                val currency = detail.currency
                val price = detail.priceValue
                var contentId = ""

                // Compared case-insensitively. Only this product sets removeAds and a content id;
                // any other product is reported with an empty content id.
                if (productId.equals("com.storysaver.instastory.downloader.noads", true)) {
                    contentId = "RemoveAds"
                    AppState.getInstance().removeAds = true;
                }

                AnalyticsUtil.sendPurchaseEvent(currency, price.toDouble(), contentId)
                Logger.log("Sub success contentId: $contentId currency: $currency price: $price")

                ToastUtil.show(context, getString(R.string.purchase_success))

                // Installs a fresh adapter so the pages are built again after the purchase;
                // skipped if the view is already gone.
                view?.run {
                    setupTabs(this)
                }

            } else{
                Logger.log("SkuDetails is null!")
            }


        }


        override fun onError(i: Int) {
            // Every error code gives the same failure toast.
            ToastUtil.show(context, getString(R.string.purchase_fail))
        }
    }

    private fun setupTabs(view: View) {
        view.tablayout.setupWithViewPager(view.viewpager)
        // Three pages with a limit of 3 keep all of them alive, so tabFragments stays complete
        // while swiping.
        view.viewpager.offscreenPageLimit = 3
        view.viewpager.adapter = object :
            FragmentStatePagerAdapter(childFragmentManager, -2) {
            override fun getCount() = 3
            override fun getPageTitle(position: Int): CharSequence? {
                return when (position) {
                    0 -> getString(R.string.friends)
                    1 -> getString(R.string.downloads)
                    else -> getString(R.string.timeline)
                }
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                super.destroyItem(container, position, obj)
                tabFragments.remove(position)
            }

            // Position 2 and any higher position yield the timeline tab.
            override fun getItem(position: Int): Fragment {
                when (position) {
                    0 -> FriendsFragment.create()
                    1 -> DownloadedFilesFragment.create()
                    else -> UserFeedFragment.newInstance()
                }.let {
                    tabFragments.append(position, it)
                    return it
                }
            }
        }

        // Icons follow the tabIcons order: friends, downloads, timeline.
        for (i in 0..3) view.tablayout.getTabAt(i)?.icon = resources.getDrawable(tabIcons[i])
    }
}
