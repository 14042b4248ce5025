/*
 * Shows an account search that queries as the user types and lists the results, where tapping a
 * result opens either an in-app detail screen or an external profile. onCreateView creates the
 * users list, hands that same list to the adapter and wires the RecyclerView and the query
 * listener. SearchQueryListener refills that list on the main thread when a search for more than
 * two characters returns, then notifies the adapter. searchJob holds the pending search so that a
 * newer query, or a query that gets too short, can cancel it. onResume opens the search field each
 * time the fragment resumes.
 */
package com.pritador.instasaver.fragments

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ferfalk.simplesearchview.SimpleSearchView
import com.pritador.instasaverx.R
import app.model.feed.UserProfile
import app.ui.Logger
import app.ui.adapter.UserListAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchFragment : BaseFragment() {
    var searchJob: Job? = null
    /**
     * The adapter holds this same list instance, so results are changed in place with clear and
     * addAll; assigning a new list here would leave the adapter showing the old one.
     */
    var users: ArrayList<UserProfile>? = null
    var adapter: UserListAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_search, container, false)
        users = ArrayList()
        adapter = UserListAdapter(users!!, object : UserListAdapter.OnUserClickListener {
            override fun onUserClicked(position: Int, userModel: UserProfile?) {
                hideKeyboard()
                // Navigation happens only for a non-null profile that is followed or public. For
                // example, a private account that is not followed goes to openInstagramProfile
                // instead.
                if (userModel != null && (userModel.isFollowing || !userModel.isPrivate)) {
                    val bundle = bundleOf("user" to userModel)
                    findNavController().navigate(
                        R.id.action_searchFragment_to_userDetailFragment,
                        bundle
                    )
                } else
                    openInstagramProfile(userModel?.userName)
            }
        })
        val linearLayoutManager = LinearLayoutManager(context)

        view?.findViewById<RecyclerView>(R.id.searchListRecyclerView)?.layoutManager =
            linearLayoutManager

        view?.findViewById<RecyclerView>(R.id.searchListRecyclerView)?.adapter = adapter
        view?.findViewById<SimpleSearchView>(R.id.searchView)?.setOnQueryTextListener(
            SearchQueryListener()
        )
        return view
    }


    override fun onResume() {
        super.onResume()
        // Opening the search field on every resume brings it back after the user returns from a
        // detail screen.
        view?.findViewById<SimpleSearchView>(R.id.searchView)?.showSearch()
    }

    fun hideKeyboard() {
        // Check if no view has focus:
        val inputManager =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Falls back to a new View when nothing has focus, so there is always a view to take a
        // window token from.
        val view = activity?.currentFocus ?: View(activity)
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private inner class SearchQueryListener : SimpleSearchView.OnQueryTextListener {
        override fun onQueryTextChange(newText: String?): Boolean {
            // The search starts at three characters. For example, "abc" launches a search, while
            // "ab" clears the list and cancels any pending search.
            if (newText!!.length > 2) {
                // A new search cancels the previous one, so older results cannot replace newer ones.
                searchJob?.cancel()
                searchJob = GlobalScope.launch {
                    val users = userSession?.searchUsers(newText)
                    Logger.debug("objects=", "" + users?.size)
                    // The list and the adapter are changed only on the main thread, because the
                    // RecyclerView reads them there.
                    withContext(Dispatchers.Main) {
                        this@SearchFragment.users?.clear()
                        if (users != null) {
                            this@SearchFragment.users?.addAll(users)
                        }
                        adapter?.notifyDataSetChanged()
                        // Clearing the reference marks that no search is pending once its results
                        // are shown.
                        searchJob = null
                    }
                }

            } else {
                // Cancelling here keeps a search that is still running from filling the list after
                // it has been cleared for a short query.
                searchJob?.cancel()
                users?.clear()
                adapter?.notifyDataSetChanged()
            }

            return true
        }

        /**
         * Returning true reports the event as handled. Clearing and submitting do nothing extra,
         * because results follow typing alone.
         */
        override fun onQueryTextCleared(): Boolean {
            return true
        }

        override fun onQueryTextSubmit(query: String?): Boolean {
            return true
        }

    }

    /**
     * The "_u/" link is aimed at the app set by setPackage. If that app is not installed,
     * startActivity throws ActivityNotFoundException, and the plain profile URL is opened by
     * whatever app handles it.
     */
    fun openInstagramProfile(userName: String?) {
        val uri = Uri.parse("http://instagram.com/_u/$userName")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.setPackage("com.instagram.android")
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/$userName")
                )
            )
        }
    }
}
