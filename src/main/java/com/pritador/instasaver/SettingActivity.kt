/*
 * Wires the settings rows to actions: back finishes the activity, rate us goes through the shared
 * AppState instance's rateApp, and contact us calls NetUtil.sendSupportEmail, both passing this
 * activity. The screen keeps no state of its own; every action runs on tap.
 */
package com.pritador.instasaver

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import com.pritador.instasaverx.R
import app.ui.AppState as AppHolder
import app.ui.NetUtil

class SettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        val back = findViewById<ImageView>(R.id.back)
        back.setOnClickListener { finish() }

        val llRateUs = findViewById<LinearLayout>(R.id.ll_rate_us)
        llRateUs.setOnClickListener { AppHolder.getInstance().rateApp(this) }
        val llContactUs = findViewById<LinearLayout>(R.id.ll_contact_us)
        llContactUs.setOnClickListener { NetUtil.sendSupportEmail(this) }
        val llLogOut = findViewById<LinearLayout>(R.id.ll_log_out)
        // The log out row calls logOut, which is inherited from BaseActivity.
        llLogOut.setOnClickListener { logOut() }

    }

}
