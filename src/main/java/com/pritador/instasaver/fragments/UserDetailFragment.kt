/*
 * Shows the header of a UserProfile passed in the "user" argument, above three pager tabs
 * (timeline, story, IGTV) that are each built from that same profile. The download button asks for
 * storage write permission on API 23 and above. Once permission is granted, or straight away on
 * older versions, the current tab enters selection mode and the nav icon becomes a close icon.
 * While a tab is in selection mode, the nav button leaves selection mode instead of going back.
 * The pager adapter keeps tabFragments in step with live pages, and the page listener keeps
 * selectedTab current; together they route every selection-mode call.
 */
package com.pritador.instasaver.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.squareup.picasso.Picasso
import com.pritador.instasaverx.R
import androidx.fragment.app.FragmentStatePagerAdapter
import app.model.feed.UserProfile
import kotlinx.android.synthetic.main.fragment_user_detail.view.*

class UserDetailFragment : BaseFragment() {
    // Pager position that selection-mode calls act on. It starts at 0 and only changes in
    // onPageSelected, so it assumes the pager opens on the first page.
    private var selectedTab: Int = 0
    // Live tab fragments keyed by pager position. Entries are added in getItem and removed in
    // destroyItem, and lookups by selectedTab expect an entry to be present.
    val tabFragments = SparseArray<BaseFragment>()

    // Set on each onCreateView. If there is no "user" argument it is null, and the tabs are then
    // created with null.
    var currentUser: UserProfile? = null
        private set
    // Matched in onRequestPermissionsResult to recognise the storage request.
    private val permissionRequestCode = 100

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_user_detail, container, false)
        // Read with getSerializable, so the caller must store a Serializable UserProfile under
        // "user".
        currentUser = arguments?.getSerializable("user") as UserProfile?

        Picasso.get().load(currentUser?.image).into(view.profile_photo)

        if (currentUser?.realName.isNullOrEmpty()) view.tv_main_tool_fullname.visibility =
            View.GONE else {
            view.tv_main_tool_fullname.visibility = View.VISIBLE
            view.tv_main_tool_fullname.text = currentUser?.realName
        }
        view.tv_main_tool_username.text = currentUser?.userName

        // The safe call sets nothing if the inflated layout has no such view.
        view.userStoryItemsRecyclerView
            ?.layoutManager = GridLayoutManager(context, 3)

        view.nav_menu.setOnClickListener {
            // While the current tab is in selection mode, nav_menu acts as a close button that
            // resets the tab; otherwise it goes back.
            if (isCurrentTabInSelectionMode()) resetCurrentTab()
            else activity?.onBackPressed()
        }

        view.nav_file_download.setOnClickListener {
            startDownloadOrRequestPermission()
        }

        setupTabs(view)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Undoes the close icon set when selection started: it restores the back arrow, then tells the
    // current tab to leave selection mode.
    private fun resetCurrentTab() {
        view?.nav_menu?.setImageResource(R.drawable.ic_arrow_back_black_24dp)
        tabFragments.get(selectedTab).exitSelectionMode()
    }

    // On API 23+ the dialog is always requested and selection only starts in
    // onRequestPermissionsResult; older versions grant permissions at install, so selection starts
    // at once.
    private fun startDownloadOrRequestPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), permissionRequestCode);
        } else {
            activateCurrentTab()
            view?.nav_menu?.setImageResource(R.drawable.ic_close_black_24dp)
        }
    }

    private fun activateCurrentTab() {
        tabFragments.get(selectedTab).enterSelectionMode()
    }

    private fun isCurrentTabInSelectionMode(): Boolean {
        return tabFragments.get(selectedTab).isInSelectionMode()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        // Only the first result is checked because exactly one permission is requested.
        if (requestCode == permissionRequestCode && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            activateCurrentTab()
            view?.nav_menu?.setImageResource(R.drawable.ic_close_black_24dp)
        } else {
            Toast.makeText(context, getString(R.string.permission_denied_warning), Toast.LENGTH_LONG).show()
        }
    }

    // Restores the back arrow without touching any tab's selection state.
    fun showBackNavIcon() {
        view?.nav_menu?.setImageResource(R.drawable.ic_arrow_back_black_24dp)
    }

    private fun setupTabs(view: View) {
        view.tablayout.setupWithViewPager(view.viewpager)
        // With three pages, a limit of 3 keeps every page alive, so swiping does not destroy pages
        // and tabFragments stays complete.
        view.viewpager.offscreenPageLimit = 3
        view.viewpager.adapter = object : FragmentStatePagerAdapter(childFragmentManager, -2) {
            override fun getCount() = 3
            override fun getPageTitle(position: Int): CharSequence? {
                return when (position) {
                    0 -> getString(R.string.label_timeline)
                    1 -> getString(R.string.label_story)
                    else -> getString(R.string.label_igtv)
                }
            }

            // Drops the entry so tabFragments never holds a destroyed fragment.
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                super.destroyItem(container, position, obj)
                tabFragments.remove(position)
            }

            // Each new tab receives the same currentUser. Position 2 and any higher position yield
            // the IGTV tab.
            override fun getItem(position: Int): Fragment {
                when (position) {
                    0 -> PagerPostFragment.newInstance(currentUser)
                    1 -> PagerStoryFragment.newInstance(currentUser)
                    else -> PagerIgtvFragment.newInstance(currentUser)
                }.let {
                    tabFragments.append(position, it)
                    return it
                }
            }
        }
        view.viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // Updated first so later nav and download clicks target this page.
                this@UserDetailFragment.selectedTab = position
                // Keep the nav icon in step with the selection mode of the newly selected tab.
                if (tabFragments.get(position).isInSelectionMode())
                    view.nav_menu.setImageResource(R.drawable.ic_close_black_24dp)
                else view.nav_menu.setImageResource(R.drawable.ic_arrow_back_black_24dp)

            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }
}
