/*
 * Shows a web page in the layout of WebReportActivity. The back arrow finishes the activity, the
 * header shows the "title" extra and the WebView loads the "url" extra through
 * WebReportActivity.MyWebClient.
 */
package com.elnoria.multiinstitute.subject.teacher

import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.test.WebReportActivity

/** A note of a document folder: the page at "url", under "title". */
class NoteActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_report)

        findViewById<ImageView>(R.id.imgBack).setOnClickListener { finish() }
        // A missing title extra leaves the header empty.
        findViewById<TextView>(R.id.txtSubjectName).text = intent.getStringExtra("title")
        // The client is set before loadUrl, so the first page load already goes through it.
        findViewById<WebView>(R.id.wvReport).webViewClient = WebReportActivity.MyWebClient()
        findViewById<WebView>(R.id.wvReport).loadUrl(intent.getStringExtra("url").toString())
    }
}
