package com.pritador.instasaver.utils

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A caption that shows its first lines only until toggle() expands it to the full text.
 */
class ExpandableTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private val collapsedLines = 2
    private var expanded = false

    init {
        maxLines = collapsedLines
    }

    fun isExpanded(): Boolean = expanded

    fun toggle() {
        expanded = !expanded
        maxLines = if (expanded) Int.MAX_VALUE else collapsedLines
    }
}
