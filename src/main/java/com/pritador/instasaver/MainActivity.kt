package com.pritador.instasaver

import android.content.Intent
import android.os.Bundle
import com.google.android.material.snackbar.Snackbar
import com.pritador.instasaverx.R
import app.ui.AppState as AppHolder

class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        initAds()

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val appHolder = AppHolder.getInstance()
        // The parent handler runs only when the billing helper did not handle the result; a null
        // billing instance throws here.
        if (!appHolder.billing!!.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun refreshUi() {
        super.refreshUi()
        Snackbar.make(findViewById(R.id.nav_host_fragment), "Download completed", Snackbar.LENGTH_LONG).show()
    }

}
