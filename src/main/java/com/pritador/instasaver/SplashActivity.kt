/*
 * Shows the login layout, whose button opens LoginActivity, and meanwhile reads all saved users
 * from the inherited database in the background. If at least one user exists, it opens another
 * activity looked up by class name and closes itself. When exactly one user exists, that user's id
 * and name are first written to the inherited prefs so that the next screen has a current user.
 */
package com.pritador.instasaver

import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import com.pritador.instasaverx.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_login)

        findViewById<Button>(R.id.btn_login).setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
        }
        // The database read runs off the main thread. Starting the next activity and finishing
        // need Dispatchers.Main. If database or userDao is null, userList is null, nothing happens
        // and the login screen stays up.
        GlobalScope.launch {
            val userList = database?.userDao()?.getAll()
            withContext(Dispatchers.Main) {
                userList?.let {
                    if (it.isNotEmpty()) {
                        // With two or more users no current user is stored, since only a single
                        // user can be chosen automatically.
                        if (it.size == 1) {
                            prefs?.putString("CurrentUserId", it[0].uid.toString())
                            it[0].username?.let { username ->
                                prefs?.putString("CurrentUserName", username)
                            }
                        }
                        val intent = Intent()
                        intent.setClass(
                            this@SplashActivity,
                            Class.forName("com.example.bestninemediaapp.MainActivity")
                        )
                        startActivity(intent)
                        // Finishing removes the splash, so Back from the next screen does not
                        // return here.
                        finish()
                    }
                }
            }
        }

    }
}
