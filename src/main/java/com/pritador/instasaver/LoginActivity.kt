/*
 * Sets up the sign-in screen: it opens the Room database and key-value store, clears WebView
 * cookies, then loads the Instagram site in a JavaScript-enabled WebView. LoginWebViewClient reads
 * the public loggedIn, prefs and database fields, which onCreate fills before the page starts
 * loading.
 */
package com.pritador.instasaver

import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.room.Room
import app.prefs.KeyValueStore
import app.prefs.SharedPreferencesStore
import com.pritador.instasaver.database.StorySaverDatabase
import com.pritador.instasaverx.R

class LoginActivity : AppCompatActivity() {

    /**
     * Flipped to true by LoginWebViewClient once session cookies appear, so later page loads skip
     * the login handling.
     */
    var loggedIn = false
    var prefs: KeyValueStore? = null
    var database: StorySaverDatabase? = null
    val tag = "LoginActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_insta_login)

        database = Room.databaseBuilder(this, StorySaverDatabase::class.java,
            "story-saver-db"
        ).build()
        prefs = SharedPreferencesStore(this)

        val cookieManager = CookieManager.getInstance()
        // Drops stored cookies so an earlier session is not mistaken for a new login; the null
        // callback means nothing waits for the removal to finish.
        cookieManager.removeAllCookies(null)

        val webView = findViewById<WebView>(R.id.webview)
        val welcomeView = findViewById<RelativeLayout>(R.id.lyt_welcome)
        setupWebView(webView, welcomeView)

    }

    fun setupWebView(webView: WebView, welcomeView: View) {
        val webSettings = webView.settings

        webSettings.javaScriptEnabled = true
        webSettings.setAppCacheEnabled(true)
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.setAppCachePath(cacheDir?.path)

        webSettings.blockNetworkImage = false
        webSettings.loadsImagesAutomatically = true

        webView.webViewClient = LoginWebViewClient(this, webView, welcomeView)
        webView.loadUrl("https://instagram.com/")
    }

}
