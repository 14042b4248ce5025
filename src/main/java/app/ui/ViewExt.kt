package app.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.LayoutRes
import com.bumptech.glide.Glide

/** Loads an image from a URL or a local file path into this view. */
fun ImageView.loadFromUrl(url: String?) {
    Glide.with(context).load(url).into(this)
}

fun ViewGroup.inflate(@LayoutRes layout: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layout, this, attachToRoot)

fun Context.inflate(parent: ViewGroup, @LayoutRes layout: Int): View =
    LayoutInflater.from(this).inflate(layout, parent, false)
