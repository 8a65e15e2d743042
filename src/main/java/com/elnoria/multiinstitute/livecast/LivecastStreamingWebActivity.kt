/*
 * Shows the web page passed in the intent's "url" extra inside a WebView and closes the screen
 * when navigation reaches certain pages. onCreate installs the WebViewClient, starts the load,
 * then sets the view's settings and its ChromeClient. The client's URL checks destroy the WebView
 * and finish the activity. The back press asks for confirmation before it does the same.
 */
package com.elnoria.multiinstitute.livecast

import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.elnoria.multiinstitute.R

import kotlinx.android.synthetic.main.activity_livecast_streaming_web.*

class LivecastStreamingWebActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_livecast_streaming_web)

        // The client is set before loadUrl, so navigations started by the loaded page pass through
        // the checks below.
        webView.webViewClient = object : WebViewClient() {
            // The portal check looks at the request's target; the join check at view?.url, the page
            // already shown, so that the join page itself still opens and leaving it closes the screen.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

                // Logs the page currently shown, not the request's target.
                Log.e("Dev--> Url-->", view?.url.toString())

                // Leave the stream once it goes back to the portal or away from the join page
                if ((request?.url.toString().contains("test.quizhost.example", ignoreCase = true))) {
                    webView?.destroy()
                    finish()
                }

                if ((view?.url.toString().contains("https://livecast.streamhost.example/html5client/join", ignoreCase = true))) {
                    webView?.destroy()
                    finish()
                }

                // Returning false lets the WebView load the target itself; the checks above only
                // close the screen and never block a load.
                return false
            }
        }

        val extras = intent.extras
        // With no extras bundle nothing is loaded and the view stays blank.
        if (extras != null) {
            webView.loadUrl(extras.getString("url").toString())
        }

        webView.settings.javaScriptEnabled = true
        webView.settings.builtInZoomControls = false
        webView.settings.setSupportZoom(false)
        webView.isScrollbarFadingEnabled = false
        // Lets stream audio and video start without a tap.
        webView.settings.mediaPlaybackRequiresUserGesture = false

        // A fixed desktop browser user-agent string replaces the WebView default for every request
        // from this view.
        val userAgent =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/78.0.3904.97 Safari/537.36"
        webView.settings.userAgentString = userAgent

        webView.webChromeClient = ChromeClient(this)
    }

    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this@LivecastStreamingWebActivity)
        builder.setMessage("Are you sure you want to Leave Livecast ?")
        // Yes destroys the WebView, then runs the normal back handling, which closes the activity.
        builder.setPositiveButton("Yes") { _, _ ->
            webView?.destroy()
            super@LivecastStreamingWebActivity.onBackPressed()
        }
        // No does nothing; the dialog dismisses itself.
        builder.setNegativeButton("No") { _, _ ->

        }
        val alertDialog = builder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        // Together with the line above, the dialog can only be closed through one of its two
        // buttons.
        alertDialog.setCancelable(false)
        alertDialog.show()
    }
}
