/*
 * Hosts the highlight navigation graph and, whenever the inherited refreshUi hook runs, shows a
 * long download-completed snackbar on the navigation host.
 */
package com.pritador.instasaver

import android.os.Bundle
import androidx.navigation.findNavController
import com.google.android.material.snackbar.Snackbar
import com.pritador.instasaverx.R

class HighlightActivity : BaseActivity() {
    override fun refreshUi() {
        super.refreshUi()
        Snackbar.make(findViewById(R.id.nav_host_fragment), "Download completed", Snackbar.LENGTH_LONG).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the controller lookup below, which needs nav_host_fragment from this
        // layout.
        setContentView(R.layout.activity_highlight)
        // Load the highlight graph, passing the launch extras to its start destination
        findNavController(R.id.nav_host_fragment).setGraph(R.xml.highlight_nav, intent.extras)
    }
}
