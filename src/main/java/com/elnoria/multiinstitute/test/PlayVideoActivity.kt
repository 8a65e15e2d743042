/*
 * Plays a YouTube video on a screen tinted with the saved subject color, and the "isFrom" extra
 * decides where the video code comes from. For "Ref" the code comes straight from the intent. For
 * "Revision" it also comes from the intent, and a button forwards the revision details to
 * RevisionOneByOneViewActivity. Any other value fetches the code and description from the server
 * by ID and starts watch-tracking timers. Once strVideoKey holds a code, the player view is
 * initialized with this activity as listener and onInitializationSuccess cues that code, so the
 * key must be set before initialize; onDestroy cancels the timers.
 */
package com.elnoria.multiinstitute.test

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.CustomProgressBar
import com.elnoria.multiinstitute.utils.SessionManager

import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as both the activity and the player's initialization listener, so every initialize call
 * passes this and the result comes back to the two callbacks near the end.
 */
class PlayVideoActivity : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener {
    internal lateinit var youTubePlayerView: YouTubePlayerView
    internal lateinit var mSessionManager: SessionManager
    /**
     * Built once per instance from the shared client; the video fetch, the watch record and the
     * study-time report all enqueue calls on it.
     */
    internal var apiService = ApiClient.getClient().create(ApiInterface::class.java)
    var activity: Activity? = null
    var TAG = javaClass.name
    var strVideoTitle = ""
    /**
     * Read by onInitializationSuccess and stays empty until setViews or the video response fills
     * it.
     */
    var strVideoKey = ""

    /**
     * These seven fields are copied from the Revision extras and passed unchanged to the next
     * screen by the start-revision button; on other paths they stay empty.
     */
    var titleA = ""
    var isResult = ""
    var revisionId = ""
    var revisionStudentID = ""
    var testId = ""
    var revisionType = ""
    var revtitle = ""
    /**
     * Null until startTimer runs, so on the Ref and Revision paths cancelTimer's safe call does
     * nothing to it.
     */
    var cTimer: CountDownTimer? = null
    val progressBar = CustomProgressBar()

    val DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY"
    /**
     * Request code given to the player's error dialog and matched in onActivityResult to retry
     * initialization.
     */
    private val RECOVERY_DIALOG_REQUEST = 1

