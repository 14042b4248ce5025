// Hand-written replacement for the Kotlin Android Extensions synthetic properties of layout
// item_user_story (a Gradle-only compiler plugin): the views the code reads through `view.<id>`.
package kotlinx.android.synthetic.main.item_user_story.view

import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import com.pritador.instasaverx.R

val View.imgview: ImageView get() = findViewById(R.id.imgview)
val View.icon_video: View get() = findViewById(R.id.icon_video)
val View.checkbox: CompoundButton get() = findViewById(R.id.checkbox)
