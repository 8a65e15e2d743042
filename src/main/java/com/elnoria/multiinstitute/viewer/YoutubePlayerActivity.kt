/*
 * Plays a YouTube video, identified by the "VideoCode" extra, in a YouTubePlayerView inside a
 * secure window. onCreate sets the layout, then setViews reads the extras and starts player
 * initialization with DEVELOPER_KEY, using this activity as the listener. On success the video is
 * cued rather than played, unless the player restored its own state. On failure, a
 * user-recoverable error shows the library's error dialog, whose result comes back through
 * onActivityResult and triggers another initialize; any other error shows a toast.
 */
package com.elnoria.multiinstitute.viewer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.utils.CustomProgressBar
import com.elnoria.multiinstitute.utils.SessionManager

class YoutubePlayerActivity : YouTubeBaseActivity(),
    YouTubePlayer.OnInitializedListener {
    /**
     * Set to this in onCreate before mSessionManager is built from it.
     */
    var activity: Activity? = null
    internal lateinit var mSessionManager: SessionManager
    internal lateinit var youTubePlayerView: YouTubePlayerView
    var TAG = javaClass.name
    internal var apiService = ApiClient.getClient().create(ApiInterface::class.java)
    val progressBar = CustomProgressBar()
    val DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY"
    /**
     * The same request code is passed to getErrorDialog and checked in onActivityResult, linking
     * the dialog's result to the retry.
     */
    private val RECOVERY_DIALOG_REQUEST = 1
    /**
     * Must be set before initialize runs, because onInitializationSuccess reads it; setViews
     * assigns it first.
     */
    var strVideoKey = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        setContentView(R.layout.activity_youtube_player)
        activity = this
        mSessionManager = SessionManager(activity!!)
        setViews()
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressed()
        }
    }


    private fun setViews() {
        val extras = intent.extras
        youTubePlayerView = findViewById<View>(R.id.youTubePlayer) as YouTubePlayerView
        // Without extras, initialize is never called, so no listener callback fires and the player
        // stays empty.
        if (extras != null) {
            strVideoKey = extras.getString("VideoCode").toString()
            findViewById<TextView>(R.id.txtSubjectNameHeader).text = extras.getString("title").toString()
            youTubePlayerView.initialize(DEVELOPER_KEY, this)
        }
    }

    override fun onInitializationFailure(
        provider: YouTubePlayer.Provider?,
        youTubeInitializationResult: YouTubeInitializationResult?
    ) {
        // A null result throws through !!.
        if (youTubeInitializationResult!!.isUserRecoverableError) {
            youTubeInitializationResult.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show()
        } else {
            // The error_player format string receives the result's text in place of its format
            // argument.
            val errorMessage = String.format(getString(R.string.error_player), youTubeInitializationResult.toString())
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show()
        }
    }

    override fun onInitializationSuccess(
        provider: YouTubePlayer.Provider?,
        player: YouTubePlayer?,
        wasRestored: Boolean
    ) {
        // When wasRestored is true, the player resumed its own state, and cueing again would reset
        // it. cueVideo loads the video without starting playback.
        if (!wasRestored) {
            player?.cueVideo(strVideoKey)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so initialization is retried even if the user dismissed the
        // recovery dialog.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize(DEVELOPER_KEY, this)
        }
    }

    /**
     * Looks up the same view that youTubePlayerView already holds and returns it as a Provider.
     */
    private fun getYouTubePlayerProvider(): YouTubePlayer.Provider {
        return findViewById<View>(R.id.youTubePlayer) as YouTubePlayerView
    }
}
