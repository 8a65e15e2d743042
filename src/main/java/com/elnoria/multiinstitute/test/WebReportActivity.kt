/*
 * Shows a student's test report as a web page. onCreate reads the course id, subject id, title and
 * test-student id from the intent extras and shows the title. It then loads one of two report
 * addresses into the WebView, with JavaScript on. MyWebClient keeps link clicks inside that
 * WebView, and the back image closes the screen.
 */
package com.elnoria.multiinstitute.test

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.utils.AppUtils

class WebReportActivity : AppCompatActivity() {

    /**
     * Assigned only when the intent carries extras, so reading either field without them throws.
     */
    lateinit var courseId: String
    lateinit var subjectId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_report)

        findViewById<ImageView>(R.id.imgBack).setOnClickListener { finish() }

        val data = intent.extras
        if (data != null) {
            // A missing key turns into the text "null" here, because toString is called on a
            // nullable String.
            courseId = data.getString("courseId").toString()
            subjectId = data.getString("subjectId").toString()

            findViewById<TextView>(R.id.txtSubjectName).text = data.getString("title").toString()
            findViewById<WebView>(R.id.wvReport).webViewClient = MyWebClient()
            findViewById<WebView>(R.id.wvReport).settings.javaScriptEnabled = true
            // A negative course id opens the whole report, otherwise the chapter-wise one
            if (Integer.parseInt(courseId) < 0) {
                // With testStudentID "42", this loads QUE_CONTAIN_URL +
                // "TestStudentReport.aspx?TSID=42", and the else branch loads the same address
                // with "Chap=1&" before TSID.
                findViewById<WebView>(R.id.wvReport).loadUrl(AppUtils.QUE_CONTAIN_URL + "TestStudentReport.aspx?TSID=" + data.getString("testStudentID"))
                Log.d("WEB URL-->", AppUtils.QUE_CONTAIN_URL + "TestStudentReport.aspx?TSID=" + data.getString("testStudentID"))
            } else {
                findViewById<WebView>(R.id.wvReport).loadUrl(AppUtils.QUE_CONTAIN_URL + "TestStudentReport.aspx?Chap=1&TSID=" + data.getString("testStudentID"))
                Log.d("WEB URL CHAP-->", AppUtils.QUE_CONTAIN_URL + "TestStudentReport.aspx?Chap=1&TSID=" + data.getString("testStudentID"))

            }

        }
    }

    class MyWebClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        // Keeps every navigation inside this WebView
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            // Returning true tells the WebView that the load above has already handled the URL.
            return true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }
    }
}
