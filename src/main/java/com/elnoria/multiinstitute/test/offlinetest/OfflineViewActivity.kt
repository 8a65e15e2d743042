/*
 * Runs one sectioned test for a test student, one question at a time, and writes answers and other
 * changes to the server. getTestDetail fills getSectionList and the image lists. After that, the
 * navigation handlers move mSecPoss and mQuePoss, loadQuestionData redraws the question, and each
 * answer, flag, hint, visit and per-question time is posted. A one-second task, an optional
 * overall countdown, an optional per-question countdown and a five-second usage report run
 * alongside. A side card collects answer-sheet photos per section and uploads them one by one.
 * Submitting shows counts, submits, then reads the status to pick the next screen.
 */
package com.elnoria.multiinstitute.test.offlinetest

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.dashboard.DrawerActivity
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.test.InsertWatchedContentModel
import com.elnoria.multiinstitute.test.NavQuestionAdapter
import com.elnoria.multiinstitute.test.NavSectionAdapter
import com.elnoria.multiinstitute.test.ResultReviewActivity
import com.elnoria.multiinstitute.test.TestDetailModel
import com.elnoria.multiinstitute.test.TestQueStatistics
import com.elnoria.multiinstitute.test.TestStatusPojo
import com.elnoria.multiinstitute.test.imageUpload.CustomAdapter
import com.elnoria.multiinstitute.test.imageUpload.GetTestStudentImage
import com.elnoria.multiinstitute.test.imageUpload.ImageSectionList
import com.elnoria.multiinstitute.test.imageUpload.ImageWithSectionId
import com.elnoria.multiinstitute.test.imageUpload.SectionNameAdapter
import com.elnoria.multiinstitute.test.imageUpload.UploadTestLiteImage
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.AppUtils.isNetworkAvailable
import com.elnoria.multiinstitute.utils.CustomProgressBar
import com.elnoria.multiinstitute.utils.FilePath
import com.elnoria.multiinstitute.utils.SessionManager
import com.github.chrisbanes.photoview.PhotoView
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.learning.asimov.networkutils.ApiClient
import com.learning.asimov.work.workmodel.HintUsedModel
import com.learning.asimov.work.workmodel.ReviewModel
import com.learning.asimov.work.workmodel.TestAnswerInsert
import java.io.File
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.activity_offline_view.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Offline test screen. The companion object holds the shared test status; the fields keep the
// test's settings, timers, hint counts, image and section lists, and API services.
/**
 * Shows a test's sections, images and question navigation, and posts answers, hint use, review
 * marks and the final submit for one test student.
 *
 * Screen that runs a test: it reports the time spent per question and on the test to the server,
 * and it reads the test status when it leaves.
 */
