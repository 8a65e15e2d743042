/*
 * Shows the privacy policy page in a WebView under a fixed screen title, with a back button that
 * just finishes the activity. A loading animation is made visible before the load starts. The
 * WebViewClient shows it again whenever a page starts loading and hides it when the page finishes
 * or a load error is reported.
 */
package com.elnoria.multiinstitute.registration

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.elnoria.multiinstitute.R
import kotlinx.android.synthetic.main.activity_term_condition.*

public class PrivacyPolicyActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_term_condition)
        imgBack.setOnClickListener {
            finish()
        }
        lottieAnimationView.visibility= View.VISIBLE
        txtSubjectName.text="Privacy Policy"
        wvTandC.loadUrl("https://portal.example/PrivacyPolicy.html")
        wvTandC.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                lottieAnimationView.visibility= View.VISIBLE
            }
            override fun onPageFinished(view: WebView?, url: String?) {
                lottieAnimationView.visibility= View.GONE
            }
            // Hiding the animation on error as well keeps it from staying on screen when the page
            // never finishes loading.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                lottieAnimationView.visibility= View.GONE
            }
        }
    }
}
