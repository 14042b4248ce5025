/*
 * Builds a "best nine" result for an account. The user picks one of four one-year ranges, enters a
 * username and searches; the screen then fetches the profile and pages through its timeline media,
 * collecting posts dated within the chosen year. startSearch handles the first page and sends
 * missing or private accounts to PrivateResultActivity. isSearchOver filters each page into
 * mediaNodes and reports when an item older than the range appears, while getMoreMediaInfo follows
 * cursors for further pages. publishResults sorts and trims to the nine most liked, stores totals
 * and the list in the shared AppHolder state, and sets shouldRefresh so the next onResume opens
 * the edit screen.
 */
package com.pritador.instasaver

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.shared.core.ads.AdFactoryImpl
import app.ads.api.BannerAd
import app.ui.AppState as AppHolder
import app.ui.DateParser
import app.ui.Logger
import app.ui.NetUtil
import app.ui.ToastUtil
import app.ui.dialog.LoadingDialog
import com.google.gson.Gson
import com.pritador.instasaver.bean.media.EdgeOwnerMediaBean
import com.pritador.instasaver.bean.media.MediaBean
import com.pritador.instasaver.bean.media.UserMediaBean
import com.pritador.instasaverx.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Collections
import java.util.Comparator

class NewBestNineActivity : BaseActivity() {
    /**
     * Year strings bounding the search: items are kept from the start of rangeStart up to before
     * the start of rangeEnd, so "2020"/"2021" selects posts of 2020. The year buttons set them,
     * and onCreate sets the default.
     */
    private var rangeStart = ""
    private var rangeEnd = ""
    private var progressDialog: LoadingDialog? = null
    private var bannerAd: BannerAd? = null
    /**
     * Set by publishResults and consumed once by onResume, which then opens the edit screen
     * instead of attaching a new banner.
     */
    private var shouldRefresh = false

