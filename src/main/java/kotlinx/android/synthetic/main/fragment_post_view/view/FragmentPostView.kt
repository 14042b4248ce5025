// Hand-written replacement for the Kotlin Android Extensions synthetic properties of layout
// fragment_post_view (a Gradle-only compiler plugin): the views the code reads through `view.<id>`.
package kotlinx.android.synthetic.main.fragment_post_view.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.exoplayer2.ui.PlayerView
import com.pritador.instasaverx.R

val View.viewpager: ViewPager get() = findViewById(R.id.viewpager)
val View.playerView: PlayerView get() = findViewById(R.id.playerView)
val View.img_post: ImageView get() = findViewById(R.id.img_post)
val View.txt_pager_count: TextView get() = findViewById(R.id.txt_pager_count)
val View.img_tool_download: View get() = findViewById(R.id.img_tool_download)
val View.nav_repost: View get() = findViewById(R.id.nav_repost)
val View.nav_share: View get() = findViewById(R.id.nav_share)
val View.nav_menu: View get() = findViewById(R.id.nav_menu)
