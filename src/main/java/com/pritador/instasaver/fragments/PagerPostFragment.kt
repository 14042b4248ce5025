/*
 * Shows a user's posts in a three-column grid and lets the user select posts and download them.
 * loadUserTimeline fetches the first page off the main thread, then on the main thread builds the
 * adapter with two callbacks: an item-tap callback and an end-of-list callback, which calls
 * loadNextPage to append the following page. feedItems, endCursor, hasNextPage and loadingMore are
 * shared between these coroutines and callbacks. enterSelectionMode and exitSelectionMode show or
 * hide the download button, and DownloadClickListener fetches details for the selected items,
 * downloads them and then leaves selection mode.
 */
package com.pritador.instasaver.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.checkbox.MaterialCheckBox
import com.pritador.instasaver.BaseActivity
import com.pritador.instasaverx.R
import app.ui.adapter.PostGridAdapter
import app.model.feed.FeedItem
import app.model.feed.UserProfile
import app.ui.AnalyticsUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PagerPostFragment : BaseFragment() {
    /**
     * List given to the adapter; loadNextPage appends to this same list before notifying the
     * inserted range.
     */
    var feedItems: ArrayList<FeedItem>? = null
    var userInfo: UserProfile? = null
    var feedAdapter: PostGridAdapter? = null
    /**
     * True from the moment the end-of-list callback starts a page load until that load's
     * main-thread step runs, so only one page load runs at a time.
     */
    var loadingMore: Boolean = false
    /**
     * Cursor sent to fetchOwnerMedia for the next page; null stops further loading.
     */
    var endCursor: String? = null
    var inSelectionMode = false
    var isNavigating : Boolean = false

    /**
     * Nullable because it is copied straight from a response that may itself be null.
     */
    var hasNextPage: Boolean? = true

    /**
     * Returns the selection-mode flag that enterSelectionMode sets and exitSelectionMode clears.
     */
    override fun isInSelectionMode(): Boolean {
        return inSelectionMode
    }

    override fun enterSelectionMode() {
        super.enterSelectionMode()
        feedAdapter?.enableSelection()
        view?.findViewById<LinearLayout>(R.id.btn_download)?.visibility = View.VISIBLE
        inSelectionMode = true
    }

    companion object {
        /**
         * The user goes into the arguments too, because onCreate reads it back with
         * getSerializable.
         */
        fun newInstance(userInfo: UserProfile?): PagerPostFragment {
            val fragment = PagerPostFragment()
            fragment.userInfo = userInfo
            fragment.arguments = bundleOf("user" to userInfo)
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept in the arguments, so a page recreated by the fragment manager has its user too.
        userInfo = arguments?.getSerializable("user") as UserProfile?
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_pager_post, container, false)

        // Three columns per row.
        val mLayoutManager = GridLayoutManager(context, 3)
        val userStoryItemsRecyclerView: RecyclerView = view.findViewById(R.id.userStoryItemsRecyclerView)
        userStoryItemsRecyclerView.layoutManager = mLayoutManager

        // The adapter does not exist yet; it is created and attached when the first page arrives.
        loadUserTimeline(view)

        view.findViewById<LinearLayout>(R.id.btn_download)
            .setOnClickListener(DownloadClickListener())

        return view
    }

    fun loadNextPage() {
        GlobalScope.launch {

            // endCursor picks the page, and the user is identified by userId here, not by userName
            // as in loadUserTimeline.
            val nextPage = userSession?.fetchOwnerMedia(endCursor, userInfo?.userId)

            endCursor = nextPage?.endCursor


            nextPage?.endCursor?.let { Log.d("NEXTPAGECURSOR", it) }

            hasNextPage = nextPage?.hasNextPage

            withContext(Dispatchers.Main) {

                // Cleared even when the fetch returned null, so a later end-of-list callback can
                // try again.
                loadingMore = false

                val insertStart = feedItems?.size

                nextPage?.feedItems?.let { feedItems?.addAll(it) }
                val insertedCount = nextPage?.feedItems?.size
                // The range starts at the old size, so only the appended rows are inserted; with
                // 12 items loaded and 9 fetched, rows 12 to 20 are added.
                insertedCount?.let { feedAdapter?.notifyItemRangeInserted(insertStart ?: 0, it) }


            }
        }
    }

    override fun exitSelectionMode() {
        super.exitSelectionMode()
        feedAdapter?.disableSelection()
        view?.findViewById<LinearLayout>(R.id.btn_download)?.visibility = View.GONE

        // The back icon is restored only when the parent is a UserDetailFragment.
        val parent = parentFragment as? UserDetailFragment
        parent?.showBackNavIcon()

        inSelectionMode = false
    }

    fun loadUserTimeline(view: View?) {
        GlobalScope.launch {

            val userNameToLoad = userInfo?.userName

            val response = userSession?.fetchProfile(userNameToLoad)

            feedItems = response?.feedItems
            endCursor = response?.endCursor
            hasNextPage = response?.hasNextPage

            withContext(Dispatchers.Main) {

                view?.findViewById<ProgressBar>(R.id.loadmore_progress)?.visibility =
                    View.GONE

                // Only an empty list shows the empty layout; a null list from a failed fetch still
                // reaches the adapter.
                if (feedItems?.isEmpty() == true) {
                    view?.findViewById<RelativeLayout>(R.id.lyt_empty)?.visibility =
                        View.VISIBLE
                    return@withContext
                }

                // The first callback handles taps on a post, the second runs when the grid reaches
                // its end.
                feedAdapter = PostGridAdapter(feedItems,
                    fun(feedItem: FeedItem?, checkBox: MaterialCheckBox) {

                        // In selection mode a tap only checks the box; otherwise isNavigating
                        // blocks further taps until openPost has shown the post.
                        if (inSelectionMode) {
                            checkBox.isChecked = true

                        } else if (!isNavigating) {
                            isNavigating = true

                            openPost(feedItem)
                        }
                    },

                    fun() {
                        // A null hasNextPage counts as no further pages, as does a missing cursor.
                        // While a page is loading, later calls are ignored.
                        if (hasNextPage == true && endCursor != null && !loadingMore) {
                            loadingMore = true
                            loadNextPage()
                        }
                    })

                view?.findViewById<RecyclerView>(R.id.userStoryItemsRecyclerView)?.adapter = feedAdapter

            }
        }
    }




    fun openPost(post: FeedItem?) {

        GlobalScope.launch {

            // The detail is fetched in the background, and the dialog is created on the main
            // thread.
            val detail = userSession?.fetchPostDetail(post?.shortcode)

            withContext(Dispatchers.Main) {
                // parentFragmentManager is used only while the fragment is still added.
                if(isAdded) {

                    PostViewFragment.newInstance(detail)
                            .show(parentFragmentManager, "PostViewFragment")

                    isNavigating = false
                }
            }
        }
    }


    inner class DownloadClickListener : View.OnClickListener {
        override fun onClick(view: View?) {

            val dialog = showProgressDialog()

            GlobalScope.launch {

                val list = ArrayList<FeedItem>()

                // Details are fetched one at a time for each selected item; null results are
                // dropped, so list can be shorter than the selection.
                val selected = feedAdapter?.selectedItems
                selected?.let {
                    for (
                            i in 0 until feedAdapter?.selectedItems?.size!!) {
                        val detail = userSession?.fetchPostDetail(feedAdapter?.selectedItems?.get(i)?.shortcode)
                        detail?.let { post -> list.add(post) }
                    }

                }

                // A file is downloaded only when the checkExists callback receives false.
                for (i in list.indices) {
                    // Nothing is started once the fragment has no activity (the user has left).
                    (activity as? BaseActivity)?.checkExists(list.get(i).sourceUrl) {
                        if (!it) {
                            (activity as? BaseActivity)?.downloadFile(list.get(i), false)
                        }
                    }
                }

                withContext(Dispatchers.Main) {
                    // If the fragment has been removed, none of the following UI steps run.
                    if (!isAdded) return@withContext
                    // With 3 posts selected and 1 detail fetch returning null, the event is sent
                    // with "2"; with no fetched details, no event and no ad.
                    if (list.size > 0) {
                        AnalyticsUtil.sendEvent("download", list.size.toString())
                        (activity as BaseActivity).showRewardedAd()
                    }
                    // Selection mode ends before the progress dialog is dismissed.
                    exitSelectionMode()
                    dialog.dismiss()
                }
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
