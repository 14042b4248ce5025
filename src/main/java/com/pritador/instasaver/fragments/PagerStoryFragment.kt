package com.pritador.instasaver.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.feed.FeedItem
import app.model.feed.UserProfile
import app.ui.adapter.HighlightReelAdapter
import app.ui.adapter.StoryAdapter
import com.pritador.instasaver.BaseActivity
import com.pritador.instasaver.HighlightActivity
import com.pritador.instasaverx.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PagerStoryFragment : BaseFragment() {

    var user: UserProfile? = null
    private var inSelectionMode = false;
    // Guards against opening more than one post preview at a time
    private var busy = false;

    companion object {
        fun newInstance(user: UserProfile?) =
            PagerStoryFragment().apply {
                this.user = user
                arguments = bundleOf("user" to user)
            }
    }

    override fun exitSelectionMode() {
        super.exitSelectionMode()
        val adapter = (view?.findViewById<RecyclerView>(R.id.userStoryItemsRecyclerView)?.adapter as StoryAdapter)
        adapter.disableSelection()
        view?.findViewById<LinearLayout>(R.id.btn_download)?.visibility = View.GONE
        if (parentFragment is UserDetailFragment)
            (parentFragment as UserDetailFragment).showBackNavIcon()
        // Ends selection mode: selection is turned off, the download button is hidden and
        // isInSelectionMode() reports false. The story adapter must already be set, or the cast
        // throws.
        inSelectionMode = false;
    }

    override fun isInSelectionMode(): Boolean {
        return inSelectionMode
    }

    override fun enterSelectionMode() {
        super.enterSelectionMode()
        val adapter = (view?.findViewById<RecyclerView>(R.id.userStoryItemsRecyclerView)?.adapter as StoryAdapter)
        adapter.enableSelection()
        view?.findViewById<LinearLayout>(R.id.btn_download)?.visibility = View.VISIBLE
        // Selection mode is on from here until exitSelectionMode(), and isInSelectionMode()
        // reports true only in that span.
        inSelectionMode = true;
    }

    private fun loadUserHighlights() {
        GlobalScope.launch {
            val highlights = userSession?.fetchHighlightReels(user?.userId)
            withContext(Dispatchers.Main) {
                // A null result leaves the highlight row visible. Only an empty list hides it.
                if (highlights?.size == 0) {
                    view?.findViewById<RecyclerView>(R.id.userHighlightItemsRecyclerView)?.visibility = View.GONE
                }
                view?.findViewById<RecyclerView>(R.id.userHighlightItemsRecyclerView)?.run {
                    adapter = HighlightReelAdapter(highlights) { clicked ->
                        val intent = Intent(this@PagerStoryFragment.context, HighlightActivity::class.java)
                        intent.putExtra("highlight", clicked)
                        intent.putExtra("user", user)
                        startActivity(intent)
                    }
                }
            }
        }
    }

    private fun loadUserStories() {
        GlobalScope.launch {
            val items = userSession?.fetchReelMedia(
                user?.userId, requireContext()
            )

            withContext(Dispatchers.Main) {
                view?.findViewById<ProgressBar>(R.id.loadmore_progress)?.visibility = View.GONE
                // Only an empty list shows the empty view. A null result skips it and still builds
                // the adapter.
                if (items?.size == 0) {
                    view?.findViewById<RelativeLayout>(R.id.lyt_empty)?.visibility = View.VISIBLE
                    return@withContext
                }

                view?.findViewById<RecyclerView>(R.id.userStoryItemsRecyclerView)?.run {
                    adapter = StoryAdapter(items) {
                        // The flag is set and cleared on the main thread around showNow(), which
                        // shows the dialog before returning, so a second tap lands on the dialog.
                        if (!busy) {
                            busy = true;
                            val feedItem = FeedItem()
                            feedItem.sourceUrl = it?.filePath
                            // Type 1 is treated as video. Every other type is shown as an image.
                            feedItem.__typename = if (it?.type == 1) "GraphVideo" else "GraphImage"
                            feedItem.id = "${it?.pk}"
                            feedItem.isVideo = it?.type == 1
                            feedItem.thumbnailUrl = it?.thumbnailPath
                            // toString() on a null value yields the text "null", not a Kotlin
                            // null.
                            feedItem.userId = it?.userPk.toString()
                            feedItem.userName = user?.userName
                            feedItem.userProfilePicture = user?.image
                            feedItem.fullName = user?.realName
                            PostViewFragment.newInstance(feedItem)
                                .showNow(parentFragmentManager, "PostViewFragment")
                            busy = false;
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept in the arguments, so a page recreated by the fragment manager has its user too.
        user = arguments?.getSerializable("user") as UserProfile?
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.fragment_pager_post, container, false
        )
        view.findViewById<RecyclerView>(R.id.userStoryItemsRecyclerView)?.layoutManager =
            GridLayoutManager(context, 3)
        view.findViewById<RecyclerView>(R.id.userHighlightItemsRecyclerView).run {
            layoutManager = LinearLayoutManager(this@PagerStoryFragment.context, LinearLayoutManager.HORIZONTAL, false)
            visibility = View.VISIBLE
        }
        view.findViewById<LinearLayout>(R.id.btn_download).setOnClickListener {
            val progress = showProgressDialog()
            GlobalScope.launch {
                val result = arrayListOf<FeedItem>()
                // Takes the current selection from the adapter. Nothing is selected unless
                // enterSelectionMode() enabled selection first.
                val files = (view.findViewById<RecyclerView>(R.id.userStoryItemsRecyclerView)?.adapter as StoryAdapter).selectedItems
                for (i in 0 until files.size) {
                    val feedItem = FeedItem()
                    feedItem.sourceUrl = files[i].filePath
                    feedItem.__typename = if (files[i].type == 1) "GraphVideo" else "GraphImage"
                    feedItem.id = "${files[i].pk}"
                    feedItem.isVideo = files[i].type == 1
                    feedItem.thumbnailUrl = files[i].thumbnailPath
                    feedItem.userId = files[i].userPk.toString()
                    feedItem.userName = user?.userName
                    feedItem.userProfilePicture = user?.image
                    feedItem.fullName = user?.realName
                    result.add(feedItem)
                }

                // Each file is downloaded only when the existence check reports false, so files
                // already present are skipped.
                // Nothing is started once the fragment has no activity (the user has left).
                for (i in 0 until result.size)
                    (activity as? BaseActivity)?.checkExists(result[i].sourceUrl) {
                        if (!it) (activity as? BaseActivity)?.downloadFile(result[i])
                    }

                withContext(Dispatchers.Main) {
                    if (!isAdded) return@withContext
                    // The rewarded ad appears only if at least one item was selected.
                    // exitSelectionMode() then leaves selection mode for both outcomes.
                    if (result.size > 0) (activity as BaseActivity).showRewardedAd()
                    exitSelectionMode()
                    progress.dismiss()
                }
            }
        }
        // Both loads start as soon as the view is inflated. Their results are applied through
        // view?, so nothing happens if the view is gone by then.
        loadUserStories()
        loadUserHighlights()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
