// Hand-written replacement for the Kotlin Android Extensions synthetic properties of layout
// fragment_user_list (a Gradle-only compiler plugin): the views the code reads through `view.<id>`.
package kotlinx.android.synthetic.main.fragment_user_list.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pritador.instasaverx.R

val View.profile_photo: ImageView get() = findViewById(R.id.profile_photo)
val View.tv_main_tool_fullname: TextView get() = findViewById(R.id.tv_main_tool_fullname)
val View.tv_main_tool_username: TextView get() = findViewById(R.id.tv_main_tool_username)
val View.nav_menu: View get() = findViewById(R.id.nav_menu)
val View.img_main_tool_search: View get() = findViewById(R.id.img_main_tool_search)
val View.tablayout: TabLayout get() = findViewById(R.id.tablayout)
val View.viewpager: ViewPager get() = findViewById(R.id.viewpager)
