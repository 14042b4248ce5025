/*
 * Shows the items of one story highlight reel in a three-column grid. onCreateView reads the
 * profile and reel from the fragment arguments, sets the reel title and starts loadUserHighlights
 * with the reel id. That method fetches the stories off the main thread, then attaches an adapter
 * on the main thread. Tapping an item merges the story with the stored profile into a FeedItem and
 * opens it in PostViewFragment.
 */
package com.pritador.instasaver.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.PostImageAdapter
import com.pritador.instasaverx.R
import app.model.feed.FeedItem
import app.model.feed.StoryHighlight
import app.model.feed.UserProfile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HighlightFragment : BaseFragment() {

    /**
     * Set only from the "user" argument; its fields are copied into each FeedItem built on tap.
     */
    var user: UserProfile? = null
        private set
    private var highlightReel: StoryHighlight? = null

    private fun loadUserHighlights(id: String?) {
        GlobalScope.launch {

            // If userSession is null, stories is null and that null is still passed to the
            // adapter.
            val stories = userSession?.fetchStories(id)

            // The adapter has to be attached on the main thread
            withContext(Dispatchers.Main) {

                // If the view is gone by the time the fetch returns, view is null and no adapter
                // is attached.
                view?.findViewById<RecyclerView>(R.id.userHighlightItemsRecyclerView)?.adapter =
                    PostImageAdapter(stories) { story ->
                        val feedItem = FeedItem()
                        feedItem.sourceUrl = story?.sourceUrl
                        feedItem.__typename = story?.__typename
                        feedItem.id = story?.id
                        feedItem.isVideo = story?.isVideo
                        feedItem.thumbnailUrl = story?.thumbnailUrl
                        feedItem.timestamp = story?.timestamp
                        feedItem.userProfilePicture = user?.image
                        feedItem.userId = user?.userId
                        feedItem.userName = user?.userName
                        feedItem.fullName = user?.realName
                        val postViewFragment = PostViewFragment.newInstance(feedItem)
                        postViewFragment.show(parentFragmentManager, "PostViewFragment")
                    }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // When rootView is already set, it is handed back unchanged, so the arguments
        // are not re-read and the highlights are not fetched again.
        if (rootView != null) {
            return rootView
        }

        val rootView = inflater.inflate(R.layout.fragment_highlight, container, false)

        val gridLayoutManager = GridLayoutManager(context, 3)
        rootView.findViewById<RecyclerView>(R.id.userHighlightItemsRecyclerView).layoutManager =
            gridLayoutManager
        // user is read before the load starts, so the tap handler sees the profile.
        user = arguments?.getSerializable("user") as UserProfile?
        highlightReel = arguments?.getSerializable("highlight") as StoryHighlight?

        loadUserHighlights(highlightReel?.id)

        rootView.findViewById<TextView>(R.id.tv_highlight_reel_title).text = highlightReel?.title
        // Finishes the whole host activity, not only this fragment.
        rootView.findViewById<ImageView>(R.id.nav_menu).setOnClickListener {
            activity?.finish()
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
