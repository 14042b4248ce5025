/*
 * Shows a list of user profiles from the story tray, and tapping a profile navigates to the detail
 * screen with that profile in the bundle. onCreateView sets up the list and swipe-to-refresh, then
 * calls loadUsers. Network calls run on GlobalScope coroutines, and results are shown back on
 * Dispatchers.Main. Every non-null tray result is saved under "CurrentUserList", and loadUsers
 * falls back to that saved list when a fetch yields nothing.
 */
package com.pritador.instasaver.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.adapter.UserListAdapter
import app.model.feed.UserProfile
import com.pritador.instasaverx.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FriendsFragment: BaseFragment() {
    var adapter: UserListAdapter? = null

    private var currentUser: UserProfile? = null
    /**
     * This holds the latest tray result fetched by loadUsers. The refresh path does not update it.
     */
    var users: List<UserProfile>? = null
    /**
     * Builds a new adapter on every call. Does nothing once the view has been destroyed.
     */
    private fun showUsers(list: List<UserProfile>?) {
        // The adapter is replaced even when the view check below returns early. The click passes
        // the profile to the detail destination under the key "user".
        adapter = UserListAdapter(list, object : UserListAdapter.OnUserClickListener {
            override fun onUserClicked(position: Int, user: UserProfile?) {
                val bundle = bundleOf("user" to user)
                this@FriendsFragment.findNavController().navigate(R.id.action_userListFragment_to_userDetailFragment, bundle)
            }
        })
        val recyclerView = view?.findViewById<RecyclerView>(R.id.userListRecyclerView) ?: return
        recyclerView.adapter = adapter
    }

    fun loadUsers() {
        // The saved array is read synchronously before the coroutine starts, with null as the
        // default.
        val userList = prefs?.getObject("CurrentUserList", Array<UserProfile>::class.java, null)
        val users = userList?.asList()

        GlobalScope.launch {
            currentUser = userSession?.fetchCurrentUser()
            // The tray is fetched only when the current user has a userName; otherwise the field
            // keeps whatever value it held before.
            if(currentUser?.userName != null) {
                this@FriendsFragment.users = userSession?.fetchStoryTray()
                // Only a non-null result is saved, so a failed fetch leaves the saved list in
                // place.
                if(this@FriendsFragment.users != null) {
                    prefs?.putObject("CurrentUserList", this@FriendsFragment.users)
                }
            }

            withContext(Dispatchers.Main) {
                // The progress bar is hidden whether or not any fetch succeeded.
                view?.findViewById<ProgressBar>(R.id.loadmore_progress)?.visibility = View.GONE
                // For example, if the tray fetch gives null and 3 profiles were saved, those 3 are
                // shown. If both are null, null is passed on.
                if(this@FriendsFragment.users == null && users != null) {
                    showUsers(users)
                } else {
                    showUsers(this@FriendsFragment.users)
                }
            }
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_friends, container, false)
        // Unlike loadUsers, the refresh fetches the tray without checking the current user first.
        view.findViewById<SwipeRefreshLayout>(R.id.swiperefresh).setOnRefreshListener {
            GlobalScope.launch {
                val users = userSession?.fetchStoryTray()
                if(users != null) {
                    prefs?.putObject("CurrentUserList", users)
                }
                withContext(Dispatchers.Main) {
                    // If the fragment is no longer visible, neither the list nor the refresh
                    // spinner is updated.
                    if (isVisible) {
                        showUsers(users)
                        view.findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing = false
                    }
                }
            }
        }
        val layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.userListRecyclerView).layoutManager = layoutManager
        loadUsers()
        return view
    }

    companion object {
        /**
         * Creates the fragment with no arguments.
         */
        fun create(): FriendsFragment {
            return FriendsFragment()
        }
    }
}