    /**
     * Matching nodes accumulated across every fetched page of one search; cleared when each search
     * starts and trimmed to maxResults in publishResults.
     */
    private var mediaNodes: MutableList<EdgeOwnerMediaBean.EdgesBeanX.NodeBeanX> = ArrayList<EdgeOwnerMediaBean.EdgesBeanX.NodeBeanX>()
    private val maxResults = 9
    /**
     * Counts follow-up page requests in getMoreMediaInfo; reset to 1 for each search.
     */
    private var pageCount = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the layout extend under the status bar; the bar is then made transparent on
        // Lollipop and newer, or given the translucent-status flag on older releases.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.TRANSPARENT
        } else {
            getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
        }

        setContentView(R.layout.activity_new_best_nine)

        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.title).apply {
            text = "Best Nine"
        }

        findViewById<EditText>(R.id.edit_user_name).apply {
            setOnEditorActionListener(editorActionListener)
        }


        // Each year button ignores a tap when it is already selected; otherwise it sets its
        // one-year range, clears every button's selection and marks itself.
        findViewById<TextView>(R.id.zero).setOnClickListener {
            if (findViewById<TextView>(R.id.zero).isSelected) {
                return@setOnClickListener
            }
            rangeStart = "2020"
            rangeEnd = "2021"

            deselectYearButtons()
            findViewById<TextView>(R.id.zero).isSelected = true
        }

        findViewById<TextView>(R.id.one).setOnClickListener {
            if (findViewById<TextView>(R.id.one).isSelected) {
                return@setOnClickListener
            }
            rangeStart = "2019"
            rangeEnd = "2020"
            deselectYearButtons()
            findViewById<TextView>(R.id.one).isSelected = true
        }

        findViewById<TextView>(R.id.two).setOnClickListener {
            if (findViewById<TextView>(R.id.two).isSelected) {
                return@setOnClickListener
            }
            rangeStart = "2018"
            rangeEnd = "2019"
            deselectYearButtons()
            findViewById<TextView>(R.id.two).isSelected = true
        }

        findViewById<TextView>(R.id.three).setOnClickListener {
            if (findViewById<TextView>(R.id.three).isSelected) {
                return@setOnClickListener
            }
            rangeStart = "2017"
            rangeEnd = "2018"
            deselectYearButtons()
            findViewById<TextView>(R.id.three).isSelected = true
        }

        // The default range matches the pre-selected first button, so a search works without
        // tapping a year.
        rangeStart = "2020"
        rangeEnd = "2021"
        findViewById<TextView>(R.id.zero).isSelected = true

        findViewById<ImageView>(R.id.search).setOnClickListener {
            // The search icon is debounced by NetUtil.isRapidRepeat; the keyboard search action in
            // editorActionListener calls startSearch without that check.
            if (!NetUtil.isRapidRepeat()) {
                startSearch()
            }
        }
        initAds()
    }

    override fun onPause() {
        super.onPause()
        bannerAd?.release()
    }

    override fun onResume() {
        super.onResume()
        // A published result takes priority. The flag is cleared first so the edit screen opens
        // only once, and no banner is attached on this resume; otherwise a fresh banner is
        // created, matching the release in onPause.
        if (shouldRefresh) {
            shouldRefresh = false
            openEditActivity()
        } else {
            bannerAd = AdFactoryImpl().createBannerAd()
            bannerAd?.attach(this, findViewById(R.id.ad_container))
        }
    }

    private fun deselectYearButtons() {
        findViewById<TextView>(R.id.zero).isSelected = false
        findViewById<TextView>(R.id.one).isSelected = false
        findViewById<TextView>(R.id.two).isSelected = false
        findViewById<TextView>(R.id.three).isSelected = false
    }

    // 回车搜索事件
    private val editorActionListener: TextView.OnEditorActionListener =
        object : TextView.OnEditorActionListener {
            // Only the IME search action triggers a search; returning false leaves the event to
            // the editor's default handling.
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch()
                }
                return false
            }
        }

    // 按点赞数由高到低排序
    internal object LikeCountComparator : Comparator<EdgeOwnerMediaBean.EdgesBeanX.NodeBeanX> {
        override fun compare(
            o1: EdgeOwnerMediaBean.EdgesBeanX.NodeBeanX,
            o2: EdgeOwnerMediaBean.EdgesBeanX.NodeBeanX
        ): Int {
            val likes1 = o1.edge_media_preview_like.count
            val likes2 = o2.edge_media_preview_like.count
            // Gives descending order: with o1 at 10 likes and o2 at 25, compare returns 25 - 10 =
            // 15, so the 25-like node sorts ahead.
            return if (likes1 == likes2) {
                0
            } else likes2 - likes1
        }
    }

    private fun publishResults() {
        // Reached when no fetched page yielded an item inside the range.
        if (mediaNodes.isEmpty()) {
            Toast.makeText(this, getString(R.string.not_find_any_info), Toast.LENGTH_SHORT).show()
            progressDialog?.dismiss()
            return
        }

        // Sorting must come before the trim below so that the nine kept entries are the most
        // liked. postCount and totalLikes are set before trimming, so they count every collected
        // node.
        Collections.sort(mediaNodes, LikeCountComparator)
        AppHolder.getInstance().postCount = mediaNodes.size
        AppHolder.getInstance().totalLikes = totalLikeCount()

        // 最多保存几条数据
        val size = mediaNodes.size
        if (size > maxResults) {
            val subList = mediaNodes.subList(maxResults, size)
            mediaNodes.removeAll(subList)
        }
        AppHolder.getInstance().mediaNodes = mediaNodes
        // The edit screen is not opened here but on the next onResume, which sees this flag.
        shouldRefresh = true
        showUnlockAd()
    }

    private fun totalLikeCount(): Int {
        var total = 0
        for (i in mediaNodes.indices) {
            val likeBean = mediaNodes[i].edge_media_preview_like
            val like = likeBean.count
            Logger.log("edge_media_preview_like:$like")
            total += like
        }
        return total
    }

    private fun openEditActivity() {
        Logger.log("result search : goToEditActivity")
        progressDialog?.dismiss()
        // Clears the username field so that returning to this screen starts empty.
        findViewById<EditText>(R.id.edit_user_name).setText(null)
        val intent = Intent()
        // The target is looked up by class name at run time; Class.forName throws
        // ClassNotFoundException if no such class exists in the app.
        intent.setClass(
            this,
            Class.forName("com.example.bestninemediaapp.bestnine.EditActivity")
        )
        startActivity(intent)
    }

    private fun startSearch() {
        // The network is checked before any state is reset, so an offline tap leaves earlier
        // results intact.
        if (!NetUtil.isNetworkAvailable(this)) {
            ToastUtil.show(this, getString(R.string.check_network), Toast.LENGTH_SHORT)
            return
        }

        val editUserName = findViewById<EditText>(R.id.edit_user_name)
        // Trimming with it <= ' ' strips spaces and control characters; a blank name does nothing
        // and shows no dialog.
        val userName = editUserName.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(userName)) {
            return
        }
        // Both result lists and the page counter are reset, so nodes from a previous username
        // never mix into this search.
        AppHolder.getInstance().userName = userName
        AppHolder.getInstance().mediaNodes.clear()
        mediaNodes.clear()
        pageCount = 1
        progressDialog = LoadingDialog(this)
        progressDialog?.show()

        AppHolder.getInstance().startYear = rangeStart

        // Fetching runs on Dispatchers.Default, while the Gson parse and every view change happen
        // inside withContext(Dispatchers.Main). If instaApi is null, json is null and the
        // not-found path runs.
        lifecycleScope.launch(Dispatchers.Default) {
            Logger.log("result search start")
            val json = instaApi?.fetchProfileJson(userName)
            Logger.log("result search :$json")
            // An empty JSON object or a null result counts as a nonexistent account and goes to
            // PrivateResultActivity with type NO_EXIST.
            if ("{}" == json || json == null) {
                withContext(Dispatchers.Main) {
                    progressDialog?.dismiss()
                    findViewById<EditText>(R.id.edit_user_name).setText(null)
                    val intent = Intent()
                    intent.putExtra("username", userName)
                    intent.putExtra("type", "NO_EXIST")
                    intent.setClass(this@NewBestNineActivity, PrivateResultActivity::class.java)
                    startActivity(intent)
                }

                return@launch
            }

            withContext(Dispatchers.Main) {
                val mediaInfo = Gson().fromJson(
                    json,
                    UserMediaBean::class.java
                )

                val graphqlBean = mediaInfo.graphql
                // A parsed profile without a user is routed the same way as an empty response.
                if (graphqlBean.user == null) {
                    progressDialog?.dismiss()
                    findViewById<EditText>(R.id.edit_user_name).setText(null)
                    val intent = Intent()
                    intent.putExtra("username", userName)
                    intent.putExtra("type", "NO_EXIST")
                    intent.setClass(this@NewBestNineActivity, PrivateResultActivity::class.java)
                    startActivity(intent)
                    return@withContext
                }

                val userBean = graphqlBean.user
                // Private accounts get type PRIVATE, and their media is never read.
                if (userBean.isIs_private) {
                    progressDialog?.dismiss()
                    findViewById<EditText>(R.id.edit_user_name).setText(null)
                    val intent = Intent()
                    intent.putExtra("username", userName)
                    intent.putExtra("type", "PRIVATE")
                    intent.setClass(this@NewBestNineActivity, PrivateResultActivity::class.java)
                    startActivity(intent)
                    return@withContext
                }

                val edgeOwnerToTimelineMediaBean = userBean.edge_owner_to_timeline_media
                val edges = edgeOwnerToTimelineMediaBean.edges
                // An account with no posts ends with the not-found toast, without calling
                // publishResults.
                if (edges.isEmpty()) {
                    Toast.makeText(
                        this@NewBestNineActivity,
                        getString(R.string.not_find_any_info),
                        Toast.LENGTH_SHORT
                    ).show()
                    Logger.log("result search : edges.isEmpty")
                    progressDialog?.dismiss()
                    return@withContext
                }

                // The first page goes through the same filter as later pages; if it already
                // reaches past rangeStart, no further page is requested.
                val isSearchOver = isSearchOver(edges)
                if (isSearchOver) {
                    publishResults()
                    return@withContext
                }

                Logger.log("result search : pageInfoBeanX")
                val pageInfo = edgeOwnerToTimelineMediaBean.page_info
                // Paging starts from the user id and this page's end_cursor; with no next page,
                // whatever the first page matched is published.
                if (pageInfo.isHas_next_page) {
                    Logger.log("result search : hasNextPage")
                    getMoreMediaInfo(userBean.id, pageInfo.end_cursor)
                } else {
                    publishResults()
                }
            }
        }
    }

    private fun isSearchOver(edges: List<EdgeOwnerMediaBean.EdgesBeanX>): Boolean {
        Logger.log("result search : isSearchOver")
        // The code treats the last edge as the oldest one on the page.
        val last = edges.size - 1

        val oldestTakenAt = edges[last].node.taken_at_timestamp
        // If even the last item is newer than the start of rangeEnd, the whole page lies after the
        // range: nothing is collected and paging continues. For rangeEnd "2021", a page ending
        // with a 2022 post returns false here.
        if (oldestTakenAt.toLong() * 1000 > DateParser.parseYearStart(rangeEnd)) {
            return false
        }

        var isSearchOver = false
        for (i in edges.indices) {
            val mediaInfo = edges[i].node
            val likeBean = mediaInfo.edge_media_preview_like
            Logger.log("result:mediaInfo :" + likeBean.count)
            val takenAtTimestamp = mediaInfo.taken_at_timestamp
            val pageSourceTime: Long = takenAtTimestamp.toLong() * 1000
            // Timestamps are scaled by 1000 before comparison. For the 2020 button, a post from
            // mid-2020 is added, while one from 2021 is skipped without stopping the loop.
            if ((DateParser.parseYearStart(rangeStart) + 1) <= pageSourceTime
                && DateParser.parseYearStart(rangeEnd) > pageSourceTime
            ) {
                mediaNodes.add(mediaInfo)
            }

            // Collection stops at the first item older than rangeStart; every item of the year is
            // collected, so publishResults keeps the nine most liked of them.
            if (pageSourceTime < DateParser.parseYearStart(rangeStart)) {
                isSearchOver = true
                break
            }
        }

        // False means the page ended without reaching an older item, so the caller fetches the
        // next page if one exists.
        return isSearchOver
    }

    private fun getMoreMediaInfo(uid: String, cursor: String) {
        // Each follow-up page is fetched in its own coroutine, launched from the main-thread
        // handling of the previous page, so pages are processed one after another.
        lifecycleScope.launch(Dispatchers.Default) {
            val json = instaApi?.fetchUserMediaPage(uid, cursor)
            // pageCount is post-incremented and starts at 1 for each search: the first follow-up
            // page logs 1 and leaves 2, the second logs 2 and leaves 3, and the third logs 3,
            // leaves 4 and ends the paging here with what was collected.
            Logger.log("result:第" + pageCount++ + "次请求")
            // The check follows the fetch, so the request that reaches the limit is still made and
            // its json is dropped unparsed.
            if (pageCount > 3) {
                withContext(Dispatchers.Main) { publishResults() }
                return@launch
            }

            Logger.log("result:$json")
            val mediaInfo = Gson().fromJson(json, MediaBean::class.java)
            // A failed fetch (null) or any status other than "ok" ends the search as a failure:
            // the loading dialog is dismissed with the not-found toast. The page is handled on the
            // main thread, since publishing shows toasts and dialogs.
            if (mediaInfo?.status == "ok") withContext(Dispatchers.Main) {
                val user = mediaInfo.data.user
                val edgeOwnerToTimelineMedia = user.edge_owner_to_timeline_media
                val edges = edgeOwnerToTimelineMedia.edges
                val isSearchOver = isSearchOver(edges)
                if (isSearchOver) {
                    publishResults()
                    return@withContext
                }
                // Uses the same continuation rule as the first page: follow end_cursor while a
                // next page exists, otherwise publish.
                edgeOwnerToTimelineMedia.run {
                    val pageInfo = page_info
                    if (pageInfo.isHas_next_page) {
                        getMoreMediaInfo(uid, pageInfo.end_cursor)
                    } else {
                        publishResults()
                    }
                }
            } else withContext(Dispatchers.Main) {
                // This failure path leaves mediaNodes as collected and stores nothing in
                // AppHolder.
                Toast.makeText(this@NewBestNineActivity, getString(R.string.not_find_any_info), Toast.LENGTH_SHORT).show()
                progressDialog?.dismiss()
            }
        }
    }
}
