// Hand-written replacement for the Kotlin Android Extensions synthetic properties of layout
// fragment_user_feed (a Gradle-only compiler plugin): the views the code reads through `view.<id>`.
package kotlinx.android.synthetic.main.fragment_user_feed.view

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pritador.instasaverx.R

val View.nav_menu: View get() = findViewById(R.id.nav_menu)
val View.swiperefresh: SwipeRefreshLayout get() = findViewById(R.id.swiperefresh)
val View.loadmore_progress: ProgressBar get() = findViewById(R.id.loadmore_progress)
val View.nav_downloads: View get() = findViewById(R.id.nav_downloads)
val View.profile_photo: ImageView get() = findViewById(R.id.profile_photo)
val View.tv_main_tool_fullname: TextView get() = findViewById(R.id.tv_main_tool_fullname)
val View.tv_main_tool_username: TextView get() = findViewById(R.id.tv_main_tool_username)
val View.userListRecyclerView: RecyclerView get() = findViewById(R.id.userListRecyclerView)
