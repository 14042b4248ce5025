package com.pritador.instasaver.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.pritador.instasaver.BaseActivity
import app.ui.adapter.FeedAdapter
import app.model.feed.FeedItem
import app.model.feed.UserProfile
import app.ui.Callback
import app.ui.EndlessScrollListener
import com.pritador.instasaverx.R
import kotlinx.android.synthetic.main.fragment_user_feed.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lets the user scroll through the feed posts (images and video) and download them.
 */
class UserFeedFragment : BaseFragment(), Callback {
    /**
     * Cursor for the next fetchHomeFeed call. The initial load and each refresh overwrite it with
     * the first page's cursor.
     */
    private var endCursor: String? = null
    var feedItems: ArrayList<FeedItem>? = null
    private var feedAdapter: FeedAdapter? = null

    /**
     * Null when a fetch returned no feed. Only true allows another page, because onLoadMore checks
     * "== true".
     */
    private var hasNextPage: Boolean? = true
    /**
     * Set in onLoadMore and cleared on the main thread once the page is added or a refresh
     * returns. It also serves as isLastPage, so no second load starts while one is pending.
     */
    private var isLoading = false
    /**
     * The next page in flight; a refresh cancels it, so its page is not appended to the new list.
     */
    private var nextPageJob: Job? = null
    private val loadNextPageTask = Runnable { loadNextPage() }

    private val PERMISSION_REQUEST_CODE = 100
    /**
     * Holds the post while the permission dialog is open, so onRequestPermissionsResult can
     * download it.
     */
    private var pendingPost: FeedItem? = null

    companion object {
        fun newInstance(): UserFeedFragment {
            return UserFeedFragment()
        }
    }

    /**
     * Fetches the page after endCursor off the main thread. The loading placeholder is removed
     * before the new items are added, so it does not end up above them. The cursor and page flag
     * are written on the main thread, with the items; a failed fetch adds nothing.
     */
    fun loadNextPage() {
        nextPageJob = GlobalScope.launch {
            val feed = userSession?.fetchHomeFeed(endCursor)
            withContext(Dispatchers.Main) {
                endCursor = feed?.endCursor
                hasNextPage = feed?.hasNextPage
                feedAdapter?.removeLoadingItem()
                isLoading = false
                feed?.feedItems?.let { items -> feedAdapter?.addItems(items) }
            }
        }

    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_user_feed, container, false).also {
            val layoutManager = LinearLayoutManager(context)

            // To make possible the back action from this fragment
            it.nav_menu.setOnClickListener {
                activity?.onBackPressed()
            }

            /*To make possible the reloading of the recyclerview by dragging it from the top
        * to the bottom of the screen.
        * */
            it.swiperefresh.setOnRefreshListener {
                // Re-requests the first page. The adapter is cleared only after the fetch returns,
                // so the old list stays visible until the new items arrive. A next page still
                // pending or in flight is dropped then, and paging starts again from this page.
                GlobalScope.launch {
                    val feed = userSession?.fetchHomeFeed()
                    withContext(Dispatchers.Main) {
                        it.userListRecyclerView.removeCallbacks(loadNextPageTask)
                        nextPageJob?.cancel()
                        isLoading = false
                        endCursor = feed?.endCursor
                        endCursor?.let { cursor -> Log.d("NEXTPAGECURSOR", cursor) }
                        hasNextPage = feed?.hasNextPage
                        it.loadmore_progress.visibility = View.GONE
                        feedAdapter?.clearItems()
                        feed?.feedItems?.let { items -> feedAdapter?.addItems(items) }
                        it.swiperefresh.isRefreshing = false
                    }
                }
            }

            it.nav_downloads.setOnClickListener {
                findNavController().navigate(R.id.action_userFeedFragment_to_downloadStoryDialogFragment)
            }

            // The same "user" key is written when opening a profile, below. A missing argument
            // leaves the header fields empty.
            val user = arguments?.getSerializable("user") as UserProfile?
            Picasso.get().load(user?.image).into(it.profile_photo)
            it.tv_main_tool_fullname.text = user?.realName
            it.tv_main_tool_username.text = user?.userName
            feedItems = ArrayList<FeedItem>()
            feedAdapter =
                FeedAdapter(
                    feedItems!!,
                    { post ->
                        (activity as BaseActivity).checkExists(post?.sourceUrl,
                            { exists ->
                                if (!exists) {
                                    requestDownload(post)
                                } else {
                                    Toast.makeText(
                                        getContext(),
                                        getString(R.string.file_already_downloaded_warning),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }

                            })
                        (activity as BaseActivity).showUnlockAd()
                    }
                    , { post, isVideo, idx ->
                        if (isVideo) {
                            (activity as BaseActivity).sharePost(post, true, idx)
                        } else {
                            (activity as BaseActivity).sharePost(post, false, idx)
                        }
                    }
                    , {
                        // Builds a profile from the post's author so the detail screen can use the
                        // same "user" argument this fragment reads.
                        val userProfile = UserProfile()
                        userProfile.image = it?.userProfilePicture
                        userProfile.realName = it?.fullName
                        userProfile.userId = it?.userId
                        userProfile.userName = it?.userName
                        val bundle = bundleOf("user" to (userProfile))
                        findNavController().navigate(R.id.action_userFeedFragment_to_userDetailFragment, bundle)
                    }
                    , this)

            it.userListRecyclerView.layoutManager = layoutManager
            it.userListRecyclerView.adapter = feedAdapter
            it.userListRecyclerView.addOnScrollListener(object : EndlessScrollListener(layoutManager) {
                override fun isLastPage(): Boolean {
                    // True while a page is in flight, so further loads are held back.
                    return isLoading
                }

                override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                    // When hasNextPage is not true, this flag is cleared only by a refresh, so
                    // isLastPage stays true and paging stops until then.
                    isLoading = true
                    if (hasNextPage == true) {
                        feedAdapter?.addLoadingItem()
                        // Shows the placeholder, then starts the fetch 1000 ms later from the main
                        // thread. loadNextPage switches to the main thread itself before touching
                        // the adapter.
                        view?.postDelayed(loadNextPageTask, 1000)
                    }
                }

            })
            // Any scroll pauses playing videos.
            it.userListRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val feedAdapter =
                        recyclerView.adapter as FeedAdapter
                    feedAdapter.pauseVideos()
                }
            })
        }

        // First page on creation. It hides the progress view and fills the empty adapter.
        GlobalScope.launch {
            val feed = userSession?.fetchHomeFeed()
            endCursor = feed?.endCursor
            endCursor?.let { cursor -> Log.d("NEXTPAGECURSOR", cursor) }
            hasNextPage = feed?.hasNextPage
            withContext(Dispatchers.Main) {
                view!!.loadmore_progress.visibility = View.GONE
                feed?.feedItems?.let { items -> feedAdapter?.addItems(items) }

            }
        }


        return view
    }

    /**
     * Stops video playback when the view is torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val feedAdapter =
            view?.userListRecyclerView?.adapter as FeedAdapter
        feedAdapter.pauseVideos()

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only one permission is requested, so only the first result is checked. An empty array
        // means the request was interrupted.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            (activity as BaseActivity).downloadFile(pendingPost)
        } else {
            Toast.makeText(
                getContext(),
                getString(R.string.permission_denied_warning),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onComplete() {
        loadNextPage()
    }

    private fun requestDownload(post: FeedItem?) {
        // From API 23, storage access is granted at runtime. Below that, it is granted at install,
        // so the download starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingPost = post
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                PERMISSION_REQUEST_CODE
            )
        } else {
            (activity as BaseActivity).downloadFile(post)
        }
    }
}
