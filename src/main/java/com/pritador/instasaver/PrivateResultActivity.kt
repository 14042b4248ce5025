/*
 * Shows an end screen for a username taken from the launching intent: the title is "@" plus that
 * name, and the type extra picks the artwork and texts. Exactly "NO_EXIST" selects the not-exist
 * drawable and strings; any other value, null included, falls to the private-account set. The back
 * arrow and the continue text both just finish the activity.
 */
package com.pritador.instasaver

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.pritador.instasaverx.R

class PrivateResultActivity : BaseActivity() {
    private var username: String? = null
    private var type: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = getWindow()
        val decorView = window.getDecorView()
        // Lets content draw behind the status bar while keeping a stable inset layout.
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        // Lollipop and newer can make the status bar fully transparent; older releases only get
        // the translucent status flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT)
        } else {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
        }

        setContentView(R.layout.activity_private_result)

        username = intent.getStringExtra("username")
        type = intent.getStringExtra("type")
        val back = findViewById<ImageView>(R.id.back)
        back.setOnClickListener { finish() }
        val title = findViewById<TextView>(R.id.title)
        // A missing extra leaves username null, which string concatenation renders as "@null".
        title.text = "@" + username
        val tvContinue = findViewById<TextView>(R.id.tv_continue)
        tvContinue.setOnClickListener { finish() }

        if (type == "NO_EXIST") {
            val imgType = findViewById<ImageView>(R.id.img_type)
            imgType.setImageDrawable(getDrawable(R.drawable.not_exist))
            val tvTips = findViewById<TextView>(R.id.tv_tips)
            tvTips.text = getString(R.string.no_exist_tips)
            val tvContent = findViewById<TextView>(R.id.tv_content)
            tvContent.text = getString(R.string.no_exist_account)
        } else {
            val imgType = findViewById<ImageView>(R.id.img_type)
            imgType.setImageDrawable(getDrawable(R.drawable.private_lock))
            val tvTips = findViewById<TextView>(R.id.tv_tips)
            tvTips.text = getString(R.string.private_tips)
            val tvContent = findViewById<TextView>(R.id.tv_content)
            tvContent.text = getString(R.string.private_account)
        }
    }
}
