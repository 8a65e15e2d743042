/*
 * Builds the loader in code: a horizontal row holding a spinner and a text, inside a plain Dialog
 * that the back key cannot dismiss. Padding is in raw pixels.
 */
package com.elnoria.multiinstitute.utils

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/** A modal loader with a message, shown while a web service call runs. */
class CustomProgressBar {
    /**
     * Set only by show, and each show replaces it; reading it before the first show throws.
     */
    lateinit var dialog: Dialog

    fun show(context: Context, title: CharSequence?): Dialog {
        val layout = LinearLayout(context)
        layout.gravity = Gravity.CENTER_VERTICAL
        layout.setPadding(48, 32, 48, 32)
        layout.addView(ProgressBar(context))
        val text = TextView(context)
        text.text = title
        text.setPadding(32, 0, 0, 0)
        layout.addView(text)
        dialog = Dialog(context)
        dialog.setContentView(layout)
        dialog.setCancelable(false)
        dialog.show()
        return dialog
    }
}
