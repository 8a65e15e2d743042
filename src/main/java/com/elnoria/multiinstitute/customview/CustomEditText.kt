package com.elnoria.multiinstitute.customview

import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

/**
 * An EditText that remembers the TextWatchers added to it, so a recycled list row can drop them
 * all at once with clearTextChangedListeners() before binding a new one.
 */
class CustomEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    // Still null while AppCompatEditText's constructor runs and adds a watcher of its own; that
    // one is not remembered, so clearing leaves it in place.
    private var watchers: MutableList<TextWatcher>? = mutableListOf()

    override fun addTextChangedListener(watcher: TextWatcher?) {
        super.addTextChangedListener(watcher)
        if (watcher != null) watchers?.add(watcher)
    }

    fun clearTextChangedListeners() {
        watchers?.forEach { super.removeTextChangedListener(it) }
        watchers?.clear()
    }
}