    // Marks the video as watched after 10 seconds and reports topic study time every 10 seconds.
    private fun startTimer(id: String, topicId: String) {
        // Counts down 10 s in 1 s ticks, but only onFinish acts, so the watch record goes out
        // once, 10 s after the screen opens, and not at all if the screen is destroyed sooner.
        cTimer = object : CountDownTimer(
            10000,
            1000
        ) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                insertActivityData(id)
            }
        }
        cTimer?.start()

        // Every 10 s a report goes out for the 10 s just watched: staying 45 s sends four reports,
        // each with TotalTime "10".
        topicStudyTime.scheduleAtFixedRate(
            object : TimerTask() {
                override fun run() {
                    // The TimerTask runs on the Timer's own background thread, so the report is
                    // posted to the UI thread and made from there.
                    this@PlayVideoActivity.runOnUiThread {
                        insertUserTopicStudyTime(topicId)
                    }
                }
            },
            10000, 10000
        )
    }

    /**
     * Cancelling a java.util.Timer also drops its scheduled task, and a cancelled Timer takes no
     * new tasks, so startTimer can schedule only once per instance.
     */
    fun cancelTimer() {
        cTimer?.cancel()
        topicStudyTime.cancel()
    }

    /**
     * Created with the activity even on paths that never schedule on it; cancelTimer stops it
     * either way.
     */
    internal var topicStudyTime = Timer()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        val linearLayout = findViewById<ConstraintLayout>(R.id.linearLayout)
        // The saved color is read as hex digits and prefixed with # before parsing; the same value
        // tints the status bar below.
        linearLayout.setBackgroundColor(Color.parseColor("#" + SessionManager.mgetFromPref("KEY_SUBJECT_COLOR")))

        // Setting the status bar color needs API 21 and the flag that lets the window draw system
        // bar backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor("#" + SessionManager.mgetFromPref("KEY_SUBJECT_COLOR"))
        }

        // activity must be set before setViews, because getStudyBoardVideo dereferences it with
        // !!.
        activity = this
        mSessionManager = SessionManager(activity!!)
        setViews()
        onClickListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the 10 s countdown and the repeating 10 s task, so no watch or study-time calls go
        // out after the screen is gone.
        cancelTimer()
    }

    private fun setViews() {
        // With no extras nothing loads: the title stays empty and the player is never initialized.
        val extras = intent.extras
        youTubePlayerView = findViewById<YouTubePlayerView>(R.id.youTubePlayerView)
        if (extras != null) {
            // toString on a missing extra gives the text "null" instead of failing, so a missing
            // title is shown as null.
            strVideoTitle = extras.getString("title").toString()
            findViewById<TextView>(R.id.txtSubjectName).text = strVideoTitle

            // Ref path: the code is already in the intent, so the player starts at once.
            if (extras.getString("isFrom").toString() == "Ref") {
                strVideoKey = extras.getString("VideoCode").toString()
                youTubePlayerView.initialize(DEVELOPER_KEY, this)
            } else if (extras.getString("isFrom").toString() == "Revision") {
                findViewById<Button>(R.id.btnStartRevisionTest).visibility = View.VISIBLE
                strVideoKey = extras.getString("VideoCode").toString()

                // A Revision with an empty video code hides the player and leaves only the title
                // and the test button.
                if (strVideoKey.isNotEmpty()) {
                    youTubePlayerView.initialize(DEVELOPER_KEY, this)
                } else {
                    youTubePlayerView.visibility = View.GONE
                }
                titleA = extras.getString("titleA").toString()
                isResult = extras.getString("isResult").toString()
                revisionId = extras.getString("revisionId").toString()
                revisionStudentID = extras.getString("revisionStudentID").toString()
                testId = extras.getString("testId").toString()
                revisionType = extras.getString("revisionType").toString()
                revtitle = extras.getString("revtitle").toString()
            } else {
                // Any other isFrom, including a missing one, loads the video by ID and starts both
                // timers; for example, ID 42 with TopicID 7 gets one watch record for 42 after 10
                // s and a study-time report for 7 every 10 s.
                getStudyBoardVideo(extras.getString("ID").toString())
                startTimer(extras.getString("ID").toString(), extras.getString("TopicID").toString())
            }
        }
    }

    /**
     * Each reference icon opens a search or lookup address with the current title appended as is,
     * without encoding.
     */
    fun onClickListener() {
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.imgEncyclopedia).setOnClickListener {
            openBrowser("https://www.britannica.com/search?query="+strVideoTitle)
        }
        findViewById<ImageView>(R.id.imgDictionary).setOnClickListener {
            openBrowser("http://www.dictionary.com/browse/"+strVideoTitle)
        }
        findViewById<ImageView>(R.id.imgWiki).setOnClickListener {
            openBrowser("https://en.wikipedia.org/wiki/"+strVideoTitle)
        }
        findViewById<ImageView>(R.id.imgTranslator).setOnClickListener {
            openBrowser("https://translate.google.co.in/#en/en/"+strVideoTitle)
        }
        findViewById<ImageView>(R.id.imgGoogle).setOnClickListener {
            openBrowser("https://www.google.co.in/search?q="+strVideoTitle)
        }
        findViewById<ImageView>(R.id.imgYouTube).setOnClickListener {
            openBrowser("https://www.youtube.com/results?search_query="+strVideoTitle)
        }


        // The button is visible only on the Revision path, so this handler runs only once the
        // Revision fields are filled.
        findViewById<Button>(R.id.btnStartRevisionTest).setOnClickListener {
            val intent = Intent(activity, RevisionOneByOneViewActivity::class.java)
            intent.putExtra("title", titleA)
            intent.putExtra("isResult", isResult)
            intent.putExtra("revisionId", revisionId)
            intent.putExtra("revisionStudentID", revisionStudentID)
            intent.putExtra("testId", testId)
            intent.putExtra("revisionType", revisionType)
            intent.putExtra("revtitle", revtitle)
            startActivity(intent)
        }
    }

    private fun getStudyBoardVideo(videoID: String) {
        // With no network the request is skipped and the player stays uninitialized.
        if (!AppUtils.isNetworkAvailable(activity!!, true))
            return
        progressBar.show(this, "Loading...")

        val params = HashMap<String, String>()

        params["TokenId"] = AppUtils.TOKEN_ID
        params["ID"] = videoID

        apiService.getVideo(params).enqueue(object : Callback<VideoModel> {
            override fun onResponse(
                call: Call<VideoModel>,
                response: Response<VideoModel>
            ) {
                try {
                    // Status "1" means success, and any other value shows the generic error toast;
                    // a null body, data or field throws, is caught, and leaves the player
                    // uninitialized.
                    if (response.body()!!.status.toString() == "1") {
                        val data = response.body()!!.data

                        // Set before initialize because onInitializationSuccess cues whatever the
                        // key holds at that moment.
                        strVideoKey = data?.videocode!!
                        youTubePlayerView.initialize(DEVELOPER_KEY, this@PlayVideoActivity)
                        progressBar.dialog.dismiss()

                        findViewById<TextView>(R.id.txtVideoDescription).text = data.description!!

                    } else {
                        Toast.makeText(activity, resources.getString(R.string.sww), Toast.LENGTH_SHORT)
                            .show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Reached on every response path, even after an exception, so the loader never
                // stays on screen.
                progressBar.dialog.dismiss()
            }

            override fun onFailure(call: Call<VideoModel>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(activity, resources.getString(R.string.sww), Toast.LENGTH_SHORT)
                    .show()
                progressBar.dialog.dismiss()
            }
        })
    }

    fun insertActivityData(id: String) {
        if (!AppUtils.isNetworkAvailable(applicationContext, true))
            return

        val params = HashMap<String, String>()
        params["TokenId"] = AppUtils.TOKEN_ID
        params["UserID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID)
        // TypeID is always sent as 1 with the video ID as ItemID; the response is ignored, and
        // only failures are reported.
        params["TypeID"] = "1"
        params["ItemID"] = id

        apiService.insertActivityData(params)
            .enqueue(object : Callback<InsertWatchedContentModel> {
                override fun onResponse(
                    call: Call<InsertWatchedContentModel>,
                    response: Response<InsertWatchedContentModel>
                ) {
                }

                override fun onFailure(call: Call<InsertWatchedContentModel>, t: Throwable) {
                    Log.e(TAG, t.toString())
                    Toast.makeText(
                        applicationContext,
                        "Something went wrong.Please try again later !!",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            })
    }

    fun insertUserTopicStudyTime(id: String) {
        if (!AppUtils.isNetworkAvailable(applicationContext, true))
            return

        val params = HashMap<String, String>()
        params["TokenId"] = AppUtils.TOKEN_ID
        params["UserID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID)
        params["TopicID"] = id
        // Fixed at 10 to match the 10 s period scheduled in startTimer; changing one requires
        // changing the other.
        params["TotalTime"] = "10"

        apiService.insertUserTopicStudyTime(params)
            .enqueue(object : Callback<InsertWatchedContentModel> {
                override fun onResponse(
                    call: Call<InsertWatchedContentModel>,
                    response: Response<InsertWatchedContentModel>
                ) {
                }

                override fun onFailure(call: Call<InsertWatchedContentModel>, t: Throwable) {
                    Log.e(TAG, t.toString())
                    Toast.makeText(
                        applicationContext,
                        "Something went wrong.Please try again later !!",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            })
    }

    override fun onInitializationFailure(
        provider: YouTubePlayer.Provider?,
        youTubeInitializationResult: YouTubeInitializationResult?
    ) {
        // User-recoverable errors show the library's dialog, whose result comes back to
        // onActivityResult under RECOVERY_DIALOG_REQUEST.
        if (youTubeInitializationResult!!.isUserRecoverableError) {
            youTubeInitializationResult.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show()
        } else {
            // Other errors are formatted into the error_player string together with the result's
            // text.
            val errorMessage = String.format(
                getString(R.string.error_player),
                youTubeInitializationResult.toString()
            )
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show()
        }
    }

    override fun onInitializationSuccess(
        provider: YouTubePlayer.Provider?,
        player: YouTubePlayer?,
        wasRestored: Boolean
    ) {
        // A restored player keeps its earlier state; otherwise the video is cued, which loads it
        // without starting playback.
        if (!wasRestored && player != null) {
            player.cueVideo(strVideoKey)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize(DEVELOPER_KEY, this)
        }
    }

    private fun getYouTubePlayerProvider(): YouTubePlayer.Provider {
        // The player view itself is the provider and is looked up from the layout each time.
        val youTubePlayerView = findViewById<YouTubePlayerView>(R.id.youTubePlayerView)
        return youTubePlayerView
    }


    private fun openBrowser(link: String) {
        var url = link
        if (!link.startsWith("http://") && !link.startsWith("https://"))
        {
            url = "http://$link"
        }

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }

}