class OfflineViewActivity : AppCompatActivity(), NavQuestionAdapter.QueAdapterCallback,
    NavSectionAdapter.SectionAdapterCallback, OfflineWorkMcqAdapter.OfflineWorkMcqAdapterCallback,
    OfflineCheckBoxAdapter.OfflineWorkCheckboxAdapterCallback {

    /**
     * Read only for the "userid" preference, which goes into the answer, question-time, image and
     * submit requests.
     */
    internal lateinit var mSessionManager: SessionManager
    /**
     * Filled from the launching intent and only passed on to ResultReviewActivity in
     * getTestStatus; they stay unassigned when the intent has no extras.
     */
    lateinit var subjectId: String
    lateinit var courseId: String
    lateinit var courseName: String
    /**
     * Not read by getTestStatus: its parameter of the same name shadows this field there.
     */
    lateinit var isFrom: String
    lateinit var bandId: String
    /**
     * Set to this in onCreate; used as the Context for FilePath, toasts, network checks and the
     * intents in getTestStatus, and to reach the UI thread from the usage timer.
     */
    lateinit var activity: Activity
    /**
     * Seconds already stored for the loaded question, taken from its takentime by
     * loadQuestionData. Leaving a question stores displayTime + t, so 30 stored plus t at 12 gives
     * "42", while the server call for that visit gets only "12".
     */
    var displayTime: Int = 0
    @JvmField
    var t = 0
    /**
     * Index into getImageList of the paper image on show; the arrow handlers hide the arrow at
     * each end, which keeps it within 0 to size - 1.
     */
    var posForImage: Int = 0
    /**
     * Seconds allowed per question in time-based mode, parsed from timeduration in getTestDetail;
     * stays 0 when timeduration is empty.
     */
    var perQueTime: Int = 0

    /**
     * Two Retrofit services: apiService for the form calls, and apiUploadFile, built from the
     * upload client, used only for the multipart image upload.
     */
    internal var apiService = ApiClient.getClient().create(ApiInterface::class.java)
    internal var apiUploadFile =
        ApiClient.getClientUploadFile().create(ApiInterface::class.java)

    /**
     * Class name, used as the log tag for failed calls.
     */
    var TAG = this.javaClass.name
    /**
     * Per-question countdown, assigned only in time-based mode. Reading an unassigned lateinit
     * throws, so every cancel of it sits inside try/catch.
     */
    lateinit var timer: CountDownTimer
    /**
     * Overall countdown, assigned and started only when duration is not "0"; cancelled under the
     * same try/catch rule.
     */
    lateinit var timerDuration: CountDownTimer
    /**
     * Hints left to spend: noOfHint minus usedHint at load, then one less each time showHint
     * charges a question.
     */
    var availableHint: Int = 0
    /**
     * One dialog shared by getTestDetail, testSubmit and getTestStatus; each of them dismisses it
     * in both its response and failure callbacks.
     */
    val progressBar: CustomProgressBar = CustomProgressBar()

    // Current section and question indices navigated by the user
    var mSecPoss: Int = 0
    /**
     * Index within the current section's secQueList. Handlers index getSectionList with both
     * values directly, so they must point at a real question before any handler runs.
     */
    var mQuePoss: Int = 0
    //Timer part....
    var lPerQueTime: Long = 0
    /**
     * True between onPause and onResume.
     */
    var isPause: Boolean = false
    /**
     * Seconds left on a question, used once by loadQuestionData when testStatusID is "2": it
     * becomes the countdown start and is then reset to 0, so later questions get the full
     * perQueTime.
     */
    var lastqueremaintime: Int = 0
    var blastquesremaintime: Boolean = false
    var lastquePos: Int = 0
    var lastsecPos: Int = 0

    /**
     * Both come from the intent; testStudentID alone identifies the attempt in the visit, review,
     * image and usage calls.
     */
    var testId = ""
    var testStudentID = ""
    /**
     * Only forwarded as "testtype" to ResultReviewActivity.
     */
    var testType = ""
    /**
     * Overall time setting. "0", which also stands in for a missing or empty value, means no
     * overall countdown, and loadQuestionData then checks isTimeBase instead.
     */
    var duration = ""
    /**
     * Seconds left overall, turned into the RemainingTimeTimer length in getTestDetail.
     */
    var remainduration = ""
    /**
     * Kept as received; perQueTime is parsed from the same value.
     */
    var timeduration = ""
    /**
     * "1" selects per-question timing when duration is "0": drawer locked, Previous hidden and a
     * countdown per question. Holds "null" when the server sent no value.
     */
    var isTimeBase = ""
    /**
     * Hint settings are kept as strings defaulting to "0", so parsing them gives 0 instead of
     * failing before real values arrive.
     * Defaults to "0" so the hint counter stays hidden until the server sends "1".
     */
    var isAllowHint = "0"
    /**
     * Both are parsed with toInt only when hints are allowed and not in "5" mode; availableHint is
     * their difference.
     */
    var noOfHint = "0"
    var usedHint = "0"
    /**
     * From the intent. "5" puts this screen in its result layout: no timers, no visit,
     * question-time or usage posts, no clearing, and marks, explanations and remarks shown per
     * question.
     */
    var testStatusID = ""
    /**
     * Denominator of the question counter, shown as srno/totalQue, e.g. "3/20".
     */
    var totalQue = ""


    /**
     * These lists are val: their contents change, but the list objects are never replaced.
     */
    // Structure of the test: sections → questions → MCQ options
    val getSectionList: MutableList<TestDetailModel.SectionList> = ArrayList()
    /**
     * Paper images from imageFileList, shown one at a time by displayImage at posForImage.
     */
    val getImageList: MutableList<TestDetailModel.ImageFile> = ArrayList()
    /**
     * Upload targets: entry 0 is "No Section Selected" with id "0", then one entry per section in
     * getSectionList order. Each entry holds its own images tagged "old" (on the server) or "new"
     * (picked, not uploaded). The spinner in addImage depends on this order matching
     * getSectionName index for index.
     */
    val getSectionListForImage: MutableList<ImageSectionList> = ArrayList()
    /**
     * Last server list of this student's images, replaced on each good getUploadedImages reply and
     * merged into getSectionListForImage by sectionID.
     */
    val getUploadedImages: MutableList<GetTestStudentImage.Datum> = ArrayList()
    /**
     * Spinner labels, built once in getTestDetail in the same order as getSectionListForImage;
     * getSectionId is filled alongside it with the matching ids.
     */
    val getSectionName: MutableList<String> = ArrayList()
    val getSectionId: MutableList<String> = ArrayList()

    /**
     * Runs TestElapsedTimerTask once a second from the moment the test detail arrives, except in
     * "5" mode; cancelled on destroy and when leaving by back.
     */
    internal var questionTimer: Timer = Timer()
    /**
     * Drives the five-second usage report. A cancelled java.util.Timer accepts no new tasks, so
     * onResume builds a fresh one after onPause has cancelled the old.
     */
    private var testTakenTime = Timer()

    /**
     * Forwarded to ResultReviewActivity as "selectedBelt".
     */
    lateinit var selectedBelt: String
    lateinit var selectedSectionName: String
    /**
     * Set by the spinner's selection listener to the sectionID at the chosen position;
     * onActivityResult files picked photos under it.
     */
    lateinit var selectedSectionId: String
    /**
     * Upload queue built by uploadImages and walked down by pendingImageIndex across the upload
     * callbacks. onBackPressed also rebuilds it, unreversed, only to count pending images.
     */
    private val finalSelectedImages: MutableList<ImageWithSectionId> = ArrayList()
    /**
     * Uris from the last picker result; replaced on every result.
     */
    private var photoPaths = ArrayList<Uri>()
    /**
     * Index in finalSelectedImages of the next image to upload. -1 means none remain, and
     * addImageToTest reloads the uploaded list when it sees -1.
     */
    private var pendingImageIndex = -1

    /**
     * Reads the intent, starts the async detail load, then wires every handler. The handlers index
     * getSectionList, so they rely on the detail reply having arrived before the user touches
     * them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline_view)
        mSessionManager = SessionManager(this)
        activity = this
        imgBack.setOnClickListener {
            onBackPressed()
        }
        // With no extras nothing is loaded and the ids keep their empty or unassigned state.
        val bundle = intent.extras
        if (bundle != null) {

            // getString returns null for a missing key, and toString() or "" + turns that into the
            // text "null", not an empty string. The last four keys are missing from some callers'
            // intents.
            txtSubjectName.text = bundle.getString("testName").toString()
            testId = bundle.getString("testId").toString()
            testStudentID = bundle.getString("testStudentID").toString()
            testStatusID = bundle.getString("testStatusID").toString()

            courseId = bundle.getString("courseId").toString()
            subjectId = bundle.getString("subjectId").toString()
            isFrom = "" + bundle.getString("isFrom")
            bandId = "" + bundle.getString("bandId")
            courseName = "" + bundle.getString("courseName")
            selectedBelt = "" + bundle.getString("selectedBelt")

            // getTestDetail returns at once and fills the lists in its callback; the "5" layout
            // below is applied before that reply arrives.
            getTestDetail(testId,testStudentID)

        }
        // Status "5" swaps the taking controls for the result ones: submit and flag hidden, mark
        // and result rows shown, the image row hidden.
        if (testStatusID == "5") { imgSubmit.visibility = View.GONE
            ivFlag.visibility = View.GONE
            tvMark.visibility = View.VISIBLE
            llResult.visibility = View.VISIBLE
            llTestTaking.visibility = View.GONE
        }

        // The drawer list runs vertically; its NavSectionAdapter is set only when the detail reply
        // arrives.
        nav_recyclerView.layoutManager = LinearLayoutManager(Activity(),
            LinearLayoutManager.VERTICAL, false)

        // The section/question drawer opens from the end edge; time-based mode hides this button
        // and locks the drawer closed.
        imgDrawer.setOnClickListener {
            drawerSecQue.openDrawer(GravityCompat.END)
        }


        // Next and Previous step through the questions, recording each one's time; the arrows on
        // the paper image step through its images.
        btnNextQue.setOnClickListener { nextQuestionClick(this, it) }
        btnPreviousQue.setOnClickListener { previousQuestionClick(this, it) }
        // Left starts hidden because the first image is shown first.
        ivLeft.visibility = View.INVISIBLE
        ivLeft.setOnClickListener { previousImageClick(this, it) }
        ivRight.setOnClickListener { nextImageClick(this, it) }

        imgSubmit.setOnClickListener { onSubmitClick(this, it) }

        imgSubmitForLastQue.setOnClickListener { onSubmitForLastQueClick(this, it) }
        // Handles typed answers for the text, fill-in and numeric types. setText in
        // loadQuestionData also runs this watcher for the question just loaded, so a question with
        // a stored answer has that answer posted again on load.
        edtAnswer.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                Log.e("beforeTextChanged->", s.toString())
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Log.e("onTextChanged->", s.toString());


                // count is the number of characters just inserted; any insertion takes this branch
                // and saves the whole current text, not only the new characters.
                if (count > 0) {
                    // A newly answered question counts towards the section's attempt limit
                    if (getSectionList.get(mSecPoss)
                            .getSecQueList()!!.get(mQuePoss).givenanswer == ""
                        || getSectionList.get(mSecPoss)
                            .getSecQueList()!!.get(mQuePoss).givenanswer == "null"
                        || getSectionList.get(mSecPoss)
                            .getSecQueList()!!.get(mQuePoss).givenanswer == null
                    ) {
                        // The limit applies only when the section's totalQuestion and
                        // outOfQuestion strings differ, as in "attempt 5 out of 8"; when they
                        // match, the counter is never touched.
                        if (getSectionList.get(mSecPoss)
                                .getTotalQuestion() != getSectionList.get(mSecPoss)
                                .getOutOfQuestion()
                        ) {
                            // With totalQuestion "5" and attemptedQuestion "5", a sixth answered
                            // question is refused. A null total or counter counts as 0.
                            if ((getSectionList.get(mSecPoss)
                                    .getTotalQuestion()?.toInt() ?: 0) <= (getSectionList.get(mSecPoss)
                                    .getAttemptedQuestion()?.toInt() ?: 0)
                            ) {
                                Toast.makeText(
                                    this@OfflineViewActivity,
                                    "Please attempt only " + getSectionList.get(mSecPoss)
                                        .getTotalQuestion()
                                            + " questions out of " + getSectionList.get(
                                        mSecPoss
                                    )
                                        .getOutOfQuestion(),
                                    Toast.LENGTH_LONG
                                ).show()
                                // Emptying the field runs this watcher again through its count 0
                                // branch, which stores and posts an empty answer for the question.
                                edtAnswer.setText("")
                                return
                            } else {
                                var counter =
                                    getSectionList.get(mSecPoss).getAttemptedQuestion()
                                        ?.toInt() ?: 0
                                counter = counter + 1
                                getSectionList.get(mSecPoss)
                                    .setAttemptedQuestion(counter.toString())
                            }
                        }
                    }

                    // The local answer changes before the request, so it stays changed even when
                    // insertAnswer returns early offline.
                    getSectionList.get(mSecPoss).getSecQueList()?.get(mQuePoss)
                        ?.setGivenanswer(s.toString())
                    // Runs on every inserting edit, so typing a word posts one request per
                    // keystroke.
                    insertAnswer(
                        getSectionList.get(mSecPoss).getSecQueList()!!.get(mQuePoss)
                            .queid.toString(),
                        s.toString(),
                        getSectionList.get(mSecPoss).getSecQueList()!!.get(mQuePoss)
                            .secid.toString(),
                        getSectionList.get(mSecPoss).getSecQueList()!!.get(mQuePoss)
                            .mark.toString(),
                        getSectionList.get(mSecPoss).getSecQueList()!!.get(mQuePoss)
                            .testQueID.toString()
                    )
                }
                else if (count == 0) {
                    // Clearing a given answer frees one attempt in the section
                    if (getSectionList.get(mSecPoss)
                            .getSecQueList()!!.get(mQuePoss).givenanswer != ""
                        && getSectionList.get(mSecPoss)
                            .getSecQueList()!!.get(mQuePoss).givenanswer != "null"
                        && getSectionList.get(mSecPoss)
                            .getSecQueList()!!.get(mQuePoss).givenanswer != null
                    ) {

                        // Decrements only under the same limit rule used when counting up, keeping
                        // the two paths in step, e.g. "4" becomes "3".
                        if (getSectionList.get(mSecPoss)
                                .getTotalQuestion() != getSectionList.get(mSecPoss)
                                .getOutOfQuestion()
                        ) {
                            var counter =
                                getSectionList.get(mSecPoss).getAttemptedQuestion()
                                    ?.toInt() ?: 0
                            counter = counter - 1
                            getSectionList.get(mSecPoss)
                                .setAttemptedQuestion(counter.toString())
                        }
                    }
                    getSectionList.get(mSecPoss).getSecQueList()!!.get(mQuePoss)
                        .givenanswer = ""

                    insertAnswer(
                        getSectionList.get(mSecPoss).getSecQueList()!!.get(mQuePoss)
                            .queid.toString(),
                        "",
                        getSectionList.get(mSecPoss).getSecQueList()!!.get(mQuePoss)
                            .secid.toString(),
                        getSectionList.get(mSecPoss).getSecQueList()!!.get(mQuePoss)
                            .mark.toString(),
                        getSectionList.get(mSecPoss).getSecQueList()!!.get(mQuePoss)
                            .testQueID.toString()
                    )

                }

            }

            override fun afterTextChanged(s: Editable) {
                Log.e("afterTextChanged->", s.toString());
            }
        })

        // True and False post "1" and "0" as the answer after the same attempt-limit check used
        // for typed answers.
        radioTrue.setOnClickListener { onTrueClick(this, it) }
        radioFalse.setOnClickListener { onFalseOptionClick(it) }


        // Flag, clear and hint all act on the question at mSecPoss/mQuePoss.
        ivFlag.setOnClickListener { onFlagClick(it) }

        ivClearAns.setOnClickListener { onClearAnswerClick(it) }

        tvHint.setOnClickListener { showHint() }

        // The "Images" row opens the card where answer sheets are picked per section and uploaded.
        llTestTaking.setOnClickListener { addImage() }

        ivCloseImageUpload.setOnClickListener { closeImageUpload() }

        // Asks for read access through Dexter; FilePermissionListener receives the result.
        ivImageUpload.setOnClickListener {
            Dexter.withActivity(this).withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(FilePermissionListener(this)).check()
        }

        // The second picker icon reuses the first one's click handler.
        ivSelectImage.setOnClickListener { ivImageUpload.performClick() }
        // The upload starts in the same click as the permission request and does not wait for its
        // result.
        ivUpload.setOnClickListener {
            requestStoragePermission()
            uploadImages()
        }

        ivDesAnsKey.setOnClickListener { showAnswerKey() }

    }

    /**
     * Stops the usage reports while the screen is hidden; questionTimer and the countdowns are not
     * stopped here.
     */
    override fun onPause() {
        super.onPause()
        isPause = true
        testTakenTime.cancel()
    }

    /**
     * Also runs on first start, so usage reporting begins right after onCreate. A new Timer is
     * built because onPause cancels the old one.
     */
    override fun onResume() {
        super.onResume()
        isPause = false
        testTakenTime = Timer()
        insertUserTimeUsed()
    }

    /**
     * Each cancel has its own try, so an unassigned lateinit countdown, which throws on access,
     * does not keep the others from being cancelled.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            questionTimer.cancel()
        } catch (e: Exception) {
        }
        try {
            timerDuration.cancel()
        } catch (e: Exception) {
        }
        try {
            timer.cancel()
        } catch (e: Exception) {
        }
    }

        /**
         * Moves forward one question, crossing into the next section's first question at a
         * section's end. The question being left is deselected, gets displayTime + t as takentime
         * and has t posted before the new one is selected and loaded. Example: in a 4-question
         * section at index 3, mQuePoss becomes 4, past the end, so mSecPoss goes up and question 4
         * - 1 = 3 of the previous section is the one recorded.
         */
        private fun nextQuestionClick(activity: OfflineViewActivity, view: View)
        {
            // The keyboard is hidden first so it does not stay over the next question.
            activity.hideKeyboard(activity)
            if (activity.mSecPoss <= activity.getSectionList.size) {
                activity.mQuePoss += 1
                if (activity.mQuePoss <= activity.getSectionList.get(activity.mSecPoss).secQueList!!.size - 1) {
                    activity.getSectionList.get(activity.mSecPoss).secQueList!!.get(activity.mQuePoss - 1)
                        .setSelected(false)
                    activity.getSectionList.get(activity.mSecPoss).secQueList!!.get(activity.mQuePoss - 1)
                        .setTakentime((activity.displayTime + activity.t).toString())
                    activity.insertQueTakenTime(activity.getSectionList[activity.mSecPoss].secQueList!!.get(activity.mQuePoss - 1)
                        .queid.toString(),
                        activity.t.toString())
                    activity.getSectionList.get(activity.mSecPoss).secQueList?.get(activity.mQuePoss)!!.setSelected(true)
                    activity.loadQuestionData(activity.mSecPoss, activity.mQuePoss)
                } else {



                        activity.mSecPoss += 1

                    // Moves only when a next section exists; loadQuestionData hides Next on the
                    // test's last question.
                    if (activity.mSecPoss <= activity.getSectionList.size - 1) {
                        // move on to the first question of the next section
                        activity.getSectionList.get(activity.mSecPoss - 1).secQueList!!.get(activity.mQuePoss - 1)
                            .setSelected(false)
                        activity.getSectionList.get(activity.mSecPoss - 1).secQueList!!.get(activity.mQuePoss - 1)
                            .setTakentime((activity.displayTime + activity.t).toString())
                        activity.insertQueTakenTime(activity.getSectionList[activity.mSecPoss - 1].secQueList!!.get(activity.mQuePoss - 1)
                            .queid.toString(),
                            activity.t.toString())
                        // A new section always starts at its first question.
                        activity.mQuePoss = 0
                        activity.getSectionList.get(activity.mSecPoss).secQueList?.get(activity.mQuePoss)!!.setSelected(true)
                        activity.loadQuestionData(activity.mSecPoss, activity.mQuePoss)
                    }
                }
            }
        }

    /**
     * Mirror of nextQuestionClick: after the decrement, mQuePoss + 1 is the question being left.
     * Landing on -1 loads the previous section's last question, e.g. leaving question 0 of section
     * 2 loads section 1 at index size - 1. Previous is hidden on the test's first question, so
     * this path does not take mSecPoss below 0.
     */
    private fun previousQuestionClick(activity: OfflineViewActivity, view: View)
    { activity.hideKeyboard(activity)
        if (activity.mSecPoss == 0 || activity.mSecPoss > 0) {
            if (activity.mQuePoss == 0 || activity.mQuePoss > 0) {
                activity.mQuePoss -= 1
                if (activity.mQuePoss == -1) {
                    // step back to the last question of the previous section
                    activity.getSectionList.get(activity.mSecPoss).secQueList?.get(activity.mQuePoss + 1)!!.setSelected(false)
                    activity.getSectionList.get(activity.mSecPoss).secQueList!!.get(activity.mQuePoss + 1)
                        .setTakentime((activity.displayTime + activity.t).toString())
                    activity.insertQueTakenTime(activity.getSectionList[activity.mSecPoss].secQueList!!.get(activity.mQuePoss + 1)
                        .queid.toString(),
                        activity.t.toString())
                    activity.mSecPoss -= 1
                    activity.mQuePoss = activity.getSectionList.get(activity.mSecPoss).secQueList!!.size - 1
                    activity.getSectionList.get(activity.mSecPoss).secQueList?.get(activity.mQuePoss)!!.setSelected(true)
                    activity.loadQuestionData(activity.mSecPoss, activity.mQuePoss)
                } else {
                    activity.getSectionList.get(activity.mSecPoss).secQueList?.get(activity.mQuePoss + 1)!!.setSelected(false)
                    activity.getSectionList.get(activity.mSecPoss).secQueList!!.get(activity.mQuePoss + 1)
                        .setTakentime((activity.displayTime + activity.t).toString())
                    activity.insertQueTakenTime(activity.getSectionList[activity.mSecPoss].secQueList!!.get(activity.mQuePoss + 1)
                        .queid.toString(),
                        activity.t.toString())
                    activity.getSectionList.get(activity.mSecPoss).secQueList?.get(activity.mQuePoss)!!.setSelected(true)
                    activity.loadQuestionData(activity.mSecPoss, activity.mQuePoss)
                }
            }
        }
    }
    /**
     * Steps the paper image back. Right is shown again because an image now follows, and Left
     * hides at index 0.
     */
    private fun previousImageClick(activity: OfflineViewActivity, view: View)
    {
        activity.findViewById<ImageView>(R.id.ivRight).visibility = View.VISIBLE
        activity.posForImage = activity.posForImage - 1
        activity.displayImage()
        if (activity.posForImage == 0) {
            activity.findViewById<ImageView>(R.id.ivLeft).visibility = View.INVISIBLE
        }
    }

    /**
     * Steps forward. With 3 images, moving from index 1 to 2 loads the last one and hides Right.
     */
    private fun nextImageClick(activity: OfflineViewActivity, view: View) {
        activity.findViewById<ImageView>(R.id.ivLeft).visibility = View.VISIBLE
        if (activity.posForImage <= activity.getImageList.size-1)
        {
            activity.posForImage = activity.posForImage + 1
            activity.displayImage()
        }
        if (activity.posForImage == activity.getImageList.size-1) {
            activity.findViewById<ImageView>(R.id.ivRight).visibility = View.INVISIBLE
        }
    }

    /**
     * Submitting takes two steps: testQueStatistics fetches counts and shows a confirm dialog
     * whose Yes calls testSubmit.
     */
    private fun onSubmitClick(activity: OfflineViewActivity, view: View) {
        activity.testQueStatistics()

    }

    /**
     * Both submit handlers make the same testQueStatistics call.
     */
    private fun onSubmitForLastQueClick(activity: OfflineViewActivity, view: View) {
        activity.testQueStatistics()

    }

    /**
     * Stores "1" as the boolean answer after the attempt-limit check; on refusal the radio is
     * unchecked and nothing is saved or posted.
     */
    private fun onTrueClick(activity: OfflineViewActivity, view: View)
    {
        // a first answer to this question counts against the section's attempt limit
        if ( (activity.getSectionList[activity.mSecPoss].secQueList!!.get(activity.mQuePoss).givenanswer == "" ||
                    activity.getSectionList[activity.mSecPoss].secQueList!!.get(activity.mQuePoss).givenanswer == "null" ||
                    activity.getSectionList[activity.mSecPoss].secQueList!!.get(activity.mQuePoss).givenanswer == null))
        {
            if (activity.getSectionList[activity.mSecPoss].totalQuestion != activity.getSectionList[activity.mSecPoss].outOfQuestion)
            {
                // A null total counts as 0 here, so when the strings differ a null total refuses
                // every new answer.
                if ((activity.getSectionList[activity.mSecPoss].totalQuestion?.toInt() ?: 0) <= (activity.getSectionList[activity.mSecPoss].attemptedQuestion?.toInt() ?: 0)) {
                    Toast.makeText(
                        activity,
                        "Please attempt only " + activity.getSectionList[activity.mSecPoss].totalQuestion + " questions out of " + activity.getSectionList[activity.mSecPoss].outOfQuestion,
                        Toast.LENGTH_LONG
                    ).show()
                    activity.findViewById<RadioButton>(R.id.radioTrue).isChecked = false
                    return
                }
               else
                {
                    activity.getSectionList[activity.mSecPoss].attemptedQuestion = ((activity.getSectionList[activity.mSecPoss].attemptedQuestion?.toInt() ?: 0) + 1).toString()
                }
            }
        }
        // The other radio is unchecked by hand so only one shows as chosen.
        activity.findViewById<RadioButton>(R.id.radioFalse).isChecked = false
        // The same "1"/"0" values are read back by loadQuestionData to check a radio.
        activity.getSectionList[activity.mSecPoss].secQueList!!.get(activity.mQuePoss).givenanswer = "1"
        activity.insertAnswer(
            activity.getSectionList[activity.mSecPoss].secQueList!!.get(
                activity.mQuePoss
            ).queid.toString(),
            "1",
            activity.getSectionList[activity.mSecPoss].secQueList!!.get(
                activity.mQuePoss
            ).secid.toString(),
            activity.getSectionList[activity.mSecPoss].secQueList!!.get(
                activity.mQuePoss
            ).mark.toString(),
            activity.getSectionList[activity.mSecPoss].secQueList!!.get(activity.mQuePoss).testQueID.toString()
        )



    }

        /**
         * Same flow as onTrueClick with "0" as the answer, working on this activity's own fields
         * rather than a passed-in activity.
         */
        private fun onFalseOptionClick(v: View) {
            // A first answer counts against the section's attempt limit when only some questions must be attempted
            if (getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer == "" || getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer =="null" || getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer == null){
                if(getSectionList[mSecPoss].totalQuestion != getSectionList[mSecPoss].outOfQuestion){
                    if((getSectionList[mSecPoss].totalQuestion?.toInt() ?: 0) <= (getSectionList[mSecPoss].attemptedQuestion?.toInt() ?: 0)){
                        Toast.makeText(
                            this,
                            "Please attempt only " + getSectionList[mSecPoss].totalQuestion + " questions out of " + getSectionList[mSecPoss].outOfQuestion,
                            Toast.LENGTH_LONG
                        ).show()
                        findViewById<RadioButton>(R.id.radioFalse).isChecked=false
                        return
                    }else{
                        getSectionList[mSecPoss].attemptedQuestion=((getSectionList[mSecPoss].attemptedQuestion?.toInt() ?: 0)+1).toString()

                    }
                }
            }
            findViewById<RadioButton>(R.id.radioTrue).isChecked=false
            getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer = "0"

            val questionID = getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString()
            val answer = "0"
            val sectionID = getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString()
            val mark = getSectionList[mSecPoss].secQueList!![mQuePoss].mark.toString()
            val testQueID = getSectionList[mSecPoss].secQueList!![mQuePoss].testQueID.toString()
            insertAnswer(questionID, answer, sectionID, mark, testQueID)
        }

        /**
         * Toggles the question's review value and the flag icon, then calls setReview. Any value
         * other than "0", null included, counts as flagged and is reset to "0".
         */
        private fun onFlagClick(v: View) {
            if (getSectionList[mSecPoss].secQueList!![mQuePoss].review=="0") {
                getSectionList[mSecPoss].secQueList!![mQuePoss].review = "1"
                setReview(
                    getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
                    "1"
                )
                findViewById<ImageView>(R.id.ivFlag).setImageResource(R.drawable.blue_flag)
                Toast.makeText(this, "Question Flagged", Toast.LENGTH_SHORT).show()
            }else{
                getSectionList[mSecPoss].secQueList!![mQuePoss].review = "0"
                setReview(
                    getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
                    "0"
                )
                findViewById<ImageView>(R.id.ivFlag).setImageResource(R.drawable.black_flag)
                Toast.makeText(this, "Question Unflagged", Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * Does nothing in "5" mode. Otherwise it frees one attempt if the question was answered
         * under a limit, unselects every option, posts an empty answer and redraws with
         * isFromClear true, which keeps the per-question countdown and t running instead of
         * restarting them.
         */
        private fun onClearAnswerClick(v: View) {
            if(testStatusID != "5") {
                if (getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer != "" && getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer != "null" && getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer != null) {
                    if (getSectionList[mSecPoss].totalQuestion != getSectionList[mSecPoss].outOfQuestion) {
                        // Mirrors the increment rule: only an answered question under a limit
                        // gives an attempt back.
                        getSectionList[mSecPoss].attemptedQuestion = ((getSectionList[mSecPoss].attemptedQuestion?.toInt() ?: 0) - 1).toString()
                    }
                }
                getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer=""
                // Options are reset to "0" so the adapters draw none selected when the question
                // reloads.
                for (i in 0..getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist!!.size - 1) {
                    val isSelected = getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(i)?.isSelected
                    if ( isSelected == "1") {
                        getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(i)?.isSelected="0"
                    }
                }
                val questionID = getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString()
                val answer = ""
                val sectionID = getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString()
                val mark = getSectionList[mSecPoss].secQueList!![mQuePoss].mark.toString()
                val testQueID = getSectionList[mSecPoss].secQueList!![mQuePoss].testQueID.toString()
                insertAnswer(questionID, answer, sectionID, mark, testQueID)
                loadQuestionData(mSecPoss,mQuePoss,true)
            }
        }

    //*********On Activity Result(After select image)****
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 111 with an OK result and data is handled. Each returned Uri is
        // resolved to a file path and filed under selectedSectionId as a "new" image.
        if (requestCode == 111 && resultCode == RESULT_OK && null != data) {
            photoPaths = ArrayList()
            photoPaths.addAll(data.getParcelableArrayListExtra("SELECTED_PHOTOS")!!)

            for (i in photoPaths.indices) {
                var imgPath = FilePath.getPath(activity, photoPaths[i])
                // The name is the last "/"-separated segment of the path, e.g. a path ending in
                // /sheets/page1.jpg gives page1.jpg; a null path throws at the !!.
                var imgNameArray=imgPath!!.split("/")
                var imgName=imgNameArray.get(imgNameArray.size-1)
                imgPath = FilePath.getPath(activity, photoPaths[i])!!
                // Each image goes to the first section whose id matches; when none matches it is
                // not added.
                for (j in getSectionListForImage.indices) {
                    if (selectedSectionId==getSectionListForImage[j].sectionID){
                        // Tagged "new" so uploadImages picks it up and closeImageUpload leaves it
                        // out of the uploaded count.
                        getSectionListForImage[j].imageList.add(ImageSectionList.ImageList(imgPath,imgName,"new","0"))
                        // The section adapter holds getSectionListForImage itself, so notifying it
                        // shows the new image.
                        findViewById<RecyclerView>(R.id.rvSectionName).adapter?.notifyDataSetChanged()
                        break
                    }
                }
            }
        }
    }


    //*****Add Image Dialog***********
    private fun addImage() {
        // Shows the upload card and rebuilds the section spinner on each open. Position i of the
        // spinner maps to getSectionListForImage[i]; both begin with the "No Section Selected"
        // entry, so position 0 selects section id "0".
        findViewById<CardView>(R.id.cardImageUpload).visibility=View.VISIBLE
        val customAdapter = CustomAdapter(applicationContext, getSectionName as ArrayList<String>)
        findViewById<Spinner>(R.id.spinnerSelectSection).adapter = customAdapter
        findViewById<Spinner>(R.id.spinnerSelectSection).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedSectionId = getSectionListForImage[position].sectionID

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    /**
     * Asks for read access again. The result is only logged; when a rationale is due a toast shows
     * and the request continues.
     */
    private fun requestStoragePermission() {
        Dexter.withActivity(this).withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                    // check if all permissions are granted
                    if (report!!.areAllPermissionsGranted()) {
                        Log.i("IFstart", "IFIFIFIFIFIFIFIFIFIFIFIFIFIF")
                    }
                    // check for permanent denial of any permission
                    if (report.isAnyPermissionPermanentlyDenied) {
                        Log.i("start", "startstartstartstartstart")
                    }
                }
                override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
                    Toast.makeText(
                        activity,
                        "Error occurred! ",
                        Toast.LENGTH_SHORT
                    ).show()
                    token?.continuePermissionRequest()
                }

            })
            .withErrorListener { }
            .check()
    }
    //*****Add Image Dialog End********


    //*****Upload Image(Document)*******
    private fun uploadImages() {
        // Collects every "new" image from all sections in section order and starts the chain. Each
        // image goes through uploadDocument and then addImageToTest, whose reply starts the next,
        // so images go up one after another.
        finalSelectedImages.clear()
        pendingImageIndex=-1
        for (i in getSectionListForImage.indices){
            for (k in getSectionListForImage[i].imageList.indices){
                if (getSectionListForImage[i].imageList[k].tag=="new"){
                    finalSelectedImages.add(
                        ImageWithSectionId(getSectionListForImage[i].imageList[k].path.toString(),
                            getSectionListForImage[i].sectionID)
                    )
                    Log.d("FINAL IMG-->", getSectionListForImage[i].imageList[k].path.toString())
                    pendingImageIndex+=1
                }
            }
        }
        // after reversing, the last index holds the first selected image
        finalSelectedImages.reverse()
        // Only a "new" image raises pendingImageIndex, so with none it stays -1 and nothing is sent.
        // With three new images it ends at 2, and index 2 of the reversed list is the image first
        // collected.
        if (pendingImageIndex>=0){
            uploadDocument(
                File(finalSelectedImages[pendingImageIndex].path.toString()),finalSelectedImages[pendingImageIndex].secId.toString()
            )
            // After one upload starts, pendingImageIndex points at the next image to send, walking
            // back toward index 0.
            pendingImageIndex-=1
        }
    }


    /**
     * Shows the current question's answer HTML in a full-screen dialog; loadDataWithBaseURL
     * resolves relative links and images against QUE_CONTAIN_URL.
     */
    private fun showAnswerKey() {
        val d = Dialog(this, R.style.FullScreenDialogProfile)
        d.setCancelable(true)
        d.setContentView(R.layout.dialog_descriptive_anskey)
        d.findViewById<ImageView>(R.id.ivCloseDialog).setOnClickListener {
            d.dismiss()
        }
        d.findViewById<WebView>(R.id.wvAns)
            .loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL,getSectionList[mSecPoss].secQueList!![mQuePoss].answer.toString(),"text/html", "UTF-8", null)
        d.show()
    }

    //*****Hint*********
    private fun showHint() {
        // The card is shared with section info, so title, icon and close action are reset each
        // time. A question with neither hint nor hintmore only gets a toast. A used hint ("1") is
        // shown again at no cost; an unused one ("0") costs one of availableHint, is marked used
        // and is posted once through insertHintUsed. Any other hintused value, such as null, shows
        // nothing.
        findViewById<ImageView>(R.id.ivCloseHint).setOnClickListener {
            findViewById<CardView>(R.id.cardHint).visibility=View.GONE
        }
        findViewById<TextView>(R.id.tvHintTitle).text="Hint"
        findViewById<ImageView>(R.id.imgBulb).setImageResource(R.drawable.ic_hint)
        if (getSectionList[mSecPoss].secQueList!![mQuePoss].hint.isNullOrEmpty()&&getSectionList[mSecPoss].secQueList!![mQuePoss].hintmore.isNullOrEmpty()){
            Toast.makeText(this, "No Hint Available", Toast.LENGTH_SHORT).show()
        }else{
            if (getSectionList[mSecPoss].secQueList!![mQuePoss].hintused=="1"){
                findViewById<CardView>(R.id.cardHint).visibility=View.VISIBLE
                val animTTB = AnimationUtils.loadAnimation(this,  R.anim.top_to_bottom)
                findViewById<CardView>(R.id.cardHint).startAnimation(animTTB)
                // With one part empty the two are joined with no break; with both present a <br>
                // separates them.
                if (getSectionList[mSecPoss].secQueList!![mQuePoss].hint.isNullOrEmpty()||getSectionList[mSecPoss].secQueList!![mQuePoss].hintmore.isNullOrEmpty()){
                    findViewById<WebView>(R.id.webHint).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, getSectionList[mSecPoss].secQueList!![mQuePoss].hint.toString()+getSectionList[mSecPoss].secQueList!![mQuePoss].hintmore,"text/html", "UTF-8", null)
                }else{
                    findViewById<WebView>(R.id.webHint).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, getSectionList[mSecPoss].secQueList!![mQuePoss].hint.toString()+"<br>"+getSectionList[mSecPoss].secQueList!![mQuePoss].hintmore,"text/html", "UTF-8", null)
                }
            }else if (getSectionList[mSecPoss].secQueList!![mQuePoss].hintused=="0"){
                // Example: availableHint 3 becomes 2 and the label reads "Hint 2"; at 0 the "Hint
                // Over" toast shows instead.
                if (availableHint!=0){
                    val img:Drawable = ContextCompat.getDrawable(this,R.drawable.ic_hint_blue)!!
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // here to 28 by 28 pixels; the blue icon and colour mark the hint as used.
                    img.setBounds(0, 0, 28, 28)
                    findViewById<TextView>(R.id.tvHint).setCompoundDrawables(img, null, null, null)
                    findViewById<TextView>(R.id.tvHint).setTextColor(ContextCompat.getColor(
                        this,
                        R.color.appBlue))
                    availableHint--
                    getSectionList[mSecPoss].secQueList!![mQuePoss].hintused="1"
                    findViewById<TextView>(R.id.tvHint).text = "Hint $availableHint"
                    insertHintUsed(getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString())
                    findViewById<CardView>(R.id.cardHint).visibility=View.VISIBLE
                    val animTTB = AnimationUtils.loadAnimation(this,  R.anim.top_to_bottom)
                    findViewById<CardView>(R.id.cardHint).startAnimation(animTTB)
                    findViewById<WebView>(R.id.webHint).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, getSectionList[mSecPoss].secQueList!![mQuePoss].hint.toString()+"<br>"+getSectionList[mSecPoss].secQueList!![mQuePoss].hintmore,"text/html", "UTF-8", null)
                }else{
                    Toast.makeText(this, "Hint Over", Toast.LENGTH_SHORT).show()
                }

            }
        }
    }

    /**
     * Hides the card and counts the images already on the server ("old") across all sections for
     * tvImageCount; picked but unuploaded images are not counted.
     */
    private fun closeImageUpload() {
        findViewById<CardView>(R.id.cardImageUpload).visibility=View.GONE
        var oldImages=ArrayList<ImageWithSectionId>()
        oldImages.clear()
        for (i in getSectionListForImage.indices){
            for(j in getSectionListForImage[i].imageList.indices)
                if(getSectionListForImage[i].imageList[j].tag=="old")
                    oldImages.add(ImageWithSectionId(getSectionListForImage[i].imageList[j].path.toString(),
                        getSectionListForImage[i].sectionID))
        }
        findViewById<TextView>(R.id.tvImageCount).text=oldImages.size.toString()
    }

    /**
     * Sends one file as the multipart part "uploadfile" with the token as the description part.
     * When the reply's Key is true, the first field of Value is the stored name and addImageToTest
     * links it to secId. A false Key, a null body or a failed call ends the chain, leaving later
     * images unsent and still tagged "new".
     */
    private fun uploadDocument(file: File, secId: String) {
        if (AppUtils.isNetworkAvailable(this, true)) {
            findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.VISIBLE
            // The part is typed multipart/form-data and its content is read from the file.
            val reqFile = RequestBody.create(
                "multipart/form-data".toMediaTypeOrNull(),
                file
            )
            val body = MultipartBody.Part.createFormData(
                "uploadfile",
                file.name,
                reqFile
            )
            val description = RequestBody.create(
                MultipartBody.FORM,
                AppUtils.TOKEN_ID
            )
            // The only use of the upload client.
            apiUploadFile.uploadTestImages(description, body)
                .enqueue(object : Callback<ResponseBody?> {
                    override fun onResponse(
                        call: Call<ResponseBody?>,
                        response: Response<ResponseBody?>
                    ) {
                        try {
                            if (response.body() != null) {
                                val responseString = response.body()!!.string()
                                val jsonObject = JSONObject(responseString)
                                // optBoolean returns false for a missing Key, so a reply without
                                // it is handled as a failure.
                                if (jsonObject.optBoolean("Key")) {
                                    val value = jsonObject.optString("Value")
                                    // The stored file name is the first '|'-separated field
                                    val parts = value.split("\\|".toRegex())
                                        .dropLastWhile { it.isEmpty() }
                                        .toTypedArray()
                                    Log.d("UPLOAD==>", parts[0])
                                    addImageToTest(parts[0], secId)
                                } else {
                                    Toast.makeText(
                                        applicationContext,
                                        "Something went wrong !! Please try again",
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.GONE
                    }

                    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                        Log.e(TAG, t.toString())
                        Toast.makeText(applicationContext, resources.getString(R.string.sww),
                            Toast.LENGTH_SHORT)
                            .show()
                        findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.GONE
                    }
                })
        }
    }

    /**
     * Registers an uploaded file name for this test student and section. Any reply, whatever its
     * content, moves the queue on; only a failed call stops it.
     */
    private fun addImageToTest(fileName: String, sectionID: String) {
        if (AppUtils.isNetworkAvailable(this, true)) {
            findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.VISIBLE
            val hashMap = HashMap<String, String>()
            hashMap["TokenId"] = AppUtils.TOKEN_ID
            // UserId comes from the session's "userid" preference.
            val userId: String = mSessionManager.getFromPref("userid")
            hashMap["UserId"] = userId
            hashMap["TestStudentID"] = testStudentID
            hashMap["FileName"] = fileName
            hashMap["SectionID"] = sectionID
            apiService.uploadTestLiteImage(hashMap)
                .enqueue(object : Callback<UploadTestLiteImage?> {
                    override fun onResponse(
                        call: Call<UploadTestLiteImage?>,
                        response: Response<UploadTestLiteImage?>
                    ) {
                        try {
                            // Upload the next pending image; once none remain, reload the uploaded list
                            if (pendingImageIndex >= 0) {
                                val file =
                                    File(finalSelectedImages[pendingImageIndex].path.toString())
                                val secId = finalSelectedImages[pendingImageIndex].secId
                                uploadDocument(file, secId.toString())
                                // The index drops only after the next upload is queued; the list
                                // is reloaded when the reply for the last image comes, at -1.
                                pendingImageIndex--
                            } else if (pendingImageIndex == -1) {
                                // Clearing first makes getUploadedImages rebuild the sections from
                                // getSectionList, so the "new" entries just sent disappear and
                                // come back as "old" from the server list.
                                getSectionListForImage.clear()
                                getUploadedImages()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.GONE
                    }

                    override fun onFailure(call: Call<UploadTestLiteImage?>, t: Throwable) {
                        findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.GONE
                    }
                })
        }
    }

    /**
     * Fetches this student's uploaded images and merges them into getSectionListForImage as "old"
     * entries whose path is QUE_CONTAIN_URL + "Upload/" + fileName. On the first call, from
     * getTestDetail, the section list already exists and images are only appended; after an upload
     * it was cleared and is rebuilt first. Exceptions in the reply are caught and dropped.
     */
    private fun getUploadedImages() {
        if (AppUtils.isNetworkAvailable(this, true)) {
            val hashMap = HashMap<String, String>()
            hashMap["TokenId"] = AppUtils.TOKEN_ID
            hashMap["TestStudentID"] = testStudentID
            apiService.getTestStudentImage(hashMap)
                .enqueue(object : Callback<GetTestStudentImage?> {
                    override fun onResponse(
                        call: Call<GetTestStudentImage?>,
                        response: Response<GetTestStudentImage?>
                    ) {
                        try {
                            val getTestStudentImage = response.body()
                            // Only status "1" replaces the list; any other reply leaves the
                            // previous data in place.
                            if (getTestStudentImage != null && getTestStudentImage.status == "1") {
                                getUploadedImages.clear()
                                getTestStudentImage.data?.let { getUploadedImages.addAll(it) }
                                if (getSectionListForImage.size == 0) {
                                    getSectionListForImage.add(
                                        ImageSectionList(
                                            "0",
                                            "No Section Selected"
                                        )
                                    )
                                    for (k in 0 until getSectionList.size) {
                                        getSectionListForImage.add(
                                            ImageSectionList(
                                                getSectionList[k].sectionID.toString(),
                                                getSectionList[k].name.toString()
                                            )
                                        )
                                    }
                                }
                                for (i in 0 until getSectionListForImage.size) {
                                    for (j in 0 until getUploadedImages.size) {
                                        // Matched by sectionID string equality: images with "0"
                                        // land under "No Section Selected", and an id matching no
                                        // entry is not shown.
                                        if (getSectionListForImage[i].sectionID == getUploadedImages[j].sectionID) {
                                            getSectionListForImage[i].imageList.add(
                                                ImageSectionList.ImageList(
                                                    AppUtils.QUE_CONTAIN_URL + "Upload/" + getUploadedImages[j].fileName,
                                                    getUploadedImages[j].fileName,
                                                    "old",
                                                    getUploadedImages[j].id
                                                )
                                            )
                                        }
                                    }
                                }
                                // The adapter holds getSectionListForImage itself, so a data-set
                                // change shows the merged images.
                                findViewById<RecyclerView>(R.id.rvSectionName).adapter?.notifyDataSetChanged()
                            }
                        } catch (e: Exception) {
                        }
                    }

                    override fun onFailure(call: Call<GetTestStudentImage?>, t: Throwable) {
                        Log.e(TAG, t.toString())
                        Toast.makeText(
                            this@OfflineViewActivity,
                            "Something went wrong.Please try again later !!",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                })
        }
    }

    /**
     * Loads getImageList[posForImage] from QUE_CONTAIN_URL + "TestFiles/" into the zoomable
     * PhotoView, with a loader shown until Glide finishes. Does nothing when there are no images.
     */
    fun displayImage() {
        if (getImageList.size > 0) {
            findViewById<LottieAnimationView>(R.id.imageLoader).visibility = View.VISIBLE
            Glide.with(this)
                .load(AppUtils.QUE_CONTAIN_URL + "TestFiles/" + getImageList[posForImage].imgurl)
                .listener(object : RequestListener<Drawable?> {
                    // Returning true consumes the failure, so Glide does not put an error drawable
                    // into the view.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable?>,
                        isFirstResource: Boolean
                    ): Boolean {
                        findViewById<LottieAnimationView>(R.id.imageLoader).visibility = View.GONE
                        return true
                    }

                    // Returning false lets Glide set the loaded drawable on the view as usual.
                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable?>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        findViewById<LottieAnimationView>(R.id.imageLoader).visibility = View.GONE
                        return false
                    }
                }).into(findViewById<PhotoView>(R.id.ivPaperImage))
        }
    }


    /**
     * Closes the drawer and shows the section's instruction HTML in the hint card, retitled "Info
     * : " plus the section name with the info icon; showHint puts the hint title and icon back.
     */
    override fun onSectionAdapterCallbackMethodCallback(secPos: Int) {
        findViewById<DrawerLayout>(R.id.drawerSecQue).closeDrawers()
        findViewById<CardView>(R.id.cardHint).visibility = View.VISIBLE
        val animation = AnimationUtils.loadAnimation(this, R.anim.top_to_bottom)
        findViewById<CardView>(R.id.cardHint).startAnimation(animation)
        findViewById<TextView>(R.id.tvHintTitle).text = "Info : " + getSectionList[secPos].name
        findViewById<ImageView>(R.id.imgBulb).setImageResource(R.drawable.ic_info)
        findViewById<ImageView>(R.id.ivCloseHint).setOnClickListener {
            findViewById<CardView>(R.id.cardHint).visibility = View.GONE
        }
        val html = getSectionList[secPos].instruction.toString()
        findViewById<WebView>(R.id.webHint).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, html, "text/html", "UTF-8", null)
    }

    /**
     * Jumps to a question picked in the drawer. The question being left is deselected, gets
     * displayTime + t as takentime and has t posted; then the indices move and the new question
     * loads. The indices are set before loadQuestionData because it reads the flag state through
     * them.
     */
    override fun onQueAdapterCallbackMethodCallback(secPos: Int, quePos: Int) {
        findViewById<DrawerLayout>(R.id.drawerSecQue).closeDrawers()
        getSectionList[mSecPoss].secQueList!![mQuePoss].selected = false
        getSectionList[mSecPoss].secQueList!![mQuePoss].takentime = (displayTime + t).toString()
        insertQueTakenTime(
            getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
            t.toString()
        )
        mSecPoss = secPos
        mQuePoss = quePos
        getSectionList[secPos].secQueList!![mQuePoss].selected = true
        loadQuestionData(secPos, quePos)
    }

    /**
     * Called when user selects / deselects an option in a MCQ (radio) question.
     * Enforces attempt-limit rules for unanswered questions, then stores
     * the selected option as the answer.
     */
    override fun onOfflineWorkRadioSelected(currPos: Int) {
        if (getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer == "" ||
            getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer == "null" ||
            getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer == null
        ) {
            if (getSectionList[mSecPoss].totalQuestion != getSectionList[mSecPoss].outOfQuestion) {
                // On refusal every option is reset to "0" and the list redrawn, undoing the
                // selection the adapter had made.
                if ((getSectionList[mSecPoss].totalQuestion?.toInt() ?: 0) <= (getSectionList[mSecPoss].attemptedQuestion?.toInt() ?: 0)) {
                    Toast.makeText(
                        this,
                        "Please attempt only ${getSectionList[mSecPoss].totalQuestion} questions out of ${getSectionList[mSecPoss].outOfQuestion}",
                        Toast.LENGTH_LONG
                    ).show()
                    // Deselect all options when limit exceeded
                    for (m in 0 until getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist!!.size) {
                        getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(m)?.isSelected =
                            "0"
                    }
                    findViewById<RecyclerView>(R.id.rvQueOption).adapter?.notifyDataSetChanged()
                    return
                } else {
                    getSectionList[mSecPoss].attemptedQuestion =
                        ((getSectionList[mSecPoss].attemptedQuestion?.toInt() ?: 0) + 1).toString()
                }
            }
        }

        // The adapter has already set isSelected; each option marked "1" becomes the answer as its
        // mcqID and is posted, so with several marked the last one in list order is what stays
        // stored.
        for (m in 0 until getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist!!.size) {
            if (getSectionList[mSecPoss].secQueList?.get(mQuePoss)?.mcqlist?.get(m)
                    ?.isSelected == "1"
            ) {
                println("R==> S :$mSecPoss Q :$mQuePoss M :$m--> ${getSectionList[mSecPoss].secQueList?.get(mQuePoss)?.mcqlist?.get(m)?.isSelected}")
                getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer =
                    getSectionList[mSecPoss].secQueList?.get(mQuePoss)?.mcqlist?.get(m)?.mcqID.toString()

                insertAnswer(
                    getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(m)?.mcqID.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].mark.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].testQueID.toString()
                )
            }
        }
    }

    /**
     * Called when user selects / deselects options in a multi-select (checkbox) question.
     * Enforces attempt-limit rules for unanswered questions, then collects all
     * selected option IDs and saves the combined string.
     */
    override fun onOfflineWorkCheckChanged(currPos: Int) {
        if (getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer == "" ||
            getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer == "null" ||
            getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer == null
        ) {
            if (getSectionList[mSecPoss].totalQuestion != getSectionList[mSecPoss].outOfQuestion) {

                if ((getSectionList[mSecPoss].totalQuestion?.toInt() ?: 0) <= (getSectionList[mSecPoss].attemptedQuestion?.toInt() ?: 0)) {
                    Toast.makeText(
                        this,
                        "Please attempt only ${getSectionList[mSecPoss].totalQuestion} questions out of ${getSectionList[mSecPoss].outOfQuestion}",
                        Toast.LENGTH_LONG
                    ).show()
                    // Deselect all options when limit exceeded
                    for (m in 0 until getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist!!.size) {
                        getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(m)?.isSelected =
                            "0"
                    }
                    // post runs the refresh after this callback returns, outside whatever
                    // RecyclerView pass delivered the check change.
                    findViewById<RecyclerView>(R.id.rvQueOption).post {
                        findViewById<RecyclerView>(R.id.rvQueOption).adapter?.notifyDataSetChanged()
                    }
                    return
                } else {
                    getSectionList[mSecPoss].attemptedQuestion =
                        ((getSectionList[mSecPoss].attemptedQuestion?.toInt() ?: 0) + 1).toString()
                }
            }
        }

        // Build a sorted list of selected option IDs for this question
        var selectedOptionIds: MutableList<Int> = mutableListOf()
        for (m in 0 until getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist!!.size) {
            if (getSectionList[mSecPoss].secQueList?.get(mQuePoss)?.mcqlist?.get(m)
                    ?.isSelected == "1"
            ) {
                println("C==> S :$mSecPoss Q :$mQuePoss M :$m--> ${getSectionList[mSecPoss].secQueList?.get(mQuePoss)?.mcqlist?.get(m)?.isSelected}")
                // mcqID must parse as an integer; a non-numeric id makes toInt throw.
                selectedOptionIds.add(
                    getSectionList[mSecPoss].secQueList?.get(mQuePoss)?.mcqlist?.get(m)?.mcqID?.toInt()!!
                )
                selectedOptionIds.sort()
            }
        }
        if (selectedOptionIds.isNotEmpty()) {
            // Example: selected ids 12, 4 and 9 sort to 4, 9, 12; joinToString gives "4, 9, 12",
            // and removing whitespace stores "4,9,12".
            var answer = selectedOptionIds.joinToString()
            answer = answer.replace("\\s".toRegex(), "")
            getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer = answer
            insertAnswer(
                getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
                answer,
                getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
                getSectionList[mSecPoss].secQueList!![mQuePoss].mark.toString(),
                getSectionList[mSecPoss].secQueList!![mQuePoss].testQueID.toString()
            )
        } else {
            // No options selected — clear the answer
            getSectionList[mSecPoss].attemptedQuestion =
                ((getSectionList[mSecPoss].attemptedQuestion?.toInt() ?: 0) - 1).toString()
            getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer = ""
            insertAnswer(
                getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
                "",
                getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
                getSectionList[mSecPoss].secQueList!![mQuePoss].mark.toString(),
                getSectionList[mSecPoss].secQueList!![mQuePoss].testQueID.toString()
            )
        }
    }

    /**
     * Redraws everything for the question at secPoss/quepos: navigation and submit buttons,
     * timers, the visited mark, result details in "5" mode, the flag, the counter and the answer
     * widget for its quetype. isFromClear is true only from onClearAnswerClick. Callers set
     * mSecPoss/mQuePoss to the same question first, since the flag icon is read through them.
     */
    fun loadQuestionData(secPoss: Int, quepos: Int, isFromClear: Boolean = false) {
        // Buttons are reset to visible first; the end-of-test checks further down hide them again
        // where needed.
        findViewById<TextView>(R.id.btnNextQue).visibility = View.VISIBLE
        findViewById<TextView>(R.id.btnPreviousQue).visibility = View.VISIBLE
        findViewById<TextView>(R.id.imgSubmitForLastQue).visibility = View.GONE
        findViewById<ImageView>(R.id.ivDesAnsKey).visibility = View.GONE
        findViewById<WebView>(R.id.webGivenAnswer).visibility = View.GONE

        if (testStatusID != "5") {
            // An overall countdown is running, so both timer texts show and no per-question
            // countdown starts.
            if (duration != "0") {
                findViewById<TextView>(R.id.tvPerQueTimer).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvQueTimer).visibility = View.VISIBLE

            } else if (isTimeBase == "1") {
                // Time-based mode: with the drawer locked and Previous hidden, questions can only
                // be taken forward, each under its own countdown.
                findViewById<TextView>(R.id.tvPerQueTimer).visibility = View.VISIBLE
                findViewById<DrawerLayout>(R.id.drawerSecQue).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                findViewById<ImageView>(R.id.imgDrawer).visibility = View.GONE
                findViewById<TextView>(R.id.btnNextQue).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btnPreviousQue).visibility = View.INVISIBLE

                findViewById<TextView>(R.id.tvQueTimer).visibility = View.VISIBLE
                // A mutable Int box shared with QuestionCountDownTimer; lateinit is allowed on
                // this local because every path that reads it assigns it first.
                lateinit var remainingSeconds: Ref.IntRef
                if (!isFromClear) {

                    // With testStatusID "2", a non-zero lastqueremaintime starts the countdown,
                    // e.g. 25 gives 25000 ms, and is then cleared; every other case uses the full
                    // perQueTime.
                    if (testStatusID == "2") {
                        if (lastqueremaintime != 0) {
                            lPerQueTime = (lastqueremaintime * 1000).toLong()
                            remainingSeconds = Ref.IntRef()
                            remainingSeconds.element = lastqueremaintime
                            lastqueremaintime = 0
                        } else {

                            lPerQueTime = (perQueTime * 1000).toLong()
                            remainingSeconds = Ref.IntRef()
                            remainingSeconds.element = perQueTime
                        }
                    } else {
                        lPerQueTime = (perQueTime * 1000).toLong()
                        remainingSeconds = Ref.IntRef()
                        remainingSeconds.element = perQueTime
                    }
                    // The previous question's countdown is cancelled before a new one starts; the
                    // try covers the first load, when timer is still unassigned.
                    try {
                        timer.cancel()
                    } catch (e: Exception) {
                    }

                    timer = QuestionCountDownTimer(remainingSeconds, this, secPoss, quepos, lPerQueTime)
                    timer.start()
                }
            }
        }

        // Posted on every load, reloads after a clear included.
        setVisited(getSectionList[secPoss].secQueList!![quepos].secid.toString(),
            getSectionList[secPoss].secQueList!![quepos].queid.toString(), secPoss, quepos)

        // t restarts for each newly loaded question; after a clear it keeps counting the same
        // visit.
        if (!isFromClear) t = 0



        // Explanation and remarks are blanked first so a question without them does not show the
        // previous question's text.
        if (testStatusID == "5") {

            findViewById<WebView>(R.id.wvExplanation).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, "", "text/html", "UTF-8", null)

            findViewById<WebView>(R.id.wvRemarks).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, "", "text/html", "UTF-8", null)

            if (getSectionList[secPoss].secQueList!![quepos].explaination.isNullOrEmpty()) {
            } else {
                findViewById<WebView>(R.id.wvExplanation).visibility = View.VISIBLE
                findViewById<WebView>(R.id.wvExplanation).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL,
                    "<b>Explanation : </b> <br>" + getSectionList[secPoss].secQueList!![quepos].explaination,
                    "text/html", "UTF-8", null)
            }

            if (getSectionList[secPoss].secQueList!![quepos].rm.isNullOrEmpty()) {

            } else {
                findViewById<WebView>(R.id.wvRemarks).visibility = View.VISIBLE
                findViewById<WebView>(R.id.wvRemarks).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL,
                    "<b>Remarks : </b> <br>" + getSectionList[secPoss].secQueList!![quepos].rm,
                    "text/html", "UTF-8", null)
            }

            // The timer text shows the stored takentime rather than a live count.
            findViewById<TextView>(R.id.tvQueTimer).text = getSectionList[secPoss].secQueList!![quepos].takentime
            // Reads obtained over total, e.g. "2/4".
            findViewById<TextView>(R.id.tvMark).text = getSectionList[secPoss].secQueList!![quepos].obtainmark.toString() + "/" + getSectionList[secPoss].secQueList!![quepos].mark
            findViewById<ImageView>(R.id.ivClearAns).visibility = View.GONE
            // isquecorrect "0" shows a cross, "1" a tick; any other value hides the icon.
            if (getSectionList[secPoss].secQueList!![quepos].isquecorrect == "0") {
                findViewById<ImageView>(R.id.ivRightWrongAns).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivRightWrongAns).setImageResource(R.drawable.ic_cross_ans)
            } else if (getSectionList[secPoss].secQueList!![quepos].isquecorrect == "1") {
                findViewById<ImageView>(R.id.ivRightWrongAns).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivRightWrongAns).setImageResource(R.drawable.ic_done_ans)
            } else {
                findViewById<ImageView>(R.id.ivRightWrongAns).visibility = View.GONE
            }
        }

        // displayTime picks up the stored seconds so that leaving adds t to them.
        if (!getSectionList[secPoss].secQueList!![quepos].takentime.isNullOrEmpty()) {
            displayTime = getSectionList[secPoss].secQueList!![quepos].takentime!!.toInt()
        }

        // Redraws the drawer so its selected and visited marks update.
        findViewById<RecyclerView>(R.id.nav_recyclerView).adapter?.notifyDataSetChanged()

        // On the test's last question Next is hidden and, outside "5" mode, the last-question
        // submit appears; on the first question Previous is hidden.
        if (secPoss == getSectionList.size - 1 && quepos == getSectionList[secPoss].secQueList!!.size - 1) {
            findViewById<TextView>(R.id.btnNextQue).visibility = View.INVISIBLE
            if (testStatusID != "5") {
                findViewById<TextView>(R.id.imgSubmitForLastQue).visibility = View.VISIBLE
            }
        }
        if (secPoss == 0 && quepos == 0) {
            findViewById<TextView>(R.id.btnPreviousQue).visibility = View.INVISIBLE
        }

        if (getSectionList[mSecPoss].secQueList!![mQuePoss].review == "0") {
            findViewById<ImageView>(R.id.ivFlag).setImageResource(R.drawable.black_flag)
        } else {
            findViewById<ImageView>(R.id.ivFlag).setImageResource(R.drawable.blue_flag)
        }

        findViewById<TextView>(R.id.tvCounts).text = getSectionList[secPoss].secQueList!![quepos].srno + "/" + totalQue
        // An unused hint gets the default icon and hintcolor back; a used one keeps what showHint
        // last set.
        if (getSectionList[secPoss].secQueList!![quepos].hintused != "1") {
            val img: Drawable = ContextCompat.getDrawable(this@OfflineViewActivity, R.drawable.ic_hint)!!
            img.setBounds(0, 0, 28, 28)
            findViewById<TextView>(R.id.tvHint).setCompoundDrawables(img, null, null, null)
            findViewById<TextView>(R.id.tvHint).setTextColor(ContextCompat.getColor(this@OfflineViewActivity, R.color.hintcolor))
        }


        // All answer widgets are hidden, then only the one for this quetype is shown: "1" the
        // option list with the MCQ adapter, "7" with the checkbox adapter, "2" and "5" a text
        // field, "8" a signed decimal field, "4" the true/false radios. Any other type shows no
        // input.
        findViewById<RecyclerView>(R.id.rvQueOption).visibility = View.GONE
        findViewById<EditText>(R.id.edtAnswer).visibility = View.GONE
        findViewById<RadioGroup>(R.id.rgTrueFalse).visibility = View.GONE
        findViewById<TextView>(R.id.tvAnswer).visibility = View.GONE
        if (getSectionList[secPoss].secQueList!![quepos].quetype == "1") {
            //mcq
            findViewById<RecyclerView>(R.id.rvQueOption).visibility = View.VISIBLE
            // A new adapter per load, given the question's own mcqlist, so its selections are what
            // the callbacks read through getSectionList.
            findViewById<RecyclerView>(R.id.rvQueOption).adapter = OfflineWorkMcqAdapter(getSectionList[secPoss].secQueList!![quepos].mcqlist, this, testStatusID)
        } else if (getSectionList[secPoss].secQueList!![quepos].quetype == "7") {
            //mcq
            findViewById<RecyclerView>(R.id.rvQueOption).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rvQueOption).adapter = OfflineCheckBoxAdapter(getSectionList[secPoss].secQueList!![quepos].mcqlist, this, testStatusID)
        } else if (getSectionList[secPoss].secQueList!![quepos].quetype == "2") {
            //Desc
            findViewById<EditText>(R.id.edtAnswer).setText(getSectionList[secPoss].secQueList!![quepos].givenanswer)
            findViewById<EditText>(R.id.edtAnswer).visibility = View.VISIBLE
            // A plain text input type, without the multi-line flag.
            findViewById<EditText>(R.id.edtAnswer).inputType = InputType.TYPE_CLASS_TEXT
            // In "5" mode the typed answer shows as HTML instead of the field, and the key icon
            // appears when an answer key exists.
            if (testStatusID == "5") {
                findViewById<EditText>(R.id.edtAnswer).visibility = View.GONE

                if (getSectionList[secPoss].secQueList!![quepos].givenanswer.isNullOrEmpty()) {
                } else {
                    findViewById<WebView>(R.id.webGivenAnswer).visibility = View.VISIBLE
                    findViewById<WebView>(R.id.webGivenAnswer).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL,
                        "<b>Answer :</b><br>" + getSectionList[secPoss].secQueList!![quepos].givenanswer,
                        "text/html", "UTF-8", null)
                }

                if (getSectionList[secPoss].secQueList!![quepos].answer.isNullOrEmpty()) {
                } else {
                    findViewById<ImageView>(R.id.ivDesAnsKey).visibility = View.VISIBLE
                }
            }
        } else if (getSectionList[secPoss].secQueList!![quepos].quetype == "5") {
            //FillInBlanks
            findViewById<EditText>(R.id.edtAnswer).setText(getSectionList[secPoss].secQueList!![quepos].givenanswer)
            findViewById<EditText>(R.id.edtAnswer).visibility = View.VISIBLE
            findViewById<EditText>(R.id.edtAnswer).inputType = InputType.TYPE_CLASS_TEXT
            if (testStatusID == "5") {
                findViewById<EditText>(R.id.edtAnswer).visibility = View.GONE

                if (getSectionList[secPoss].secQueList!![quepos].givenanswer.isNullOrEmpty()) {
                } else {
                    findViewById<WebView>(R.id.webGivenAnswer).visibility = View.VISIBLE
                    findViewById<WebView>(R.id.webGivenAnswer).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL,
                        "<b>Answer :</b><br>" + getSectionList[secPoss].secQueList!![quepos].givenanswer,
                        "text/html", "UTF-8", null)
                }

                if (getSectionList[secPoss].secQueList!![quepos].answer.isNullOrEmpty()) {
                } else {
                    findViewById<ImageView>(R.id.ivDesAnsKey).visibility = View.VISIBLE
                }
            }

        } else if (getSectionList[secPoss].secQueList!![quepos].quetype == "8") {
            //Numerical
            findViewById<EditText>(R.id.edtAnswer).setText(getSectionList[secPoss].secQueList!![quepos].givenanswer)
            findViewById<EditText>(R.id.edtAnswer).visibility = View.VISIBLE
            // Allows digits, a decimal point and a sign.
            findViewById<EditText>(R.id.edtAnswer).inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
            // In "5" mode the field is disabled, hidden when no answer was given, and the correct
            // answer is shown in tvAnswer after the ca string.
            if (testStatusID == "5") {
                findViewById<EditText>(R.id.edtAnswer).isEnabled = false
                findViewById<TextView>(R.id.tvAnswer).visibility = View.VISIBLE

                // Html.fromHtml with a mode flag exists from API 24 (N); older devices use the
                // single-argument form.
                findViewById<TextView>(R.id.tvAnswer).text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(
                        resources.getString(R.string.ca) + " [" + getSectionList[secPoss].secQueList!![quepos].answer + "]",
                        Html.FROM_HTML_MODE_COMPACT)
                } else {
                    Html.fromHtml(
                        resources.getString(R.string.ca) + " [" + getSectionList[secPoss].secQueList!![quepos].answer + "]")
                }

                if (getSectionList[secPoss].secQueList!![quepos].givenanswer.isNullOrEmpty()) {
                    findViewById<EditText>(R.id.edtAnswer).visibility = View.GONE

                }
            }
        } else if (getSectionList[secPoss].secQueList!![quepos].quetype == "4") {
            //Boolean
            findViewById<RadioGroup>(R.id.rgTrueFalse).visibility = View.VISIBLE
            // Both radios and row backgrounds are reset so the previous question's state does not
            // carry over.
            findViewById<RadioButton>(R.id.radioTrue).isChecked = false
            findViewById<RadioButton>(R.id.radioFalse).isChecked = false
            findViewById<LinearLayout>(R.id.llTrue).setBackgroundResource(0)
            findViewById<LinearLayout>(R.id.llFalse).setBackgroundResource(0)

            // Stored "1" checks True, "0" checks False; anything else leaves both unchecked.
            if (getSectionList[secPoss].secQueList!![quepos].givenanswer == "1") {
                findViewById<RadioButton>(R.id.radioTrue).isChecked = false
                findViewById<RadioButton>(R.id.radioFalse).isChecked = false
                findViewById<RadioButton>(R.id.radioTrue).isChecked = true
            } else if (getSectionList[secPoss].secQueList!![quepos].givenanswer == "0") {
                findViewById<RadioButton>(R.id.radioTrue).isChecked = false
                findViewById<RadioButton>(R.id.radioFalse).isChecked = false
                findViewById<RadioButton>(R.id.radioFalse).isChecked = true
            }
            // In "5" mode the radios cannot be clicked and the correct side, by answer "1" or "0",
            // gets the green border.
            if (testStatusID == "5") {
                findViewById<RadioButton>(R.id.radioTrue).isClickable = false
                findViewById<RadioButton>(R.id.radioFalse).isClickable = false
                if (getSectionList[secPoss].secQueList!![quepos].answer == "1") {
                    findViewById<LinearLayout>(R.id.llTrue).setBackgroundResource(R.drawable.corner_green)
                    findViewById<LinearLayout>(R.id.llFalse).setBackgroundResource(0)
                } else if (getSectionList[secPoss].secQueList!![quepos].answer == "0") {
                    findViewById<LinearLayout>(R.id.llTrue).setBackgroundResource(0)
                    findViewById<LinearLayout>(R.id.llFalse).setBackgroundResource(R.drawable.corner_green)
                }
            }
        }
    }

    /**
     * Loads the test structure and settings and builds the screen from them in one pass. The image
     * section list, spinner names and ids all start with the "No Section Selected"/"0" entry and
     * then follow section order. Outside "5" mode it starts the hint count, the one-second task
     * and, when duration is not "0", the overall countdown; then it selects and loads question 0
     * of section 0. Any exception in the reply is caught and only the progress dialog is
     * dismissed.
     */
    private fun getTestDetail(testId: String, testStudentID: String) {

        // Offline, nothing loads and no retry is scheduled.
        if (!AppUtils.isNetworkAvailable(this, true)) {
            return
        }
        progressBar.show(this, "Loading...")
        val params: MutableMap<String, String> = HashMap()
        params["TokenId"] = AppUtils.TOKEN_ID
        params["TestID"] = testId
        params["TestStudentID"] = testStudentID
        val call: Call<TestDetailModel> = apiService.getWorkTestDetail(params)
        call.enqueue(object : Callback<TestDetailModel?> {
            override fun onResponse(
                call: Call<TestDetailModel?>,
                response: Response<TestDetailModel?>
            ) {

                try {
                    // body()!! throws on a null body; the catch below then leaves the screen
                    // empty.
                    val data: TestDetailModel.Data? = response.body()!!.data

                    if (response.body()!!.status.toString() == "1" && data != null) {
                        getSectionList.addAll(data.sectionList!!)
                        getSectionListForImage.add(ImageSectionList("0", "No Section Selected"))
                        getSectionName.add("No Section Selected")
                        getSectionId.add("0")
                        for (i in 0 until getSectionList.size) {
                            getSectionName.add(getSectionList[i].name.toString())
                            getSectionId.add(getSectionList[i].sectionID.toString())
                            getSectionListForImage.add(
                                ImageSectionList(
                                    getSectionList[i].sectionID.toString(),
                                    getSectionList[i].name.toString()
                                )
                            )
                        }

                        //section name title list layout
                        findViewById<RecyclerView>(R.id.rvSectionName).adapter =
                            SectionNameAdapter(
                                testStudentID,
                                testStatusID,
                                getSectionListForImage as ArrayList<ImageSectionList>,
                                this@OfflineViewActivity
                            )
                        // Started while getSectionListForImage is already filled, so its reply
                        // only appends uploaded images.
                        getUploadedImages()
                        //image file list
                        if (data.imageFileList != null) {
                            getImageList.addAll(data.imageFileList!!)
                        }
                        // With a single image the Right arrow hides at once; Left is already
                        // hidden from onCreate.
                        if (getImageList.size == 1) findViewById<ImageView>(R.id.ivRight).visibility = View.INVISIBLE
                        if (getImageList.size > 0) {
                            posForImage = 0
                            displayImage()
                        }
                        testType = data.testtype.toString()
                        duration = data.duration ?: "0"
                        // An empty duration is treated like a missing one.
                        if (duration == "") {
                            duration = "0"
                        }

                        remainduration = data.remainduration ?: "0"
                        timeduration = data.timeduration ?: "0"
                        isAllowHint = data.hint ?: "0"
                        noOfHint = data.noofhint ?: "0"
                        usedHint = data.usedhint ?: "0"
                        // toString on a missing value gives "null", which is not "1", so
                        // per-question timing stays off.
                        isTimeBase = data.isTimeBase.toString()
                        if (!(data.timeduration.isNullOrEmpty()))
                            // A non-empty value that is not numeric makes toInt throw and stops
                            // the load at this point.
                            perQueTime = data.timeduration?.toInt() ?: 0
                        totalQue = data.totalque.toString()

                        // NavSectionAdapter gets the same getSectionList, so selected and visited
                        // flags set on it show in the drawer.
                        findViewById<RecyclerView>(R.id.nav_recyclerView).adapter =
                            NavSectionAdapter(this@OfflineViewActivity, testStatusID, getSectionList)

                        if (testStatusID != "5") {

                            //hint visible
                            if (isAllowHint == "1") {
                                findViewById<TextView>(R.id.tvHint).visibility = View.VISIBLE
                                // Example: noofhint "5" and usedhint "2" leave 3, and the label
                                // reads "Hint 3".
                                availableHint = noOfHint.toInt() - usedHint.toInt()
                                findViewById<TextView>(R.id.tvHint).text = "Hint " + availableHint
                            }

                            // Fixed-rate scheduling: first run at once, then every 1000 ms.
                            questionTimer.scheduleAtFixedRate(
                                TestElapsedTimerTask(this@OfflineViewActivity),
                                0,
                                1000
                            )
                            //overall duration
                            if (duration != "0") {
                                // remainduration is in seconds, so "1800" gives a 1,800,000 ms
                                // countdown.
                                timerDuration =
                                    RemainingTimeTimer(
                                        this@OfflineViewActivity,
                                        (remainduration.toInt() * 1000).toLong()
                                    )
                                timerDuration.start()
                            }

                        }

                        // Marks the first question selected for the drawer before loadQuestionData
                        // draws it; an empty section or question list throws here and is caught.
                        getSectionList[0].secQueList?.get(0)!!.setSelected(true)
                        //get questions
                        loadQuestionData(0, 0)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                progressBar.dialog.dismiss()
            }

            override fun onFailure(call: Call<TestDetailModel?>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(
                    this@OfflineViewActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
                progressBar.dialog.dismiss()
            }
        })
    }

    /**
     * Posts one answer for this test student. The answer string depends on the type: option id,
     * comma-joined ids, "1" or "0", typed text, or empty to clear. Offline it returns without
     * sending, and nothing in this class sends it later, though callers have already changed the
     * local answer. The reply is ignored; only a failed call shows a toast.
     */
    fun insertAnswer(
        questionID: String,
        answer: String,
        sectionID: String,
        mark: String,
        testQueID: String
    ) {

        if (!AppUtils.isNetworkAvailable(this, true)) {
            return
        }

        val params: MutableMap<String, String> = HashMap()
        params["TokenId"] = AppUtils.TOKEN_ID
        params["UserId"] = mSessionManager.getFromPref("userid")
        params["TestStudentID"] = testStudentID
        params["TestID"] = testId
        params["QuestionID"] = questionID
        params["TestQuestionID"] = testQueID
        params["Answer"] = answer
        params["SectionID"] = sectionID
        // MCQsr is always sent empty.
        params["MCQsr"] = ""

        val call: Call<TestAnswerInsert> = apiService.insertTestAnswer(params)


        call.enqueue(object : Callback<TestAnswerInsert?> {
            override fun onFailure(call: Call<TestAnswerInsert?>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(
                    this@OfflineViewActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onResponse(
                call: Call<TestAnswerInsert?>, response: Response<TestAnswerInsert?>
            ) {

            }
        })
    }

    /**
     * Tells the server a hint was used on one question; showHint has already lowered availableHint
     * and set hintused locally, and the reply is ignored.
     */
    private fun insertHintUsed(questionID: String) {

        if (!AppUtils.isNetworkAvailable(this, true)) {
            return
        }

        val params: MutableMap<String, String> = HashMap()
        params["TokenId"] = AppUtils.TOKEN_ID
        params["TestStudentID"] = testStudentID
        params["TestID"] = testId
        params["QueID"] = questionID

        val call: Call<HintUsedModel> = apiService.insertHintUsed(params)
        call.enqueue(object : Callback<HintUsedModel?> {
            override fun onFailure(call: Call<HintUsedModel?>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(
                    this@OfflineViewActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onResponse(
                call: Call<HintUsedModel?>, response: Response<HintUsedModel?>
            ) {


            }
        })
    }

    /**
     * Submits the whole test; isAuto picks isAutoSubmit "1" or "0", and the confirm dialog in this
     * class passes false. On status "1" it shows a toast and hands over to
     * getTestStatus("submit"), which leaves the screen; any other status only closes the progress
     * dialog.
     */
    fun testSubmit(isAuto: Boolean) {

        if (!AppUtils.isNetworkAvailable(this, true)) {
            return
         }
        progressBar.show(this, "Loading...")
        val params: MutableMap<String, String> = HashMap()
        params["TokenId"] = AppUtils.TOKEN_ID
        params["UserId"] = mSessionManager.getFromPref("userid")
        params["TestStudentID"] = testStudentID
        params["TestID"] = testId
        if (isAuto)
            params["isAutoSubmit"] = "1"
        else
            params["isAutoSubmit"] = "0"

        val call: Call<TestAnswerInsert> = apiService.submitTest(params)
        call.enqueue(object : Callback<TestAnswerInsert?> {
            override fun onResponse(
                call: Call<TestAnswerInsert?>, response: Response<TestAnswerInsert?>
            ) {
                try {
                    val testResponse: TestAnswerInsert?
                    testResponse = response.body()
                    if (testResponse?.status == "1") {
                        Toast.makeText(
                            this@OfflineViewActivity,
                            "Test Submitted!!",
                            Toast.LENGTH_SHORT
                        ).show()
                        progressBar.dialog.dismiss()
                        // Dismissed before getTestStatus, which shows the same progress dialog
                        // again.
                        getTestStatus("submit")
                    } else {
                        progressBar.dialog.dismiss()
                    }
                } catch (e: Exception) {
                    progressBar.dialog.dismiss()
                }
            }

            override fun onFailure(call: Call<TestAnswerInsert?>, t: Throwable) {
                Log.e(TAG, t.toString())
                progressBar.dialog.dismiss()
                Toast.makeText(
                    this@OfflineViewActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    /**
     * Posts a review change for one question of this test student; onFlagClick has already updated
     * the local review value and icon.
     */
    private fun setReview(sectionId: String, questionID: String, review: String) {

        if (!AppUtils.isNetworkAvailable(this, true)) {
            return
        }

        val params: MutableMap<String, String> = HashMap()
        params["TokenId"] = AppUtils.TOKEN_ID
        params["TestStudentID"] = testStudentID
        params["QuestionID"] = questionID

        val call: Call<ReviewModel> = apiService.setReview(params)
        call.enqueue(object : Callback<ReviewModel?> {
            override fun onResponse(
                call: Call<ReviewModel?>, response: Response<ReviewModel?>
            ) {
                try {
                    val res: ReviewModel?
                    res = response.body()
                    if (res?.status == "1") {
                    }
                } catch (e: Exception) {
                }
            }

            override fun onFailure(call: Call<ReviewModel?>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(
                    this@OfflineViewActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    /**
     * Fetches total, answered and unanswered counts and shows them in a confirm dialog. Yes first
     * stores and posts the current question's time, so the question on screen is recorded, then
     * submits with isAuto false; No only closes. A reply without status "1" shows nothing, and
     * exceptions are caught and dropped.
     */
    private fun testQueStatistics() {
        if (!isNetworkAvailable(this, true))
            return
        val params = mutableMapOf<String, String>()
        params["TokenId"] = AppUtils.TOKEN_ID
        params["TestStudentID"] = testStudentID
        params["TestID"] = testId

        val apiCall = apiService.testQueStatistics(params)
        apiCall.enqueue(object : Callback<TestQueStatistics> {
            override fun onFailure(call: Call<TestQueStatistics>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(
                    this@OfflineViewActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onResponse(
                call: Call<TestQueStatistics>,
                response: Response<TestQueStatistics>
            ) {
                try {
                    val testQueStatistics = response.body()
                    if (testQueStatistics?.status == "1") {
                        val data = response.body()!!.data
                        val mDialog = Dialog(
                            this@OfflineViewActivity,
                            R.style.FullScreenDialogProfile
                        )
                        mDialog.setCancelable(true)
                        mDialog.setContentView(R.layout.dialog_studyboard_test_submit)

                        val tvTotalQue: TextView =
                            mDialog.findViewById(R.id.tvTotalQue)
                        val tvAnswerd: TextView =
                            mDialog.findViewById(R.id.tvAnswerd)
                        val tvUnanswerd: TextView =
                            mDialog.findViewById(R.id.tvUnanswerd)
                        val btn_no: TextView =
                            mDialog.findViewById(R.id.btn_no)
                        val btn_yes: TextView =
                            mDialog.findViewById(R.id.btn_yes)

                        // Each count is shown after a leading space.
                        tvTotalQue.setText(" " + data!!.totalQuestion)
                        tvAnswerd.setText(" " + data.answerd)
                        tvUnanswerd.setText(" " + data.unanswerd)

                        btn_yes.setOnClickListener(View.OnClickListener {
                            getSectionList[mSecPoss].secQueList?.get(mQuePoss)!!.takentime =
                                (displayTime + t).toString()
                            insertQueTakenTime(
                                getSectionList[mSecPoss].secQueList?.get(mQuePoss)!!.queid.toString(),
                                t.toString()
                            )
                            testSubmit(false)
                            mDialog.dismiss()
                        })

                        btn_no.setOnClickListener(View.OnClickListener { mDialog.dismiss() })

                        mDialog.show()

                    }
                } catch (e: Exception) {

                }
            }
        })
    }

    /**
     * Outside "5" mode, marks the question visited locally and posts it. The local mark is set
     * only after the network check, so an offline visit stays unmarked in the drawer.
     */
    private fun setVisited(sectionId: String, questionId: String, secPos: Int, quePos: Int) {
        if (testStatusID != "5") {
            if (!isNetworkAvailable(this, true))
                return
            getSectionList[secPos].secQueList!![quePos].visited = "1"
            val params = mutableMapOf<String, String>()
            params["TokenId"] = AppUtils.TOKEN_ID
            params["TestStudentID"] = testStudentID
            params["QuestionID"] = questionId

            val apiCall = apiService.setVisited(params)
            apiCall.enqueue(object : Callback<ReviewModel> {
                override fun onFailure(call: Call<ReviewModel>, t: Throwable) {
                    Log.e(TAG, t.toString())
                    Toast.makeText(
                        this@OfflineViewActivity,
                        "Something went wrong.Please try again later !!",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onResponse(
                    call: Call<ReviewModel>,
                    response: Response<ReviewModel>
                ) {
                    try {
                        val reviewModel = response.body()
                        if (reviewModel?.status == "1") {

                        }
                    } catch (e: Exception) {

                    }
                }
            })
        }
    }

    /**
     * Posts the seconds of one visit (t), not the running total kept in takentime. Skipped in "5"
     * mode and offline.
     */
    fun insertQueTakenTime(questionID: String, queTakenTime: String) {
        if (testStatusID != "5") {
            if (!isNetworkAvailable(this, true))
                return
            val params = mutableMapOf<String, String>()
            params["TokenId"] = AppUtils.TOKEN_ID
            params["UserId"] = mSessionManager.getFromPref("userid")
            params["TestStudentID"] = testStudentID
            params["TestID"] = testId
            params["QuestionID"] = questionID
            params["QueTakenTime"] = queTakenTime

            val apiCall = apiService.insertQueTakenTime(params)
            apiCall.enqueue(object : Callback<TestAnswerInsert> {
                override fun onFailure(call: Call<TestAnswerInsert>, t: Throwable) {
                    Log.e(TAG, t.toString())
                    Toast.makeText(
                        this@OfflineViewActivity,
                        "Something went wrong.Please try again later !!",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onResponse(
                    call: Call<TestAnswerInsert>,
                    response: Response<TestAnswerInsert>
                ) {

                }
            })
        }
    }

    /**
     * Schedules the usage report every 5000 ms starting at once; TimerTask runs on the Timer's own
     * thread, so it switches to the UI thread before calling insertUserTimeUsedDate.
     */
    private fun insertUserTimeUsed() {
        testTakenTime.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                activity.runOnUiThread { insertUserTimeUsedDate() }
            }
        }, 0, 1000 * 5)
    }

    /**
     * Each tick reports "sec" as "5", matching the 5 s period, so each tick while the screen is
     * resumed adds five seconds. Failures are only logged, with no toast.
     */
    private fun insertUserTimeUsedDate() {
        if (testStatusID == "5")
            return
        if (!isNetworkAvailable(activity, true))
            return
        val params = mutableMapOf<String, String>()
        params["TokenId"] = AppUtils.TOKEN_ID
        params["TestStudentID"] = testStudentID
        params["sec"] = "5"

        val apiCall = apiService.insertUserTimeUsedDate(params)
        apiCall.enqueue(object : Callback<InsertWatchedContentModel> {
            override fun onFailure(call: Call<InsertWatchedContentModel>, t: Throwable) {
                Log.e(TAG, t.toString())
            }

            override fun onResponse(
                call: Call<InsertWatchedContentModel>,
                response: Response<InsertWatchedContentModel>
            ) {

            }
        })
    }

    /**
     * Reads the test status after a submit or back press and leaves the screen. The status is
     * saved in the companion; if swr is "1" it opens ResultReviewActivity, otherwise it just
     * finishes. A status other than "1", an exception or a failed call opens DrawerActivity
     * instead.
     */
    private fun getTestStatus(isFrom: String) {
        if (!isNetworkAvailable(activity, true)) {
            return
        }
        progressBar.show(this@OfflineViewActivity, "Loading...")
        val params = mutableMapOf<String, String>()
        params["TokenId"] = AppUtils.TOKEN_ID
        params["TestStudentID"] = testStudentID
        params["TestID"] = testId

        val apiCall = apiService.getTestStatus(params)
        apiCall.enqueue(object : Callback<TestStatusPojo> {
            override fun onFailure(call: Call<TestStatusPojo>, t: Throwable) {
                Log.e(TAG, t.toString())
                progressBar.dialog.dismiss()
                val intent = Intent(activity, DrawerActivity::class.java)
                startActivity(intent)
                finish()
            }

            override fun onResponse(
                call: Call<TestStatusPojo>,
                response: Response<TestStatusPojo>
            ) {
                progressBar.dialog.dismiss()
                try {
                    val resTestStatusModel = response.body()
                    if (resTestStatusModel != null && resTestStatusModel.status == "1") {
                        // data!! throws when the reply has no data; the catch then opens
                        // DrawerActivity.
                        testStatus =
                            resTestStatusModel.data!!.statusId.toString() + "|" + resTestStatusModel.data!!.statusName.toString()

                        if (resTestStatusModel.data?.swr == "1") {
                            val intent =
                                Intent(activity, ResultReviewActivity::class.java)
                            intent.putExtra("testName", findViewById<TextView>(R.id.txtSubjectName).text)
                            intent.putExtra("testId", testId)
                            intent.putExtra("testStudentID", testStudentID)
                            // Always "5", the value this screen uses for its result layout.
                            intent.putExtra("testStatusID", "5")
                            intent.putExtra("per", "")
                            intent.putExtra("courseId", courseId)
                            intent.putExtra("subjectId", subjectId)
                            // The parameter, so the review screen gets "submit" or "back", not the
                            // value read in onCreate.
                            intent.putExtra("isFrom", isFrom)
                            intent.putExtra("bandId", bandId)
                            intent.putExtra("courseName", courseName)
                            intent.putExtra("selectedBelt", selectedBelt)
                            intent.putExtra("testtype", testType)
                            startActivity(intent)
                            finish()
                        } else {
                            // Only finishes, which returns to the screen that started this one.
                            finish()
                        }
                    } else {
                        val intent = Intent(activity, DrawerActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    val intent = Intent(activity, DrawerActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
        })
    }

    /**
     * Back closes the hint card first, then the upload card (refreshing the uploaded count), and
     * only then tries to leave. Leaving with picked but unuploaded images asks first: OK reopens
     * the upload card, Cancel leaves anyway. super.onBackPressed is never called; the screen
     * closes when getTestStatus's callback finishes it.
     */
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
       if(findViewById<CardView>(R.id.cardHint).visibility==View.VISIBLE){
           findViewById<CardView>(R.id.cardHint).visibility=View.GONE
        }else if (findViewById<CardView>(R.id.cardImageUpload).visibility == View.VISIBLE) {
            findViewById<CardView>(R.id.cardImageUpload).visibility = View.GONE
            val oldImages = ArrayList<ImageWithSectionId>()
            oldImages.clear()
            for (i in 0 until getSectionListForImage.size) {
                for (j in 0 until getSectionListForImage[i].imageList.size) {
                    if (getSectionListForImage[i].imageList[j].tag == "old") {
                        oldImages.add(
                            ImageWithSectionId(
                                getSectionListForImage[i].imageList[j].path.toString(),
                                getSectionListForImage[i].sectionID
                            )
                        )
                    }
                }
            }

            findViewById<TextView>(R.id.tvImageCount).text = oldImages.size.toString()
        } else {
            // Rebuilt only to count "new" images; pendingImageIndex is left alone.
            finalSelectedImages.clear()
            for (i in 0 until getSectionListForImage.size) {
                for (j in 0 until getSectionListForImage[i].imageList.size) {
                    if (getSectionListForImage[i].imageList[j].tag == "new") {
                        finalSelectedImages.add(
                            ImageWithSectionId(
                                getSectionListForImage[i].imageList[j].path.toString(),
                                getSectionListForImage[i].sectionID
                            )
                        )
                    }
                }
            }

            if (finalSelectedImages.size > 0) {
                val alertBuilder =
                    AlertDialog.Builder(this@OfflineViewActivity)
                alertBuilder.setMessage("Please Upload Selected Image")
                alertBuilder.setPositiveButton(
                    "OK"
                ) { dialog, which ->
                    findViewById<CardView>(R.id.cardImageUpload).visibility = View.VISIBLE
                }
                alertBuilder.setNegativeButton(
                    "Cancel"
                ) { dialog, which ->
                    getTestStatus("back")
                    // The question on screen gets its time stored and posted before the one-second
                    // task is cancelled.
                    if (getSectionList != null && getSectionList!!.isNotEmpty()) {
                        getSectionList[mSecPoss].secQueList!![mQuePoss]!!.takentime =
                            (displayTime + t).toString()
                        insertQueTakenTime(
                            getSectionList[mSecPoss].secQueList!![mQuePoss]!!.queid.toString(),
                            t.toString()
                        )
                    }
                    questionTimer.cancel()
                }

                val alertDialog = alertBuilder.create()
                // The dialog cannot be dismissed by touch or back, so one of its two buttons must
                // be chosen.
                alertDialog.setCanceledOnTouchOutside(false)
                alertDialog.setCancelable(false)
                alertDialog.show()
            } else {
                getTestStatus("back")
                // Same leaving steps as Cancel in the dialog above.
                if (getSectionList != null && getSectionList!!.isNotEmpty()) {
                    getSectionList[mSecPoss].secQueList!![mQuePoss]!!.takentime =
                        (displayTime + t).toString()
                    insertQueTakenTime(
                        getSectionList[mSecPoss].secQueList!![mQuePoss]!!.queid.toString(),
                        t.toString()
                    )
                }
                questionTimer.cancel()
            }
        }
    }


    /**
     * Uses the window token of the content root, so it works whichever field holds focus.
     */
    fun hideKeyboard(activity: Activity) {
        // Hide the soft keyboard using the content view's window token
        val view = activity.findViewById<View>(android.R.id.content)
        if (view != null) {
            val inputManager =
                activity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    companion object {
        /**
         * Kept in the companion so that the last status read outlives this activity instance. The
         * format is "statusId|statusName", or empty until a status has been read.
         * Held in the companion, so it is shared by every instance in the process.
         */
        var testStatus: String = ""
    }
}
