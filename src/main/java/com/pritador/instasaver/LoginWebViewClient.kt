/*
 * Watches each finished page of the sign-in WebView for a session. When the cookie string holds
 * both ds_user_id and sessionid entries, it marks the activity logged in, saves the raw cookies
 * and configures an InstagramApi with them. A background coroutine then fetches the current user,
 * replaces the stored user row, saves user id, name and story tray in prefs, and opens the main
 * screen on the main thread. Until then the WebView is shown and the welcome view hidden.
 */
package com.pritador.instasaver

import android.graphics.Bitmap
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import app.ui.AnalyticsUtil
import app.ui.InstagramApi
import app.ui.Logger
import com.pritador.instasaver.database.UserEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.content.Intent

class LoginWebViewClient(val activity: LoginActivity, val webView: WebView, val welcomeView: View) : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String) {
        Logger.log(activity.tag, "onPageFinished url：$url")

        // Keeps the login flow from running twice, since more pages can finish after the session
        // is found.
        if (activity.loggedIn) return

        val cookieManager = CookieManager.getInstance()
        val cookies = cookieManager.getCookie(url)
        val cookieItems = cookies?.split(";")
        val instaCookies = cookieItems?.filter { it.contains("ds_user_id") || it.contains("sessionid") }
        Logger.log(activity.tag, "cookies received：${cookieItems?.size ?: 0}")
        // Needs exactly two matching items, e.g. "sessionid=abc; ds_user_id=42; csrftoken=x" gives
        // two, while a string lacking either gives one and keeps the login page visible.
        if (instaCookies != null && instaCookies.size == 2) {
            activity.loggedIn = true

            activity.prefs?.putString("InstaCookies", cookies)
            val instagramApi = InstagramApi()
            instagramApi.applyCookies(cookies)
            instagramApi.extractCsrfToken(null, cookies)
            cookieItems!!.forEach { item ->
                if (item.contains("ds_user_id=")) {
                    // Items after the first keep a leading space from the split on ";", so
                    // trimming the remainder leaves the bare value, e.g. " ds_user_id=42" becomes
                    // "42".
                    val dsUserId = item.replace("ds_user_id=", "")
                    instagramApi.setDsUserId(dsUserId.trim())
                } else if (item.contains("sessionid=")) {
                    val sessionId = item.replace("sessionid=", "")
                    instagramApi.setSessionId(sessionId.trim())
                }
            }

            GlobalScope.launch {
                val currentUser = instagramApi.fetchCurrentUser()
                val userEntity = UserEntity(
                    currentUser.userId,
                    currentUser.userName,
                    currentUser.realName,
                    currentUser.image,
                    currentUser.userId,
                    instagramApi.getSessionId(),
                    cookies,
                    true
                )

                // Deletes all users before the insert, so only the account just signed in stays
                // stored.
                activity.database?.userDao()?.deleteAll()
                val userId = activity.database?.userDao()?.insert(userEntity)
                activity.prefs?.putObject("CurrentUserId", userId)
                userEntity.username?.let { activity.prefs?.putString("CurrentUserName", it) }
                val trayResponse = instagramApi.fetchStoryTray()
                if (null != trayResponse) activity.prefs?.putObject("CurrentUserList", trayResponse)
                withContext(Dispatchers.Main) {
                    val intent = Intent()
                    intent.setClass(activity, Class.forName("com.example.bestninemediaapp.MainActivity"))
                    intent.putExtra("userInfo", userEntity)
                    activity.startActivity(intent)
                    // 发送登录成功的事件
                    AnalyticsUtil.sendLoginEvent(currentUser.userId)
                }
            }
        } else {
            webView.visibility = View.VISIBLE
            welcomeView.visibility = View.GONE
        }
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        Logger.log(activity.tag, "onPageStarted url：$url")
    }

}
