/*
 * Shows a user's video timeline as a three-column grid and lets the user pick items to download.
 * loadIgtv fetches the first page and builds the adapter. The adapter's load-more callback then
 * drives loadNextPage, which continues from the stored cursor. A tap resolves the video's details
 * in navigateToIgtv and opens it in a PostViewFragment dialog. In selection mode, the download
 * button resolves each selected post and hands the new ones to the hosting BaseActivity.
 */
package com.pritador.instasaver.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.IgtvListAdapter
import com.pritador.instasaver.BaseActivity
import com.pritador.instasaverx.R
import app.model.feed.FeedItem
import app.model.feed.UserProfile
import app.model.feed.UserSummary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PagerIgtvFragment: BaseFragment() {

    /**
     * Later pages are appended to this list in place, and only the inserted range is reported to
     * the adapter, so it must stay the list that was given to the adapter.
     */
    var items: ArrayList<UserSummary>? = null
    var adapter: IgtvListAdapter? = null
    private var loadingMore = false
    /**
     * Starts as true and is then overwritten by each fetch, so a failed fetch leaves it null,
     * which stops paging.
     */
    private var hasNextPage: Boolean? = true
    /**
     * Null for the first page; after that it holds the cursor returned by the last fetch.
     */
    private var endCursor: String? = null
    private var inSelectionMode = false
    var userProfile: UserProfile? = null
    /**
     * Set when a tap starts loading a video and cleared once its dialog is shown, so further taps
     * in between are dropped.
     */
    private var navigating = false
    companion object {
        fun newInstance(userProfile: UserProfile?) : PagerIgtvFragment {
            val fragment = PagerIgtvFragment()
            fragment.userProfile = userProfile
            // onCreate reads this back with getSerializable, so UserProfile has to be
            // Serializable.
            fragment.arguments = bundleOf("user" to userProfile)
            return fragment
        }
    }

    override fun isInSelectionMode(): Boolean {
        return inSelectionMode
    }

    override fun enterSelectionMode() {
        super.enterSelectionMode()
        adapter?.enableSelection()
        view?.findViewById<LinearLayout>(R.id.btn_download)?.visibility = View.VISIBLE
        inSelectionMode = true
    }

    override fun exitSelectionMode() {
        super.exitSelectionMode()
        adapter?.disableSelection()
        view?.findViewById<LinearLayout>(R.id.btn_download)?.visibility = View.GONE
        (parentFragment as? UserDetailFragment)?.showBackNavIcon()
        inSelectionMode = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept in the arguments, so a page recreated by the fragment manager has its user too.
        userProfile = arguments?.getSerializable("user") as UserProfile?
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_pager_post, container, false)
        val gridLayoutManager = GridLayoutManager(context, 3)
        view.findViewById<RecyclerView>(R.id.userStoryItemsRecyclerView).layoutManager =
            gridLayoutManager
        // Returns at once; the grid stays without an adapter until the first page arrives.
        loadIgtv(view)
        view.findViewById<LinearLayout>(R.id.btn_download).setOnClickListener {
            val progress = showProgressDialog()
            GlobalScope.launch {
                // Resolve each selected post to its full details, then download the ones not saved yet
                val selected = adapter?.selectedItems
                val selectedPosts = ArrayList<FeedItem>()
                selected?.forEach {
                    // Details are fetched one after another on a background thread, and null
                    // results are skipped. For example, with three selected and one failed fetch,
                    // two posts go on to the existence check.
                    val media = userSession?.fetchPostDetail(it.shortcode)
                    media?.let { detail -> selectedPosts.add(detail) }
                }
                // Nothing is started once the fragment has no activity (the user has left).
                selectedPosts.forEach {
                    (activity as? BaseActivity)?.checkExists(it.sourceUrl) { exists->
                        if(!exists){
                            (activity as? BaseActivity)?.downloadFile(it)
                        }
                    }
                }
                withContext(Dispatchers.Main) {
                    if (!isAdded) return@withContext
                    // The ad depends only on how many posts were resolved, so it is shown even if
                    // every one of them already exists.
                    if(selectedPosts.size>0)
                        (activity as BaseActivity).showRewardedAd()
                    exitSelectionMode()
                    progress.dismiss()
                }
            }
        }
        return view
    }

    private fun loadNextPage(){
        GlobalScope.launch {
            // With endCursor from the previous fetch, this continues where the last page stopped.
            val newItems = userSession?.fetchVideoTimeline(userProfile?.userId,endCursor)
            endCursor = newItems?.endCursor
            hasNextPage = newItems?.hasNextPage
            withContext(Dispatchers.Main) {
                loadingMore = false
                // Taken before addAll, so the inserted range starts at the old size. For example,
                // 12 existing items plus 12 new ones gives positions 12 to 23.
                val index = items?.size
                if (newItems?.items != null) {
                    items?.addAll(newItems.items!!)
                }
                newItems?.items?.size?.let { count ->
                    adapter?.notifyItemRangeInserted(index!!, count)
                }
            }
        }
    }


    private fun navigateToIgtv(post: UserSummary?) {
        GlobalScope.launch {
            // The dialog is built from the fetched video. The user fields come from the profile
            // because the video details are not used for them. A null result still gives a
            // FeedItem, with its video fields left null.
            val detail = userSession?.fetchTvVideo(post?.shortcode)
            val item = FeedItem()
            item.sourceUrl = detail?.sourceUrl
            item.shortcode = detail?.shortcode
            item.__typename = detail?.typename
            item.commentCount = detail?.commentCount
            item.id = detail?.id
            item.isVideo = detail?.isVideo
            item.text = detail?.title
            item.thumbnailUrl = detail?.thumbnailUrl
            item.timestamp = detail?.timestamp
            item.userId = detail?.userId
            item.userName = userProfile?.userName
            item.userProfilePicture = userProfile?.image
            item.fullName = userProfile?.realName
            withContext(Dispatchers.Main){
                if (!isAdded) return@withContext
                PostViewFragment.newInstance(item).show(parentFragmentManager,"PostViewFragment")
                navigating = false
            }
        }
    }

    private fun loadIgtv(view: View?) {
        GlobalScope.launch {
            val newItems = userSession?.fetchVideoTimeline(userProfile?.userId)
            this@PagerIgtvFragment.items = newItems?.items
            endCursor = newItems?.endCursor
            hasNextPage = newItems?.hasNextPage
            withContext(Dispatchers.Main) {
                view?.findViewById<ProgressBar>(R.id.loadmore_progress)?.visibility = View.GONE
                // A null list is not treated as empty, so the adapter is still built with it.
                if (this@PagerIgtvFragment.items?.isEmpty() == true) {
                    view?.findViewById<RelativeLayout>(R.id.lyt_empty)?.visibility = View.VISIBLE
                    return@withContext
                }
                // The first lambda handles a tapped item. The trailing lambda is called by the
                // adapter to ask for more items.
                adapter = IgtvListAdapter(this@PagerIgtvFragment.items, { post ->
                    if (!navigating) {
                        navigating = true
                        navigateToIgtv(post)
                    }
                }) {
                    // A null hasNextPage counts as no further page. While a page is loading, later
                    // calls are ignored.
                    if (hasNextPage ==true && !loadingMore) {
                        loadingMore = true
                        loadNextPage()
                    }
                }
                view?.findViewById<RecyclerView>(R.id.userStoryItemsRecyclerView)?.adapter = adapter
            }
        }
    }

}
