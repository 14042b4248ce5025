/*
 * Shows the downloads layout and, whenever the inherited refreshUi hook fires, announces a
 * finished download with a long snackbar anchored on the navigation host view.
 */
package com.pritador.instasaver

import android.os.Bundle
import com.google.android.material.snackbar.Snackbar
import com.pritador.instasaverx.R

class DownloadedFilesActivity : BaseActivity() {
    override fun refreshUi() {
        super.refreshUi()
        Snackbar.make(findViewById(R.id.nav_host_fragment), "Download completed", Snackbar.LENGTH_LONG).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_downloads)
    }
}
