/*
 * Shows a remote page in a WebView under a back arrow and a title taken from the "title" extra;
 * the activity itself fetches and parses nothing.
 */
package com.elnoria.multiinstitute.test

import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.utils.AppUtils

/** The time spent on each question of the attempt that "guid" names, as the service's page shows it. */
class WebTimeReportActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_report)

        findViewById<ImageView>(R.id.imgBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.txtSubjectName).text = intent.getStringExtra("title")
        findViewById<WebView>(R.id.wvReport).webViewClient = WebReportActivity.MyWebClient()
        // JavaScript is turned on before loadUrl so that the page's scripts run on the first load.
        findViewById<WebView>(R.id.wvReport).settings.javaScriptEnabled = true
        // For example, guid "ab12" loads QUE_CONTAIN_URL + "TestStudentTimeReport.aspx?GUID=ab12";
        // a missing extra is appended as the text "null".
        findViewById<WebView>(R.id.wvReport).loadUrl(AppUtils.QUE_CONTAIN_URL + "TestStudentTimeReport.aspx?GUID=" + intent.getStringExtra("guid"))
    }
}
