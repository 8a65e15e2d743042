/*
 * Runs a test one question at a time. onCreate reads the test and student ids from the intent,
 * getTestDetail fills getSectionList from the server, and loadQuestionData draws the question at
 * mSecPoss and mQuePoss with the input that matches its quetype. Each answer change is written
 * into the in-memory question, may change its section's attemptedQuestion count, and is sent at
 * once through insertAnswer. Moving away from a question stores and reports the seconds spent on
 * it. Alongside this run a per-second question clock, an optional whole-test countdown, an
 * optional per-question countdown and a 5-second usage report that onPause stops and onResume
 * restarts. Picked photos are uploaded per section one at a time, and submitting confirms against
 * server counts before getTestStatus decides where to go; with testStatusID "5" the same screen
 * shows results read-only.
 */
package com.elnoria.multiinstitute.test

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.SystemClock
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.FrameLayout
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
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.dashboard.DrawerActivity
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.test.imageUpload.CustomAdapter
import com.elnoria.multiinstitute.test.imageUpload.GetTestStudentImage
import com.elnoria.multiinstitute.test.imageUpload.ImageSectionList
import com.elnoria.multiinstitute.test.imageUpload.ImageWithSectionId
import com.elnoria.multiinstitute.test.imageUpload.SectionNameAdapter
import com.elnoria.multiinstitute.test.imageUpload.UploadTestLiteImage
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.AppUtils.TOKEN_ID
import com.elnoria.multiinstitute.utils.AppUtils.isNetworkAvailable
import com.elnoria.multiinstitute.utils.CustomProgressBar
import com.elnoria.multiinstitute.utils.FilePath
import com.elnoria.multiinstitute.utils.SessionManager
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.learning.asimov.networkutils.ApiClient
import com.learning.asimov.work.WorkMcqAdapter
import com.learning.asimov.work.workmodel.HintUsedModel
import com.learning.asimov.work.workmodel.ReviewModel
import com.learning.asimov.work.workmodel.TestAnswerInsert
import droidninja.filepicker.FilePickerBuilder
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Host screen for a one-by-one test.
 *
 * Test-taking screen that shows the question at mQuePoss in section mSecPoss of getSectionList. It
 * also receives callbacks from the navigation and answer-list adapters it implements.
 *
 * Shows a test one question at a time with section and question navigation, optional per-question
 * timing, and a read-only result view when status is "5".
 *
 * Four adapter callback interfaces point back at this activity, so adapter events are handled
 * here.
 */
class OneByOneViewActivity : AppCompatActivity(), NavQuestionAdapter.QueAdapterCallback,
    NavSectionAdapter.SectionAdapterCallback,
    WorkMcqAdapter.WorkAdapterCallback, WorkCheckBoxAdapter.WorkAdapterCallback {

    /**
     * Retrofit service for the form-style requests of this screen: test detail, answers, hints,
     * flags, visits, timing, statistics, status and attaching uploaded images. File bodies go
     * through apiUploadFile instead.
     */
    internal var apiService = ApiClient.client.create(ApiInterface::class.java)
    /**
     * Used only by uploadDocument for the multipart post of one image file. The stored file name
     * it returns is then attached to the attempt through apiService in addImageToTest.
     */
    internal var apiUploadFile = ApiClient.clientUploadFile.create(ApiInterface::class.java)

    /**
     * Seconds allowed for each question in a time-based test, parsed from timeduration in
     * getTestDetail. loadQuestionData multiplies it by 1000 for the countdown, so 30 becomes 30000
     * ms.
     */
    var perQueTime: Int = 0
    /**
     * Milliseconds handed to QuestionCountDownTimer. loadQuestionData recomputes it on each
     * question load, from lastqueremaintime when resuming and from perQueTime otherwise.
     */
    var lPerQueTime: Long = 0
    /**
     * Index into the current section's secQueList. Together with mSecPoss it names the question
     * that the answer, flag, clear and hint handlers read and write, so both must point at the
     * shown question before any of them runs.
     */
    var mQuePoss: Int = 0
    /**
     * Index into getSectionList for the section now shown. NextClick and PreviousClick move it
     * across section ends, and a drawer pick sets it directly in
     * onQueAdapterCallbackMethodCallback.
     */
    var mSecPoss: Int = 0

    /**
     * Seconds counted on the current question during this visit. loadQuestionData sets it to 0
     * unless the load comes from a clear. The value is sent as QueTakenTime when the question is
     * left, and displayTime + t becomes the question's stored takentime.
     */
    var t: Int = 0
    internal lateinit var mSessionManager: SessionManager
    lateinit var courseId: String
    lateinit var subjectId: String
    lateinit var courseName: String
    lateinit var selectedBelt: String
    /**
     * Seconds already stored in the loaded question's takentime, parsed in loadQuestionData when
     * that text is non-empty. Adding t gives the running total: for example, 40 stored plus 15
     * counted now is saved as "55".
     */
    var displayTime: Int = 0
    var TAG = javaClass.name
    /**
     * Per-question countdown for time-based tests. loadQuestionData cancels the previous one
     * before creating the next; the try around that cancel covers the first load, when this
     * lateinit is still unassigned and reading it throws.
     */
    lateinit var timer: CountDownTimer
    /**
     * True between onPause and onResume.
     */
    var isPause: Boolean=false
    var blastquesremaintime: Boolean=false
    /**
     * Seconds left on a question when a test is resumed with status "2". loadQuestionData uses it
     * for one question and then sets it to 0, so later questions get the full perQueTime.
     */
    var lastqueremaintime: Int=0
    var lastquePos: Int = 0
    var lastsecPos: Int = 0
    /**
     * Whole-test countdown, started in getTestDetail only when duration is not "0". It stays
     * unassigned otherwise, which is why onDestroy wraps its cancel in a try.
     */
    lateinit var timerDuration: CountDownTimer
    lateinit var bandId: String


    /**
     * Compared in onActivityResult with each image section's id to decide which section newly
     * picked photos join. As a lateinit it must hold a value before a photo pick returns.
     */
    lateinit var selectedSectionId: String
    lateinit var selectedSectionName: String

    lateinit var isFrom: String
    /**
     * One loading dialog shared by getTestDetail, testSubmit and getTestStatus. Each shows it
     * before its request and dismisses its dialog on both the response and the failure path.
     */
    val progressBar = CustomProgressBar()

    /**
     * Ids of the test and of this student's attempt, read from the intent. Almost every request
     * map in this screen carries one or both.
     */
    var testId: String = ""
    var testStudentID: String = ""
    var testType: String = ""
    var duration: String = ""
    /**
     * Whole-test seconds still left, as text. getTestDetail turns it into milliseconds for
     * SubmitCountDownTimer.
     */
    var remainduration: String = ""
    var timeduration: String = ""
    /**
     * "1" turns on the per-question countdown in loadQuestionData, but only when duration is "0";
     * a whole-test duration takes priority.
     */
    var isTimeBase: String = ""
    var isAllowHint: String = "0"
    var noOfHint: String = "0"
    var usedHint: String ="0"
    /**
     * Hints left to spend, computed in getTestDetail as noOfHint minus usedHint. For example, 5
     * allowed and 2 used leaves 3. Opening an unused hint lowers it by one.
     */
    var availableHint: Int = 0
    /**
     * "5" means a finished test shown with results, and "2" means a resumed test whose first
     * question may use lastqueremaintime. The checks in this screen test only for these two
     * values; any other value runs as a live test.
     */
    var testStatusID: String = ""
    /**
     * Total question count from the server. It is shown after the question's srno in tvCounts and
     * in the submit popup title.
     */
    var totalQue: String = ""
    // GetTestDetail model class
    /**
     * mSecPoss and mQuePoss must index valid entries here when the yes button is pressed, or the
     * lookups in the submit dialog throw.
     */
    val getSectionList: MutableList<TestDetailModel.SectionList> = mutableListOf()
    // Image Upload Section List
    val getSectionListForImage: MutableList<ImageSectionList> = mutableListOf()
    /**
     * Images already stored on the server for this attempt, refilled by getUploadedImages(). Its
     * size is the number shown in tvImageCount after each load.
     */
    val getUploadedImages: MutableList<GetTestStudentImage.Datum> = emptyList<GetTestStudentImage.Datum>().toMutableList()

    lateinit var activity: Activity

    /**
     * Spinner labels for the upload card. Index 0 is "No Section Selected", so spinner position p
     * matches getSectionListForImage index p and getSectionList index p - 1.
     */
    val getSectionName: MutableList<String> = ArrayList()
    /**
     * Section ids kept in step with getSectionName, with "0" for the placeholder at index 0.
     */
    val getSectionId: MutableList<String> = ArrayList()

    /**
     * Runs the per-second tick scheduled in getTestDetail. It is cancelled when leaving through
     * back and in onDestroy; a cancelled java.util.Timer refuses new tasks.
     */
    internal var questionTimer = Timer()
    /**
     * Runs the 5-second usage report. onPause cancels it and onResume replaces it with a new
     * Timer, because a cancelled Timer cannot be scheduled again.
     */
    private var testTakenTime: Timer = Timer()
    /**
     * Queue of picked images still to upload, each paired with its section id. The upload chain
     * reads it from index fileArraySize downward, sending one image per round trip.
     */
    val finalSelectedImages: MutableList<ImageWithSectionId> = mutableListOf()
    /**
     * Uris from the latest photo pick. onActivityResult replaces the whole list each time a pick
     * returns.
     */
    private var photoPaths = ArrayList<Uri>()
    /**
     * Starts at -1, a value no real size can equal.
     * -1 means no image is waiting to be uploaded.
     */
    private var fileArraySize = -1
    /**
     * Path of the last image picked for upload; empty when none is attached.
     */
    private var base64Image = ""

    private val PERMISSION_STRING_WRITE =
        Manifest.permission.WRITE_EXTERNAL_STORAGE

    private val PERMISSION_STRING_READ =
        Manifest.permission.READ_EXTERNAL_STORAGE

    private val COM_CAMERA =
        Manifest.permission.CAMERA


    internal var itemSize = 0
    internal var displyTime: Int=0

    internal lateinit var countDownTimer: CountDownTimer

    internal var startTime = SystemClock.uptimeMillis()


    private val timerHandler = Handler()

    val customerListfound = TestDetailModel()
    val getSectionExInst = ArrayList<TestDetailModel.SectionExInstList>()

    internal var testid = 0
    lateinit var testQue: String
    internal var screenHeight = 0
    internal var screenWidth = 0

    var diagram: Bitmap? = null
    var imageUri: Uri? = null

    var returnedBitmap: Bitmap? = null

    var mOptionPoss = 0
    var submit = false
    var attemeptedQue=0
    var SlowInternet=0


    /**
     * Opens the image upload card and binds the section spinner. Choosing a spinner entry shows
     * that section's images in a three-column grid.
     */
    private val imageUpload_BtnClickListener = View.OnClickListener{
        findViewById<CardView>(R.id.cardImageUpload).visibility= View.VISIBLE
        // The cast holds only because getSectionName is created as an ArrayList.
        val adapter = CustomAdapter(applicationContext, getSectionName as ArrayList<String>?)
        findViewById<Spinner>(R.id.spinnerSelectSection).adapter = adapter
        findViewById<Spinner>(R.id.spinnerSelectSection).onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            // position is the spinner index. It lines up with getSectionListForImage because both
            // lists start with the "No Section Selected" entry added in getTestDetail.
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long,
            ) {
                Log.d("POS","${position + 1}")
                val gridLayoutManager = GridLayoutManager(applicationContext, 3)
                findViewById<RecyclerView>(R.id.rvSectionName)!!.layoutManager = gridLayoutManager

                val imageAdapter = object : ImageAdapter(getSectionListForImage.get(position).getImageList(), applicationContext) {
                    override fun onItemClick(position: Int) {
                        Log.d("GOT IT",position.toString())
                        if (getSectionListForImage.get(position).getImageList().get(position).getTag() == "new") {
                            getSectionListForImage.get(position).getImageList().removeAt(position)
                            findViewById<RecyclerView>(R.id.rvSectionName)!!.adapter!!.notifyDataSetChanged()
                        }
                    }
                }
                // Spacing of 5 dp, converted to pixels for this device, between the three grid
                // columns.
                val gridSpacingItemDecoration = GridSpacingItemDecoration(3, AppUtils.convertDpToPixel(5F, applicationContext).toInt(), true)
                // Added only once, so choosing a section again does not stack spacing onto the
                // same RecyclerView.
                if (findViewById<RecyclerView>(R.id.rvSectionName).itemDecorationCount < 1) {
                    findViewById<RecyclerView>(R.id.rvSectionName).addItemDecoration(gridSpacingItemDecoration)
                }
                // A new adapter is built for each selection, holding that section's image list.
                findViewById<RecyclerView>(R.id.rvSectionName).adapter = imageAdapter
                findViewById<RecyclerView>(R.id.rvSectionName).adapter!!.notifyDataSetChanged()
            }

        }

    }
    /**
     * Requests read-storage permission through Dexter, then opens the photo picker for up to 100
     * photos with request code 111. onActivityResult matches that code to take the result.
     */
    private val pickImage_BtnClickListener = View.OnClickListener {
        Dexter.withActivity(this)
                .withPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                        // Runs after the permission check finishes and starts the picker for this
                        // activity, so the result comes back through this activity's
                        // onActivityResult.
                        FilePickerBuilder.getInstance().setMaxCount(100).pickPhoto(this@OneByOneViewActivity, 111)
                    }

                    override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {

                    }
                })
                .withErrorListener { error -> TODO("Not yet implemented") }
                .check()
    }
    /**
     * Collects the images tagged "new" from every section into finalSelectedImages and starts the
     * upload chain. fileArraySize ends at count - 1, the last index; three new images give 2.
     */
    private val upload_BtnClickListener = View.OnClickListener {
        // Starts from an empty queue and -1, so a second press does not resend images queued by an
        // earlier, interrupted run.
        finalSelectedImages.clear()
        fileArraySize = -1
        // collect every newly picked image of all sections
        for (i in 0 until getSectionListForImage.size) {
            for (j in 0 until getSectionListForImage[i].getImageList().size) {

                if (getSectionListForImage[i].getImageList()[j].getTag() == "new") {
                    finalSelectedImages.add(ImageWithSectionId(getSectionListForImage[i].getImageList().get(j).getPath().toString(), getSectionListForImage[i].getSectionID()))
                    Log.d("FINAL IMG-->", getSectionListForImage[i].getImageList().get(j).getPath().toString())

                    fileArraySize++
                }

            }
        }
        // After reversing, sending from the highest index down keeps collection order. Collected
        // A, B, C become C, B, A, so index 2 is A, then 1 is B, then 0 is C.
        finalSelectedImages.reverse()
        // Only the first upload starts here. addImageToTest starts each next one after the
        // previous file is attached, so the requests run one at a time.
        if (fileArraySize >= 0) {
            uploadDocument(File(finalSelectedImages.get(fileArraySize).getPath().toString()), finalSelectedImages.get(fileArraySize).getSecId().toString())

            // Lowered right after starting, so it now names the next image to send; -1 means the
            // image just started is the last one.
            fileArraySize--

        }
    }
    /**
     * Full-screen dialog showing the current question's answer key as HTML. The lookups assume
     * mSecPoss and mQuePoss point at a loaded question.
     */
    private val showAnswerClickListener = View.OnClickListener {
        val dialog = Dialog(this, R.style.FullScreenDialogProfile)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_descriptive_anskey)
        dialog.findViewById<ImageView>(R.id.ivCloseDialog).setOnClickListener {
            dialog.dismiss()
        }
        val view = dialog.findViewById<WebView>(R.id.wvAns)
        // The base URL lets relative links and images inside the answer HTML resolve against
        // QUE_CONTAIN_URL.
        view.loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, getSectionList.get(mSecPoss).secQueList!!.get(mQuePoss).answer.toString(), "text/html", "UTF-8", null)
        dialog.show()
    }

    /**
     * Sets up the screen. It reads the intent and starts loading the test, switches to result mode
     * for status "5", and then registers the click handlers and the text watcher that save
     * answers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_one_by_one_view)

        // Created before any request, since the answer, submit, timing and upload requests read
        // userid from it.
        mSessionManager=SessionManager(this)
        // Kept so timer and Retrofit callbacks have an Activity reference for runOnUiThread and
        // for building intents.
        activity = this

        findViewById<ImageView>(R.id.imgBack).setOnClickListener { onBackPressed()}
        val extras = intent.extras
        if (extras!=null){
            // A missing key gives null, and toString() or "" + turns it into the text "null", not "".
            // The last four keys are missing from some callers' intents.
            // Checks on these fields, such as isFrom != "history", must allow for that.
            findViewById<TextView>(R.id.txtSubjectName).text=extras.getString("testName").toString()
            testId=extras.getString("testId").toString()
            testStudentID=extras.getString("testStudentID").toString()
            testStatusID=extras.getString("testStatusID").toString()
            courseId = extras.getString("courseId").toString()
            subjectId = extras.getString("subjectId").toString()
            isFrom = "" + extras.getString("isFrom")
            bandId = "" + extras.getString("bandId")
            courseName = "" + extras.getString("courseName")
            selectedBelt = "" + extras.getString("selectedBelt")

            // Asynchronous. getSectionList stays empty until the response arrives and
            // loadQuestionData(0, 0) runs, so the question handlers have nothing to act on before
            // then.
            getTestDetail(testId,testStudentID)
        }
        // Result mode hides submitting and flagging and shows the mark and result panels. It is
        // checked after the extras are read, because testStatusID comes from them.
        if (testStatusID=="5"){

            findViewById<TextView>(R.id.imgSubmit).visibility=View.GONE
            findViewById<ImageView>(R.id.ivFlag).visibility=View.GONE
            findViewById<TextView>(R.id.tvMark).visibility=View.VISIBLE
            findViewById<LinearLayout>(R.id.llResult).visibility=View.VISIBLE
            findViewById<LinearLayout>(R.id.llTestTaking).visibility=View.GONE
        }

        findViewById<RecyclerView>(R.id.nav_recyclerView).layoutManager=LinearLayoutManager(Activity(),RecyclerView.VERTICAL,false)
        findViewById<ImageView>(R.id.imgDrawer).setOnClickListener{
            findViewById<DrawerLayout>(R.id.drawerSecQue).
            openDrawer(Gravity.END)
        }
        findViewById<TextView>(R.id.btnNextQue).setOnClickListener {
            val ms=if (mSecPoss<getSectionList.size-1){
                mSecPoss+1
            }
            else{
                mSecPoss
            }

            setSectionData(getSectionList[ms],ms)

        }
        findViewById<TextView>(R.id.btnPreviousQue).setOnClickListener {
            val ms=if (mSecPoss>0){
                mSecPoss-1
            }
            else{
                mSecPoss
            }
            setSectionData(getSectionList[ms],ms)
        }
        findViewById<TextView>(R.id.imgSubmit).setOnClickListener {
            val sectionIndexes: IntRange = (0 until getSectionList.size)
            var correctAns = 0
            var tempStr=""
            var attemptedCounts= arrayListOf<String>()
            var finishedCount = 0
            var isBlankAnsAvail=false
            for (mi in sectionIndexes) {
                if (getSectionList[mi].attemptedQuestion!="null"){
                    finishedCount += getSectionList[mi].attemptedQuestion!!.toInt()
                    correctAns += getSectionList[mi].correctAnswerCount!!.toInt()
                    attemptedCounts.add(getSectionList[mi].attemptedQuestion.toString())
                    tempStr+="\n ${getSectionList[mi].sectionName} : ${getSectionList[mi].attemptedQuestion}"
                    val unAttemptedQCount=getSectionList[mi].totalQuestion!!.toInt()-getSectionList[mi].attemptedQuestion!!.toInt()
                    if (unAttemptedQCount>0){
                        tempStr+=" (${unAttemptedQCount} left)"
                    }
                    if (!isBlankAnsAvail && unAttemptedQCount>0){
                        isBlankAnsAvail =  true
                    }

                }else{
                    tempStr+="\n ${getSectionList[mi].sectionName} : ${getSectionList[mi].attemptedQuestion}"
                }
            }
            val message = if (isBlankAnsAvail) "Are you sure you want to finish this test? Some unanswered questions remain.\n$tempStr" else "Are you sure you want to finish this test?\n$tempStr"
            val evaluationPopUp = PopUpStandardDynamic()
            evaluationPopUp.alertMsg(
                "Finished ${finishedCount} questions out of ${totalQue}",
                message,
                "Submit",
                "Go Back",
                "orange",
                "Questions",
                this,
                object : ReplaceWithCallback{
                    override fun onReplaceSubjectCallBackYes(value: String) {
                        testSubmit(false)
                    }
                })
        }
        findViewById<TextView>(R.id.imgSubmitForLastQue).setOnClickListener {
            val sectionIndexes: IntRange = (0 until getSectionList.size)
            var correctAns = 0
            var tempStr=""
            var attemptedCounts= arrayListOf<String>()
            var finishedCount = 0
            var isBlankAnsAvail=false
            for (mi in sectionIndexes) {
                if (getSectionList[mi].attemptedQuestion!="null"){
                    finishedCount += getSectionList[mi].attemptedQuestion!!.toInt()
                    correctAns += getSectionList[mi].correctAnswerCount!!.toInt()
                    attemptedCounts.add(getSectionList[mi].attemptedQuestion.toString())
                    tempStr+="\n ${getSectionList[mi].sectionName} : ${getSectionList[mi].attemptedQuestion}"
                    val unAttemptedQCount=getSectionList[mi].totalQuestion!!.toInt()-getSectionList[mi].attemptedQuestion!!.toInt()
                    if (unAttemptedQCount>0){
                        tempStr+=" (${unAttemptedQCount} left)"
                    }
                    if (!isBlankAnsAvail && unAttemptedQCount>0){
                        isBlankAnsAvail =  true
                    }

                }else{
                    tempStr+="\n ${getSectionList[mi].sectionName} : ${getSectionList[mi].attemptedQuestion}"
                }
            }
            val message = if (isBlankAnsAvail) "Are you sure you want to finish this test? Some unanswered questions remain.\n$tempStr" else "Are you sure you want to finish this test?\n$tempStr"
            val evaluationPopUp = PopUpStandardDynamic()
            evaluationPopUp.alertMsg(
                "Finished ${finishedCount} questions out of ${totalQue}",
                message,
                "Submit",
                "Go Back",
                "orange",
                "Questions",
                this,
                object : ReplaceWithCallback{
                    override fun onReplaceSubjectCallBackYes(value: String) {
                        testSubmit(false)
                    }
                })
        }
        // Saves free-text answers for question types 2, 5 and 8. Each change of the text sends a
        // request through insertAnswer. setText calls from loadQuestionData and the clear handlers
        // also pass through here, using mSecPoss and mQuePoss as they stand at that moment.
        findViewById<EditText>(R.id.edtAnswer).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                Log.e("beforeTextChanged->",s.toString())
            }
            // count is the number of characters that replaced the old text in this change. It is
            // above 0 for typing or pasting and 0 for a pure deletion.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Log.e("onTextChanged->",s.toString())
                // Keeps the section's attempted count in step with whether the current question holds an answer
                if (count>0){
                    // An empty, "null" or null stored answer means this text is the question's
                    // first answer, the only case that can raise the attempted count.
                    if (getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer=="" ||
                        getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer=="null" ||
                        getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer==null) {
                        // Sections where totalQuestion equals outOfQuestion must answer every
                        // question, so no limit is enforced and the count is not touched.
                        if (getSectionList[mSecPoss].totalQuestion!=getSectionList[mSecPoss].outOfQuestion){
                            // Attempt limit. If 5 of 8 questions must be answered and 5 are
                            // already attempted, a sixth new answer is refused: the box is emptied
                            // and the method returns before anything is stored.
                            if ((getSectionList[mSecPoss].totalQuestion?.toInt()?:0)<=(getSectionList[mSecPoss].attemptedQuestion?.toInt()?:0)){
                                Toast.makeText(
                                    this@OneByOneViewActivity,
                                    "Please attempt only ${getSectionList[mSecPoss].totalQuestion} questions out of ${getSectionList[mSecPoss].outOfQuestion}",
                                    Toast.LENGTH_LONG
                                ).show()
                                // Emptying the box re-enters this watcher with count 0. The stored
                                // answer is still empty there, so no count is lowered, and an
                                // empty answer is sent.
                                findViewById<EditText>(R.id.edtAnswer).setText("")
                                return
                            }
                                // Counts the question as attempted on its first non-empty text. A
                                // null count starts at 1.
                                getSectionList[mSecPoss].attemptedQuestion="${getSectionList[mSecPoss].attemptedQuestion?.toInt()?.plus(1) ?: 1}"
                        }
                    }

                    getSectionList[mSecPoss].secQueList?.get(mQuePoss)?.givenanswer=s.toString()
                    insertAnswer(
                        getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
                        s.toString(),
                        getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
                        getSectionList[mSecPoss].secQueList!![mQuePoss].mark.toString(),
                        getSectionList[mSecPoss].secQueList!![mQuePoss].testQueID.toString()
                    )
                }
                else if (count==0){
                    // The count drops only when a non-empty answer was stored. The stored answer
                    // is then set to empty, so a second deletion in a row cannot lower it again.
                    if (getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer!="" &&
                        getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer!="null" &&
                        getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer!=null) {
                        if (getSectionList[mSecPoss].totalQuestion!=getSectionList[mSecPoss].outOfQuestion){
                            getSectionList[mSecPoss].attemptedQuestion = "${ (getSectionList[mSecPoss].attemptedQuestion?.toInt()?:0)-1}"
                        }
                    }

                    // The question's answer is stored as empty and sent as "" to the server.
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
            override fun afterTextChanged(s: Editable) {
                Log.e("afterTextChanged->",s.toString())

            }
        })

        findViewById<RadioButton>(R.id.radioTrue).setOnClickListener {
            getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer = "True"

            insertAnswer(
                getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
                "True",
                getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
                getSectionList[mSecPoss].secQueList!![mQuePoss].mark.toString(),
                getSectionList[mSecPoss].secQueList!![mQuePoss].testQueID.toString()
            )
        }
        findViewById<RadioButton>(R.id.radioFalse).setOnClickListener {
            getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer = "False"

            insertAnswer(
                getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
                "False",
                getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
                getSectionList[mSecPoss].secQueList!![mQuePoss].mark.toString(),
                getSectionList[mSecPoss].secQueList!![mQuePoss].testQueID.toString()
            )
        }
        findViewById<ImageView>(R.id.ivFlag).setOnClickListener {
            if (getSectionList[mSecPoss].secQueList != null && getSectionList[mSecPoss].secQueList!!.size>0) {
                getSectionList[mSecPoss].secQueList!![mQuePoss].getIsflag = if (getSectionList[mSecPoss].secQueList!![mQuePoss].getIsflag == "0") "1" else "0"
                if (getSectionList[mSecPoss].secQueList!![mQuePoss].getIsflag == "1") {
                    findViewById<ImageView>(R.id.ivFlag).setImageResource(R.drawable.icon_flag_5)
                    findViewById<ImageView>(R.id.ivFlagTop).setImageResource(R.drawable.icon_flag_5)
                    getSectionList[mSecPoss].secQueList!![mQuePoss].getIsflag="1"
                }
                else {
                    findViewById<ImageView>(R.id.ivFlag).setImageResource(R.drawable.icon_flag_4)
                    findViewById<ImageView>(R.id.ivFlagTop).setImageResource(R.drawable.icon_flag_4)
                    getSectionList[mSecPoss].secQueList!![mQuePoss].getIsflag="0"
                }
                insertAnswer(
                    getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].mark.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].testQueID.toString()
                )
                ShowAdapter()
            }
        }

        findViewById<ImageView>(R.id.ivClearAns).setOnClickListener {
            if (getSectionList[mSecPoss].secQueList != null && getSectionList[mSecPoss].secQueList!!.size>0) {
                getSectionList[mSecPoss].secQueList?.get(mQuePoss)?.givenanswer=""
                insertAnswer(
                    getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
                    "",
                    getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].mark.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].testQueID.toString()
                )
                findViewById<EditText>(R.id.edtAnswer).setText("")
                findViewById<RadioGroup>(R.id.radioGroup).clearCheck()

                ShowAdapter()
            }
        }

        findViewById<TextView>(R.id.tvHint).setOnClickListener {
            if (isFrom!="history"){
                val evaluationPopUp = PopUpStandardDynamic()
                val apiParamHint = ApiHintModel(mSessionManager?.getStudentID().toString(),getSectionList[mSecPoss].attemptedQuestion.toString(),getSectionList[mSecPoss].correctAnswerCount.toString(),
                    courseId,subjectId,"",testId.toString(),bandId.toString(),courseName.toString(),selectedBelt.toString())
                evaluationPopUp.setForInfinityHint(
                    "Hint",
                    "Score 1 point per correct answer.\n" +
                            "Cost to use hint for 5 question is 3points and for 10 question is 5points can be used after 3 attempts",
                    "Use Hint",
                    "Cancel,",
                    "#FF0000","blueDeep",
                    this, apiParamHint, object : InfinityHintCallback {
                        override fun onHintCallBack(
                            result: Boolean,
                            apiResp: ApiRespModel
                        ) {
                            if (result) {
                                if (apiResp.isSuccess!!) {
                                    val evaluationPopUp = PopUpStandardDynamic()
                                    evaluationPopUp.alertMsgWithoutNoButton(
                                        apiResp.mPoint.toString(),
                                        getSectionList[mSecPoss].secQueList!![mQuePoss].questionNo + ". " + apiResp.hintSuggestion.toString(),
                                        "OK",
                                        "Cancel",
                                        "blue",
                                        "Hint",
                                        this@OneByOneViewActivity,
                                        object : ReplaceWithCallback {
                                            override fun onReplaceSubjectCallBackYes(value: String) {

                                            }
                                        })
                                }
                            }
                        }
                    })
            }

        }

        // Drops the pending attachment. base64Image goes back to empty, which makes the upload
        // button refuse to run, and the picker frame shows again in place of the preview.
        findViewById<ImageView>(R.id.ivCloseImageUpload).setOnClickListener {
            base64Image=""
            findViewById<FrameLayout>(R.id.ivImageUpload).visibility=View.VISIBLE
            findViewById<FrameLayout>(R.id.flShowUploadedImage).visibility=View.GONE
            findViewById<ImageView>(R.id.ivShowUploadImage).visibility=View.GONE
            findViewById<TextView>(R.id.ivSelectImage).text=""
        }

        // Both the frame and the text label open the same permission-then-picker flow.
        findViewById<FrameLayout>(R.id.ivImageUpload).setOnClickListener {//Image Upload
            pickImage_BtnClickListener.onClick(it)
        }
        findViewById<TextView>(R.id.ivSelectImage).setOnClickListener {
            pickImage_BtnClickListener.onClick(it)
        }

        // Guards on base64Image, which onActivityResult sets to the last picked path. The upload
        // itself then sends every "new" image in every section, not only that one.
        findViewById<TextView>(R.id.ivUpload).setOnClickListener {//Image Upload
            if (base64Image.isEmpty()){
                Toast.makeText(this, "Please attach image first", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            upload_BtnClickListener.onClick(it)
        }

        // Switches between the answer key text and its placeholder. When txtAnsKey holds text it
        // is shown and txtShowAnsKey hidden; otherwise the placeholder shows. The lazy value is
        // computed once, on its first read just below.
        findViewById<ImageView>(R.id.ivDesAnsKey).setOnClickListener {
            val isAnsKeyShow=if (findViewById<TextView>(R.id.txtAnsKey).text.toString().isEmpty()) View.GONE else View.VISIBLE
            val txtShowAnsKey by lazy { if (isAnsKeyShow==View.GONE) View.VISIBLE else View.GONE  }
            findViewById<TextView>(R.id.txtShowAnsKey).visibility=txtShowAnsKey
            findViewById<TextView>(R.id.txtAnsKey).visibility=isAnsKeyShow
        }



        // Handlers for flagging and unflagging a question, clearing an answer, showing hints and
        // counting the already uploaded images.
        findViewById<ImageView>(R.id.ivFlag).setOnClickListener { view: View? ->
            if (getSectionList[mSecPoss].secQueList!![mQuePoss].review == "0") {
                // Any review value other than "0", including null, counts as flagged, so a press
                // turns it to "0". Only "0" becomes "1".
                getSectionList[mSecPoss].secQueList!![mQuePoss].review = "1"
                // The server is told the new state right away, and the flag icon changes with the
                // toast.
                setReview(
                    getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(), "1"
                )
                findViewById<ImageView>(R.id.ivFlag).setImageResource(R.drawable.blue_flag)
                Toast.makeText(this, "Question Flagged", Toast.LENGTH_SHORT).show()
            } else {
                getSectionList[mSecPoss].secQueList!![mQuePoss].review = "0"
                setReview(
                    getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(), "0"
                )
                findViewById<ImageView>(R.id.ivFlag).setImageResource(R.drawable.black_flag)
                Toast.makeText(this, "Question Unflagged", Toast.LENGTH_SHORT).show()
            }
        }
        // Ignored in result mode. Clears the answer of any question type, sends an empty answer
        // and redraws the question.
        findViewById<TextView>(R.id.tvClear).setOnClickListener { view: View? ->
            if (testStatusID != "5") {
                if (getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer != ""
                    && getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer != "null"
                    && getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer != null
                ) {
                    // The attempted count drops by one only if an answer was stored and the
                    // section limits attempts. For example, "3" becomes "2".
                    if (getSectionList[mSecPoss].totalQuestion != getSectionList[mSecPoss].outOfQuestion) {
                        val count = getSectionList[mSecPoss].attemptedQuestion?.toInt() ?: 0
                        getSectionList[mSecPoss].attemptedQuestion = (count - 1).toString()
                    }
                }
                getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer = ""
                // Every option of a choice question is reset to "0", so the redrawn option list
                // shows nothing ticked.
                for (i in getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist!!.indices) {
                    if (getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(i)?.isSelected == "1") getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(i)?.isSelected =
                        "0"
                }
                insertAnswer(
                    getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
                    "",
                    getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].mark.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].testQueID.toString()
                )
                // isFromClear keeps the running countdown and the counted seconds t, so clearing
                // does not grant extra time or lose the time already spent.
                loadQuestionData(mSecPoss, mQuePoss, true)
            }
        }

        // Shows the hint card for the current question. A hint already used is shown again at no
        // cost. An unused one spends one of availableHint, sets hintused to "1" and reports it
        // through insertHintUsed.
        findViewById<TextView>(R.id.tvHint).setOnClickListener { view: View? ->
            findViewById<TextView>(R.id.tvHintTitle).text = "Hint"
            findViewById<ImageView>(R.id.imgBulb).setImageResource(R.drawable.ic_hint)

            // The close button is bound here each time, because
            // onSectionAdapterCallbackMethodCallback binds it to onCloseHintClick for the section
            // info card.
            findViewById<ImageView>(R.id.ivCloseHint).setOnClickListener { v: View? ->
                findViewById<CardView>(R.id.cardHint).visibility = View.GONE
            }
            // True when at least one of hint and hintmore has text. A question with neither gets
            // "No Hint Available".
            if (!(getSectionList[mSecPoss].secQueList!![mQuePoss].hint.isNullOrEmpty() && getSectionList[mSecPoss].secQueList!![mQuePoss].hintmore.isNullOrEmpty())) {
                if (getSectionList[mSecPoss].secQueList!![mQuePoss].hintused == "1") {
                    findViewById<CardView>(R.id.cardHint).visibility = View.VISIBLE
                    val animation = AnimationUtils.loadAnimation(
                        this@OneByOneViewActivity, R.anim.top_to_bottom
                    )
                    findViewById<CardView>(R.id.cardHint).startAnimation(animation)

                    // When one of the two parts is empty, they are joined without a <br>, so no
                    // break appears before or after the missing part.
                    if (getSectionList[mSecPoss].secQueList!![mQuePoss].hint.isNullOrEmpty() || getSectionList[mSecPoss].secQueList!![mQuePoss].hintmore.isNullOrEmpty()) {
                        findViewById<WebView>(R.id.webHint).loadDataWithBaseURL(
                            AppUtils.QUE_CONTAIN_URL,
                            (getSectionList[mSecPoss].secQueList!![mQuePoss].hint
                                .toString() + getSectionList[mSecPoss].secQueList!![mQuePoss].hintmore),
                            "text/html",
                            "UTF-8",
                            null
                        )
                    } else {
                        findViewById<WebView>(R.id.webHint).loadDataWithBaseURL(
                            AppUtils.QUE_CONTAIN_URL,
                            (getSectionList[mSecPoss].secQueList!![mQuePoss].hint
                                .toString() + "<br>" + getSectionList[mSecPoss].secQueList!![mQuePoss].hintmore),
                            "text/html",
                            "UTF-8",
                            null
                        )
                    }
                } else if (getSectionList[mSecPoss].secQueList!![mQuePoss].hintused == "0") {
                    // A hint is spent only while at least one is left; at 0 the user sees "Hint
                    // Over" and hintused stays "0".
                    if (availableHint != 0) {
                        val tempDrawable: Drawable? = ContextCompat.getDrawable(
                            this@OneByOneViewActivity, R.drawable.ic_hint_blue
                        )
                        // setCompoundDrawables draws with the drawable's current bounds, unlike
                        // the WithIntrinsicBounds variant, so bounds must be set first; 28 is in
                        // pixels.
                        tempDrawable!!.setBounds(0, 0, 28, 28)
                        findViewById<TextView>(R.id.tvHint).setCompoundDrawables(
                            tempDrawable, null, null, null
                        )
                        findViewById<TextView>(R.id.tvHint).setTextColor(
                            ContextCompat.getColor(
                                this@OneByOneViewActivity, R.color.appBlue
                            )
                        )
                        // Lowered before the request, so the label updates at once: "Hint 3"
                        // becomes "Hint 2" on this press.
                        availableHint--
                        getSectionList[mSecPoss].secQueList!![mQuePoss].hintused = "1"
                        findViewById<TextView>(R.id.tvHint).text = "Hint $availableHint"
                        insertHintUsed(getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString())

                        findViewById<CardView>(R.id.cardHint).visibility = View.VISIBLE
                        val animation =
                            AnimationUtils.loadAnimation(this@OneByOneViewActivity, R.anim.top_to_bottom)
                        findViewById<CardView>(R.id.cardHint).startAnimation(animation)
                        findViewById<WebView>(R.id.webHint).loadDataWithBaseURL(
                            AppUtils.QUE_CONTAIN_URL,
                            (getSectionList[mSecPoss].secQueList!![mQuePoss].hint
                                .toString() + "<br>" + getSectionList[mSecPoss].secQueList!![mQuePoss].hintmore),
                            "text/html",
                            "UTF-8",
                            null
                        )
                    } else Toast.makeText(this@OneByOneViewActivity, "Hint Over", Toast.LENGTH_SHORT)
                        .show()
                }
            } else {
                Toast.makeText(this@OneByOneViewActivity, "No Hint Available", Toast.LENGTH_SHORT)
                    .show()
            }
        }

        // Closes the upload card and shows how many images stored on the server (tagged "old") the
        // sections hold. Picked but unsent "new" images are not counted.
        findViewById<TextView>(R.id.tvSubmit1).setOnClickListener { view: View? ->
            findViewById<CardView>(R.id.cardImageUpload).visibility = View.GONE
            val resultList = ArrayList<ImageWithSectionId>()
            resultList.clear()
            for (i in getSectionListForImage.indices) {
                for (j in getSectionListForImage[i].imageList.indices) {
                    if (getSectionListForImage[i].imageList[j].tag == "old") resultList.add(
                        ImageWithSectionId(
                            getSectionListForImage[i].imageList[j].path.toString(),
                            getSectionListForImage[i].sectionID
                        )
                    )
                }
            }
            findViewById<TextView>(R.id.tvImageCount).text = resultList.size.toString()
        }

        // Question-by-question moves, True/False answers and the submit dialog with the service's
        // answered and unanswered counts.
        findViewById<TextView>(R.id.btnNextQue).setOnClickListener(this::NextClick)
        findViewById<TextView>(R.id.btnPreviousQue).setOnClickListener(this::PreviousClick)
        findViewById<RadioButton>(R.id.radioTrue).setOnClickListener(this::TrueClick)
        findViewById<RadioButton>(R.id.radioFalse).setOnClickListener(this::FalseClick)
        findViewById<TextView>(R.id.imgSubmit).setOnClickListener(this::StatisticsClick)
        findViewById<TextView>(R.id.imgSubmitForLastQue).setOnClickListener(this::LastQueStatisticsClick)
    }

    /**
     * Pausing stops the 5-second usage report, so time in the background is not reported.
     */
    override fun onPause() {
        super.onPause()
        isPause = true
        testTakenTime.cancel()
    }

    override fun onResume() {
        super.onResume()
        isPause = false
        // A new Timer is needed because the one cancelled in onPause rejects further scheduling.
        testTakenTime = Timer()
        // onResume also runs on first start, so the report begins when the screen first shows,
        // with its first report sent right away.
        insertUserTimeUsed()
    }

    /**
     * Stops every timer this screen may have started, so no tick fires after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Cancel any pending timers
        try {
            questionTimer.cancel()
        } catch (_: Exception) {}
        try {
            timerDuration.cancel()
        } catch (_: Exception) {}
        try {
            timer.cancel()
        } catch (_: Exception) {}
    }

    /**
     * Navigates to the next question, advancing to the next section when the
     * current one is exhausted.
     */
    private fun NextClick(view: View) {
        hideKeyboard(this)
        if (mSecPoss <= getSectionList.size) {
            // mQuePoss is raised first, so in both branches below the question being left sits at
            // mQuePoss - 1.
            mQuePoss++

            if (mQuePoss <= getSectionList[mSecPoss].secQueList!!.size - 1) {
                // Still inside the section: the left question is unselected, its total time stored
                // and this visit's seconds reported, and then the new one is selected and shown.
                getSectionList[mSecPoss].secQueList!![mQuePoss - 1].selected =
                    false
                getSectionList[mSecPoss].secQueList!![mQuePoss - 1].takentime =
                    (displayTime + t).toString()
                insertQueTakenTime(
                    getSectionList[mSecPoss].secQueList!![mQuePoss - 1].queid.toString(),
                    t.toString()
                )
                getSectionList[mSecPoss].secQueList!![mQuePoss].selected = true
                loadQuestionData(mSecPoss, mQuePoss)
            } else {
                // Past the section's end, the move goes to the next section's first question. On
                // the test's last question loadQuestionData hides the next button, so this path is
                // not reached from there.
                mSecPoss++
                if (mSecPoss <= getSectionList.size - 1) {
                    getSectionList[mSecPoss - 1].secQueList!![mQuePoss - 1].selected =
                        false
                    getSectionList[mSecPoss - 1].secQueList!![mQuePoss - 1].takentime =
                        (displayTime+t).toString()
                    insertQueTakenTime(
                        getSectionList[mSecPoss - 1].secQueList!![mQuePoss - 1].queid.toString(),
                        t.toString()
                    )
                    // The left question was still addressed as mQuePoss - 1 in the old section
                    // above, so the index is reset only after that bookkeeping.
                    mQuePoss = 0
                    getSectionList[mSecPoss].secQueList!![mQuePoss].selected = true
                    loadQuestionData(mSecPoss, mQuePoss)
                }
            }
        }
    }

    /**
     * Navigates to the previous question, stepping back to the last question
     * of the previous section when the current one is at its start.
     */
    private fun PreviousClick(view: View) {
        hideKeyboard(this)
        if (mSecPoss == 0 || mSecPoss > 0) {
            if (mQuePoss == 0 || mQuePoss > 0) {
                // -1 means the first question of the section was left, so the move goes to the
                // last question of the previous section. loadQuestionData hides the previous
                // button on the test's first question, which keeps mSecPoss from going below 0.
                mQuePoss--
                if (mQuePoss == -1) {
                    getSectionList[mSecPoss].secQueList!![mQuePoss + 1].selected = false
                    getSectionList[mSecPoss].secQueList!![mQuePoss + 1].takentime = (displayTime+t).toString()
                    insertQueTakenTime(
                        getSectionList[mSecPoss].secQueList!![mQuePoss + 1].queid.toString(), t.toString()
                    )
                    mSecPoss--
                    mQuePoss = getSectionList[mSecPoss].secQueList!!.size - 1
                    getSectionList[mSecPoss].secQueList!![mQuePoss].selected = true
                    loadQuestionData(mSecPoss, mQuePoss)
                } else {
                    // Same bookkeeping as a step within the section: the question at mQuePoss + 1
                    // is the one being left.
                    getSectionList[mSecPoss].secQueList!![mQuePoss + 1].selected = false
                    getSectionList[mSecPoss].secQueList!![mQuePoss + 1].takentime = (displayTime+t).toString()
                    insertQueTakenTime(
                        getSectionList[mSecPoss].secQueList!![mQuePoss + 1].queid.toString(), t.toString()
                    )
                    getSectionList[mSecPoss].secQueList!![mQuePoss].selected = true
                    loadQuestionData(mSecPoss, mQuePoss)
                }
            }
        }
    }


    /**
     * Both submit buttons go through testQueStatistics, so the confirm dialog shows the server's
     * answered and unanswered counts before anything is submitted.
     */
    private fun StatisticsClick(view: View) {
        testQueStatistics()

    }

    private fun LastQueStatisticsClick(view: View) {
        testQueStatistics()

    }

    /**
     * Stores the "true" answer for the current question, enforcing the
     * per-section attempt limit.
     */
    private fun TrueClick(view: View) {
        // Only a question with no stored answer can raise the section's count; switching from
        // False to True leaves the count as it is.
        val answered = (getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer != "" && getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer != "null" && getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer != null)
        if (!answered) {
            if (getSectionList[mSecPoss].totalQuestion != getSectionList[mSecPoss].outOfQuestion) {
                // At the section's limit, for example totalQuestion 5 with attemptedQuestion 5,
                // the tap is undone and nothing is stored or sent.
                if ((getSectionList[mSecPoss].totalQuestion?.toInt() ?: 0) <=
                    (getSectionList[mSecPoss].attemptedQuestion?.toInt() ?: 0)) {

                    Toast.makeText(this,"Please attempt only "+getSectionList[mSecPoss].totalQuestion+" questions out of "+getSectionList[mSecPoss].outOfQuestion,Toast.LENGTH_LONG).show()
                    findViewById<RadioButton>(R.id.radioTrue).isChecked = false
                    return
                }
               
                getSectionList[mSecPoss].attemptedQuestion=((getSectionList[mSecPoss].attemptedQuestion?.toInt()?:0)+1).toString()
                
            }
        }
        // Unchecks the opposite choice, so only one of the pair stays checked.
        findViewById<RadioButton>(R.id.radioFalse).isChecked = false
        // True is stored and sent as "1", the value loadQuestionData maps back to radioTrue and
        // compares with the answer key.
        getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer = "1"
        insertAnswer(
            getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
            "1",
            getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
            getSectionList[mSecPoss].secQueList!![mQuePoss].mark.toString(),
            getSectionList[mSecPoss].secQueList!![mQuePoss].testQueID.toString()
        )
    }

    /**
     * Stores the "false" answer for the current question, enforcing the
     * per-section attempt limit.
     */
    private fun FalseClick(view: View) {
        val answered = (getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer != "" && getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer != "null" && getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer != null)
        if (!answered) {
            if (getSectionList[mSecPoss].totalQuestion != getSectionList[mSecPoss].outOfQuestion) {
                if ((getSectionList[mSecPoss].totalQuestion?.toInt() ?: 0) <=
                    (getSectionList[mSecPoss].attemptedQuestion?.toInt() ?: 0)) {

                    Toast.makeText(this,"Please attempt only "+getSectionList[mSecPoss].totalQuestion+" questions out of "+getSectionList[mSecPoss].outOfQuestion,Toast.LENGTH_LONG).show()
                    findViewById<RadioButton>(R.id.radioFalse).isChecked = false
                    return
                }
               
                getSectionList[mSecPoss].attemptedQuestion=((getSectionList[mSecPoss].attemptedQuestion?.toInt()?:0)+1).toString()
            }
        }
        findViewById<RadioButton>(R.id.radioTrue).isChecked = false
        // False is stored and sent as "0", the value loadQuestionData maps back to radioFalse.
        getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer = "0"
        insertAnswer(
            getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
            "0",
            getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
            getSectionList[mSecPoss].secQueList!![mQuePoss].mark.toString(),
            getSectionList[mSecPoss].secQueList!![mQuePoss].testQueID.toString()
        )
    }

    /**
     * Takes the photo picker result for request 111. Each picked Uri is turned into a file path
     * and added as a "new" image to the section whose id equals selectedSectionId. The last path
     * added becomes base64Image, which lets the upload button run.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        if (requestCode == 111 && resultCode == Activity.RESULT_OK && data != null) {
            // The !! throws if the picker returns no SELECTED_PHOTOS list.
            val selectedPhotos = data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")!!
            photoPaths = ArrayList<Uri>()
            photoPaths.addAll(selectedPhotos)
            // add each picked photo to the image list of the selected section
            for (j in 0 until photoPaths.size) {
                val realPath: String = FilePath.getPath(activity, photoPaths[j])
                // Only the last path segment is kept as the image's display name.
                val fileArray = realPath.split("/")
                val path: String = FilePath.getPath(activity, photoPaths[j])
                for (i in 0 until getSectionListForImage.size) {
                    if (selectedSectionId == getSectionListForImage[i].getSectionID()) {

                        getSectionListForImage[i].getImageList().add(ImageSectionList.ImageList(path, fileArray[fileArray.size - 1], "new","0"))
                        base64Image = path

                        findViewById<RecyclerView>(R.id.rvSectionName).adapter?.notifyDataSetChanged()
                        // Stops at the first section with a matching id, so each photo is added to
                        // one section.
                        break
                    }
                }

            }
        }

    }

    /**
     * A tap on a section row in the drawer shows that section's instructions in the hint card,
     * titled with the section name. The close button is rebound to onCloseHintClick, replacing the
     * listener the hint button sets.
     */
    override fun onSectionAdapterCallbackMethodCallback(secPos: Int) {
        findViewById<DrawerLayout>(R.id.drawerSecQue).closeDrawers()
        findViewById<CardView>(R.id.cardHint).visibility = View.VISIBLE
        val bottomUp = AnimationUtils.loadAnimation(this, R.anim.top_to_bottom)
        findViewById<CardView>(R.id.cardHint).startAnimation(bottomUp)
        findViewById<TextView>(R.id.tvHintTitle).text = "Info : ${getSectionList.get(secPos).name}"
        findViewById<ImageView>(R.id.imgBulb).setImageResource(R.drawable.ic_info)
        findViewById<ImageView>(R.id.ivCloseHint).setOnClickListener(this::onCloseHintClick)
        findViewById<WebView>(R.id.webHint).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, getSectionList.get(secPos).getInstruction().toString(), "text/html", "UTF-8", null)
    }

    private fun onCloseHintClick(view: View?) {
        findViewById<CardView>(R.id.cardHint).visibility = View.GONE
    }

    /**
     * Jump from the drawer. The question being left has its time stored and reported first, while
     * mSecPoss and mQuePoss still point at it; only then are the new indices set and the question
     * loaded.
     */
    override fun onQueAdapterCallbackMethodCallback(secPos: Int, quePos: Int) {
        findViewById<DrawerLayout>(R.id.drawerSecQue).closeDrawers()
        getSectionList.get(mSecPoss).secQueList!!.get(mQuePoss).setSelected(false)
        getSectionList.get(mSecPoss).secQueList!!.get(mQuePoss).setTakentime((displayTime+t).toString())
        insertQueTakenTime(getSectionList.get(mSecPoss).secQueList!!.get(mQuePoss).queid.toString(),t.toString())
        mSecPoss = secPos
        mQuePoss = quePos
        getSectionList.get(secPos).secQueList!!.get(mQuePoss).setSelected(true)

        loadQuestionData(secPos, quePos)

    }

    /**
     * Opens the first question of the section at secPos, saving the time of the question being
     * left as a drawer pick does.
     */
    private fun setSectionData(section: TestDetailModel.SectionList, secPos: Int) {
        onQueAdapterCallbackMethodCallback(secPos, 0)
    }

    /**
     * Redraws the navigation list so a changed flag or answer shows there at once.
     */
    private fun ShowAdapter() {
        findViewById<RecyclerView>(R.id.nav_recyclerView).adapter?.notifyDataSetChanged()
    }

    /**
     * Called by WorkMcqAdapter after a single-choice tap. The limit check runs before anything is
     * saved; when it refuses, every option is set back to "0" in the model and the list is
     * redrawn, undoing the tap.
     */
    override fun onWorkRadioAdapterCallbackMethodCallback(currPos: Int) {
        // A question without an answer yet counts towards the section's attempt limit
        if (getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer == ""
            || getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer == "null"
            || getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer == null
        ) {
            if (getSectionList[mSecPoss].totalQuestion != getSectionList[mSecPoss].outOfQuestion) {
                // A null count or limit is read as "0"; parseInt throws on text that is not a
                // whole number.
                if (Integer.parseInt(getSectionList[mSecPoss].totalQuestion ?: "0") <= Integer.parseInt(getSectionList[mSecPoss].attemptedQuestion ?: "0")) {
                    Toast.makeText(this@OneByOneViewActivity, "Please attempt only "+getSectionList[mSecPoss].totalQuestion+" questions out of "+getSectionList[mSecPoss].outOfQuestion, Toast.LENGTH_LONG).show()
                    for (x in 0 until (getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist!!.size)) {
                        getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(x)?.setSelected("0")
                    }
                    findViewById<RecyclerView>(R.id.rvQueOption).adapter?.notifyDataSetChanged()
                    return
                } else {
                    // A first answer raises the count by one, for example "2" becomes "3".
                    val attemptNo: Int = Integer.parseInt(getSectionList[mSecPoss].attemptedQuestion ?: "0") + 1
                    getSectionList[mSecPoss].attemptedQuestion = attemptNo.toString()
                }
            }
        }
        // Saves the option whose isSelected is "1", sending its mcqID. If more than one option
        // were "1", each would be sent in turn and the last one would remain as givenanswer.
        var x: Int = 0
        while (x < getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist!!.size) {
            if (getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(x)?.isSelected() == "1") {
                println("R==> S :"+mSecPoss+" Q :"+mQuePoss+" M :"+x+"--> "+getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(x)?.isSelected())
                getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer = getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(x)?.mcqID.toString()
                insertAnswer(
                    getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(x)?.mcqID.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].mark.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].testQueID.toString()
                )
            }
            x++
        }
    }

    /**
     * Called by WorkCheckBoxAdapter after a multiple-choice tick. It uses the same limit check as
     * the single-choice callback, then sends all ticked option ids as one string.
     */
    override fun onWorkCheckAdapterCallbackMethodCallback(currPos: Int) {
        // A question without an answer yet counts towards the section's attempt limit
        if (getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer == ""
            || getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer == "null"
            || getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer == null
        ) {
            if (getSectionList[mSecPoss].totalQuestion != getSectionList[mSecPoss].outOfQuestion) {
                if (Integer.parseInt(getSectionList[mSecPoss].totalQuestion ?: "0") <= Integer.parseInt(getSectionList[mSecPoss].attemptedQuestion ?: "0")) {
                    Toast.makeText(this@OneByOneViewActivity, "Please attempt only " + getSectionList[mSecPoss].totalQuestion + " questions out of " + getSectionList[mSecPoss].outOfQuestion, Toast.LENGTH_LONG).show()
                    for (x in 0 until (getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist!!.size)) {
                        getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(x)?.setSelected("0")
                    }
                    // Posting defers the refresh until the list finishes its current pass;
                    // RecyclerView throws if its data is reported changed while it is computing a
                    // layout.
                    findViewById<RecyclerView>(R.id.rvQueOption).post {
                        findViewById<RecyclerView>(R.id.rvQueOption).adapter?.notifyDataSetChanged()
                    }
                    return
                } else {
                    val attemptNo: Int = Integer.parseInt(getSectionList[mSecPoss].attemptedQuestion ?: "0") + 1
                    getSectionList[mSecPoss].attemptedQuestion = attemptNo.toString()
                }
            }
        }

        val selectedIds = arrayListOf<Int>()
        var x: Int = 0
        while (x < getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist!!.size) {
            if (getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(x)?.isSelected() == "1") {
                println("C==> S :" + mSecPoss + " Q :" + mQuePoss + " M :" + x + "--> " + getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(
                                                                                                x    )?.isSelected())
                // mcqID must parse as an Int, and the sort is numeric: ids 12, 3 and 7 are sent as
                // "3,7,12" regardless of tick order.
                selectedIds.add(getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(x)?.mcqID?.toInt()!!)
                selectedIds.sort()
            }
            x++
        }
        if (selectedIds.isNotEmpty()) {
            getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer =
                selectedIds.joinToString().replace("\\s".toRegex(), "")
            insertAnswer(
                getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
                selectedIds.joinToString().replace("\\s".toRegex(), ""),
                getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
                getSectionList[mSecPoss].secQueList!![mQuePoss].mark.toString(),
                getSectionList[mSecPoss].secQueList!![mQuePoss].testQueID.toString()
            )
        } else {
            // Unticking the last box empties the answer, sends "" and lowers the section's
            // attempted count by one.
            getSectionList[mSecPoss].attemptedQuestion = ((getSectionList[mSecPoss].attemptedQuestion?.toInt() ?: 0) - 1).toString()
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
     * Shows the question at the given section and question position.
     */
    fun loadQuestionData(loadCurrentSection: Int, loadCurrentQuestion: Int, isFromClear: Boolean = false) {
        // Each load first resets navigation and answer-key views; the blocks below hide or show
        // what applies to this question.
        findViewById<TextView>(R.id.btnNextQue).visibility = View.VISIBLE
        findViewById<TextView>(R.id.btnPreviousQue).visibility = View.VISIBLE
        findViewById<TextView>(R.id.imgSubmitForLastQue).visibility = View.GONE
        findViewById<ImageView>(R.id.ivDesAnsKey).visibility = View.GONE
        findViewById<WebView>(R.id.webGivenAnswer).visibility = View.GONE
        if (testStatusID != "5") {
            // A whole-test duration takes priority: when it is set, the per-question countdown
            // branch is skipped even if isTimeBase is "1".
            if (duration != "0") {
                findViewById<TextView>(R.id.tvPerQueTimer).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvQueTimer).visibility = View.VISIBLE
            } else if (isTimeBase == "1") {
                findViewById<TextView>(R.id.tvPerQueTimer).visibility = View.VISIBLE
                // Time-based mode locks the drawer and hides the previous button, so questions can
                // only be taken forward in order.
                findViewById<DrawerLayout>(R.id.drawerSecQue).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                findViewById<ImageView>(R.id.imgDrawer).visibility = View.GONE
                findViewById<TextView>(R.id.btnNextQue).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btnPreviousQue).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvQueTimer).visibility = View.VISIBLE

                // Ref.IntRef is a mutable box holding one Int, passed by reference so the
                // countdown can keep changing the seconds it shows.
                val secondsLeft = Ref.IntRef()
                // Skipped after a clear, so the running countdown continues instead of restarting
                // at full time.
                if (!isFromClear) {
                    // A resumed test continues with the remaining time of the last question
                    if (testStatusID.equals("2")) {
                        if (lastqueremaintime != 0) {
                            // For example, 42 seconds left on resume gives 42000 ms, and the reset
                            // to 0 makes the next question use perQueTime.
                            lPerQueTime = (lastqueremaintime * 1000).toLong()
                            secondsLeft.element = lastqueremaintime
                            lastqueremaintime = 0
                        } else {
                            lPerQueTime = (perQueTime * 1000).toLong()
                            secondsLeft.element = perQueTime
                        }
                    } else {
                        lPerQueTime = (perQueTime * 1000).toLong()
                        secondsLeft.element = perQueTime
                    }

                    try {
                        timer.cancel()
                    } catch (e: Exception) {

                    }

                    // The label counts down from secondsLeft rather than from the tick's remaining
                    // millis. Expiry moves to the next question, or submits after the last one.
                    timer = QuestionCountDownTimer(secondsLeft, this, loadCurrentSection, loadCurrentQuestion, lPerQueTime)
                    timer.start()
                }
            }
        }
        // Marks the question visited before drawing it; setVisited does nothing in result mode.
        setVisited(getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].secid.toString(), getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].queid.toString(), loadCurrentSection, loadCurrentQuestion)
        // t restarts for each question; a clear keeps it, so the seconds already spent still
        // count.
        if (!isFromClear) {
            t = 0
        }

        // Result mode shows explanation, remarks, stored time, the mark as obtained/total and a
        // tick or cross. The two web views are emptied first so text from the previous question
        // does not remain.
        if (testStatusID == "5") {
            findViewById<WebView>(R.id.wvExplanation).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, "", "text/html", "UTF-8", null)
            findViewById<WebView>(R.id.wvRemarks).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, "", "text/html", "UTF-8", null)

            //Check Explaination
            if (getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].explaination != null && getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].explaination!!.isNotEmpty()) {
                findViewById<WebView>(R.id.wvExplanation).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, "<b>Explanation : </b> <br>" + getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].explaination, "text/html", "UTF-8", null)
            }

            //Check Remarks
            if (getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].rm != null && getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].rm!!.isNotEmpty()) {
                findViewById<WebView>(R.id.wvRemarks).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, "<b>Remarks : </b> <br>" + getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].rm, "text/html", "UTF-8", null)
            }

            findViewById<TextView>(R.id.tvQueTimer).text = getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].takentime//Display Time
            findViewById<TextView>(R.id.tvMark).text = getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].obtainmark.toString() + "/" + getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].mark
            findViewById<ImageView>(R.id.ivClearAns).visibility = View.GONE
            // isquecorrect "0" shows a cross and "1" a tick; any other value hides the icon.
            if (getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].isquecorrect == "0") {
                findViewById<ImageView>(R.id.ivRightWrongAns).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivRightWrongAns).setImageResource(R.drawable.ic_cross_ans)
            } else if (getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].isquecorrect == "1") {
                findViewById<ImageView>(R.id.ivRightWrongAns).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivRightWrongAns).setImageResource(R.drawable.ic_done_ans)
            } else {
                findViewById<ImageView>(R.id.ivRightWrongAns).visibility = View.GONE
            }
        }

        //Display Time
        if (getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].takentime != null
                && getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].takentime!!.isNotEmpty()) {
            // takentime must be whole-number text, since toInt throws on anything else.
            displayTime = getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].takentime!!.toInt()
        }
        // Redraws the drawer so the selected and visited marks of the new question show.
        val recyclerView = findViewById<RecyclerView>(R.id.nav_recyclerView)
        if (recyclerView.adapter != null) {
            recyclerView.adapter!!.notifyDataSetChanged()
        }

        //HIDE NEXT BUTTON ON THE LAST QUESTION
        if (loadCurrentSection == (getSectionList.size - 1) && loadCurrentQuestion == getSectionList[loadCurrentSection].secQueList!!.size - 1) {
            findViewById<TextView>(R.id.btnNextQue).visibility = View.INVISIBLE
            if (testStatusID != "5") {
                findViewById<TextView>(R.id.imgSubmitForLastQue).visibility = View.VISIBLE
            }
        }

        if (loadCurrentSection == 0 && loadCurrentQuestion == 0) {
            findViewById<TextView>(R.id.btnPreviousQue).visibility = View.INVISIBLE
        }

        // Reads mSecPoss and mQuePoss rather than the parameters, so callers set those indices
        // before calling; each caller here does.
        if (getSectionList[mSecPoss].secQueList!![mQuePoss].review == "0") {
            findViewById<ImageView>(R.id.ivFlag).setImageResource(R.drawable.black_flag)
        } else {
            findViewById<ImageView>(R.id.ivFlag).setImageResource(R.drawable.blue_flag)
        }

        //SHOW QUESTION TITLE AS HTML
        findViewById<WebView>(R.id.webTitle).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].title.toString(), "text/html", "UTF-8", null)
        // Shows the question's srno over totalQue, such as "7/20".
        findViewById<TextView>(R.id.tvCounts).text = getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].srno.toString() + "/" + totalQue

        // Resets the hint button to its plain look for a question whose hint is unused; for a used
        // hint the button keeps its current look.
        if (getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].hintused != "1") {
            val tvHint = findViewById<TextView>(R.id.tvHint)
            val img = ContextCompat.getDrawable(this, R.drawable.ic_hint)
            img!!.setBounds(0, 0, 28, 28)
            tvHint.setCompoundDrawables(img, null, null, null)
            tvHint.setTextColor(ContextCompat.getColor(this, R.color.hintcolor))
        }

        // All answer inputs are hidden first and only the one matching quetype is shown: "1"
        // single choice, "7" multiple choice, "2" and "5" text, "8" number, "4" true or false. Any
        // other type shows no input.
        findViewById<RecyclerView>(R.id.rvQueOption).visibility = View.GONE
        findViewById<EditText>(R.id.edtAnswer).visibility = View.GONE
        findViewById<RadioGroup>(R.id.rgTrueFalse).visibility = View.GONE
        findViewById<TextView>(R.id.tvAnswer).visibility = View.GONE
        if (getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].quetype == "1") {
            //Single choice options
            findViewById<RecyclerView>(R.id.rvQueOption).visibility = View.VISIBLE
            // A new adapter is built per question, given this question's mcqlist, this activity as
            // callback target and testStatusID.
            findViewById<RecyclerView>(R.id.rvQueOption).setAdapter(WorkMcqAdapter(getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].mcqlist, this, testStatusID))
        } else if (getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].quetype == "7") {
            findViewById<RecyclerView>(R.id.rvQueOption).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rvQueOption).setAdapter(WorkCheckBoxAdapter(getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].mcqlist, this, testStatusID))
        } else if (getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].quetype == "2") {
            //Text input
            findViewById<EditText>(R.id.edtAnswer).setText(getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].givenanswer)
            findViewById<EditText>(R.id.edtAnswer).visibility = View.VISIBLE
            findViewById<EditText>(R.id.edtAnswer).inputType = InputType.TYPE_CLASS_TEXT
            // Result mode hides the text box and shows the given answer as HTML, plus the answer
            // key button when an answer key exists.
            if (testStatusID == "5") {
                findViewById<EditText>(R.id.edtAnswer).visibility = View.GONE
                if (getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].givenanswer != null && getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].givenanswer!!
                                .isNotEmpty()) {
                    findViewById<WebView>(R.id.webGivenAnswer).visibility = View.VISIBLE
                    findViewById<WebView>(R.id.webGivenAnswer).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, "<b>Answer :</b><br>" + getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].givenanswer, "text/html", "UTF-8", null)
                }

                if (getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].answer != null && getSectionList[loadCurrentSection]
                        .secQueList!![loadCurrentQuestion].answer!!.isNotEmpty()) {
                    findViewById<ImageView>(R.id.ivDesAnsKey).visibility = View.VISIBLE
                }
            }
        } else if (getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].quetype == "5") {
            //Text input
            findViewById<EditText>(R.id.edtAnswer).setText(getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].givenanswer)
            findViewById<EditText>(R.id.edtAnswer).visibility = View.VISIBLE
            findViewById<EditText>(R.id.edtAnswer).inputType = InputType.TYPE_CLASS_TEXT
            if (testStatusID == "5") {
                findViewById<EditText>(R.id.edtAnswer).visibility = View.GONE
                if (getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].givenanswer != null && getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].givenanswer!!
                                .isNotEmpty()) {
                    findViewById<WebView>(R.id.webGivenAnswer).visibility = View.VISIBLE
                    findViewById<WebView>(R.id.webGivenAnswer).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, "<b>Answer :</b><br>" + getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].givenanswer, "text/html", "UTF-8", null)
                }

                if (getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].answer != null && getSectionList[loadCurrentSection]
                        .secQueList!![loadCurrentQuestion].answer!!.isNotEmpty()) {
                    findViewById<ImageView>(R.id.ivDesAnsKey).visibility = View.VISIBLE
                }
            }
        } else if (getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].quetype == "8") {
            findViewById<EditText>(R.id.edtAnswer).setText(getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].givenanswer)
            findViewById<EditText>(R.id.edtAnswer).visibility = View.VISIBLE
            // Numeric keyboard that accepts a sign and a decimal point.
            findViewById<EditText>(R.id.edtAnswer).inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_CLASS_NUMBER
            if (testStatusID == "5") {
                // Result mode keeps the number visible but disabled and shows the correct answer
                // in brackets next to the R.string.ca text.
                findViewById<EditText>(R.id.edtAnswer).isEnabled = false
                findViewById<TextView>(R.id.tvAnswer).visibility = View.VISIBLE

                //STYLE FOR ANSWER TEXT
                if (Build.VERSION.SDK_INT >= 24) {
                    findViewById<TextView>(R.id.tvAnswer).text = Html.fromHtml(resources
                            .getString(R.string.ca) + " [" + getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].answer + "]", Html.FROM_HTML_MODE_COMPACT)
                } else {
                    findViewById<TextView>(R.id.tvAnswer).text = Html.fromHtml(resources
                            .getString(R.string.ca) + " [" + getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].answer + "]")
                }

                if (getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].givenanswer == null || getSectionList[loadCurrentSection]
                                .secQueList!![loadCurrentQuestion].givenanswer!!.isEmpty()) {
                    findViewById<EditText>(R.id.edtAnswer).visibility = View.GONE
                }
            }
        } else if (getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].quetype == "4") {
            //TRUE FALSE
            findViewById<RadioGroup>(R.id.rgTrueFalse).visibility = View.VISIBLE
            findViewById<RadioButton>(R.id.radioTrue).isChecked = false
            findViewById<RadioButton>(R.id.radioFalse).isChecked = false
            // Backgrounds are cleared first, so a green frame from the previous true/false
            // question does not carry over.
            findViewById<LinearLayout>(R.id.llTrue).setBackgroundResource(0)
            findViewById<LinearLayout>(R.id.llFalse).setBackgroundResource(0)
            // A stored "1" checks True and "0" checks False; any other value leaves both
            // unchecked.
            if (getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].givenanswer == "1") {
                findViewById<RadioButton>(R.id.radioTrue).isChecked = false
                findViewById<RadioButton>(R.id.radioFalse).isChecked = false
                findViewById<RadioButton>(R.id.radioTrue).isChecked = true
            } else if (getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].givenanswer == "0") {
                findViewById<RadioButton>(R.id.radioTrue).isChecked = false
                findViewById<RadioButton>(R.id.radioFalse).isChecked = false
                findViewById<RadioButton>(R.id.radioFalse).isChecked = true
            }

            if (testStatusID == "5") {
                findViewById<RadioButton>(R.id.radioTrue).isClickable = false
                findViewById<RadioButton>(R.id.radioFalse).isClickable = false
                // The correct choice is framed green. The radios are made unclickable so the
                // stored choice cannot change.
                if (getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].answer == "1") {
                    findViewById<LinearLayout>(R.id.llTrue).setBackgroundResource(R.drawable.corner_green)
                    findViewById<LinearLayout>(R.id.llFalse).setBackgroundResource(0)
                } else if (getSectionList[loadCurrentSection].secQueList!![loadCurrentQuestion].answer == "0") {
                    findViewById<LinearLayout>(R.id.llTrue).setBackgroundResource(0)
                    findViewById<LinearLayout>(R.id.llFalse).setBackgroundResource(R.drawable.corner_green)
                }
            }
        }

    }

    // Loads test details, submits answers, hints, review flags and the final submission over the
    // network, and fills the section and navigation lists.
    private fun getTestDetail(testId: String, testStudentId: String) {

        if (!isNetworkAvailable(this, true)) {
            return
        }
        // The dialog is dismissed after the try below, so parse errors still close it.
        progressBar.show(this, "Loading...")
        val map: MutableMap<String, String> = HashMap()
        map["TokenId"] = TOKEN_ID
        map["TestID"] = testId
        map["TestStudentID"] = testStudentId
        apiService.getWorkTestDetail(map).enqueue(object : Callback<TestDetailModel?> {

            override fun onResponse(call: Call<TestDetailModel?>, response: Response<TestDetailModel?>) {

                try {
                    // A null body throws here and lands in the catch, so the screen stays empty
                    // with the dialog closed.
                    if (response.body()!!.status.toString() == "1") {
                        val data = response.body()!!.data
                        if (data != null) {

                            // addAll appends to the list; this response arrives once per onCreate,
                            // onto an empty list.
                            getSectionList.addAll(data.sectionList!!)

                            // Index 0 of the image lists is a placeholder section with id "0",
                            // which keeps spinner positions aligned with getSectionListForImage.
                            this@OneByOneViewActivity.getSectionListForImage.add(ImageSectionList("0", "No Section Selected"))
                            this@OneByOneViewActivity.getSectionName.add("No Section Selected")
                            this@OneByOneViewActivity.getSectionId.add("0")
                            for (section in 0..(getSectionList.size - 1)) {
                                this@OneByOneViewActivity.getSectionName.add(this@OneByOneViewActivity.getSectionList[section].name.toString())
                                this@OneByOneViewActivity.getSectionId.add(this@OneByOneViewActivity.getSectionList[section].sectionID.toString())
                                this@OneByOneViewActivity.getSectionListForImage.add(ImageSectionList(this@OneByOneViewActivity.getSectionList[section].sectionID.toString(), this@OneByOneViewActivity.getSectionList[section].name.toString()))
                            }
                            this@OneByOneViewActivity.findViewById<RecyclerView>(R.id.rvSectionName).adapter = SectionNameAdapter(testStudentId, testStatusID, getSectionListForImage as ArrayList<ImageSectionList>, this@OneByOneViewActivity)
                            // Its response files stored images into the sections built just above;
                            // since the list is no longer empty, it does not rebuild them.
                            this@OneByOneViewActivity.getUploadedImages()
                            testType = data.testtype.toString()
                            this@OneByOneViewActivity.duration = data.duration ?: "0"

                            // An empty duration is treated like "0", which means no whole-test
                            // countdown.
                            if (this@OneByOneViewActivity.duration == "") {
                                this@OneByOneViewActivity.duration = "0"
                            }
                            this@OneByOneViewActivity.remainduration = data.remainduration ?: "0"
                            this@OneByOneViewActivity.timeduration = data.timeduration ?: "0"
                            this@OneByOneViewActivity.isAllowHint = data.hint ?: "0"
                            this@OneByOneViewActivity.noOfHint = data.noofhint ?: "0"
                            this@OneByOneViewActivity.usedHint = data.usedhint ?: "0"
                            // A null value becomes the text "null", which is not "1", so no
                            // per-question countdown runs.
                            this@OneByOneViewActivity.isTimeBase = data.isTimeBase().toString()

                            if (!data.timeduration.isNullOrEmpty()) {
                                // Keeps the default 0 when timeduration is empty; toInt throws on
                                // text that is not a number, and that is caught below.
                                this@OneByOneViewActivity.perQueTime = if (data.timeduration == null) 0 else data.timeduration!!.toInt()
                            }
                            this@OneByOneViewActivity.totalQue = data.totalque.toString()
                            // The drawer adapter gets the same section list object, so flags,
                            // answers and visits changed here show there after a refresh.
                            this@OneByOneViewActivity.findViewById<RecyclerView>(R.id.nav_recyclerView).adapter = NavSectionAdapter(this@OneByOneViewActivity, testStatusID, getSectionList)
                            if (this@OneByOneViewActivity.testStatusID != "5") {
                                if (this@OneByOneViewActivity.isAllowHint == "1") {
                                    this@OneByOneViewActivity.findViewById<TextView>(R.id.tvHint).visibility = View.VISIBLE
                                    // For example, noofhint "5" and usedhint "2" show "Hint 3".
                                    this@OneByOneViewActivity.availableHint = this@OneByOneViewActivity.noOfHint.toInt() - this@OneByOneViewActivity.usedHint.toInt()
                                    this@OneByOneViewActivity.findViewById<TextView>(R.id.tvHint).text = "Hint " + this@OneByOneViewActivity.availableHint
                                }
                                // Starts immediately and adds one to t every 1000 ms while not
                                // paused, showing the question's time in tvQueTimer.
                                questionTimer.scheduleAtFixedRate(ElapsedTimerTask(this@OneByOneViewActivity), 0, 1000)
                                if (this@OneByOneViewActivity.duration != "0") {
                                    // remainduration is in seconds and CountDownTimer takes
                                    // milliseconds; for example "90" becomes 90000 ms, ticking
                                    // once per second, and submits the test when it runs out.
                                    val longTimer = (this@OneByOneViewActivity.remainduration.toInt() * 1000).toLong()
                                    this@OneByOneViewActivity.timerDuration = SubmitCountDownTimer(this@OneByOneViewActivity, longTimer)
                                    this@OneByOneViewActivity.timerDuration.start()
                                }
                            }


                            // Selects and shows the first question of the first section. An empty
                            // section list or first section throws here and is caught, leaving no
                            // question on screen.
                            val firstQuestion = getSectionList[0].secQueList?.get(0)

                            firstQuestion!!.setSelected(true)

                            loadQuestionData(0, 0)


                        }

                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                progressBar.dialog.dismiss()

            }

            // On failure the lists stay empty and no question loads; the user sees only the toast.
            override fun onFailure(call: Call<TestDetailModel?>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(this@OneByOneViewActivity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
                progressBar.dialog.dismiss()
            }
        })
    }

    /**
     * Sends one answer as soon as it changes. Nothing is queued or retried; when the network check
     * fails, the change stays only in memory. A successful response is ignored and a failure shows
     * a toast.
     */
    fun insertAnswer(questionID: String, answer: String, sectionID: String, mark: String, testQueID: String) {
        if (!isNetworkAvailable(this, true)) {
            return
        }
        val map: MutableMap<String, String> = HashMap()
        map["TokenId"] = TOKEN_ID
        map["UserId"] = mSessionManager.getFromPref("userid")
        map["TestStudentID"] = testStudentID
        map["TestID"] = testId
        map["QuestionID"] = questionID
        map["TestQuestionID"] = testQueID
        map["Answer"] = answer
        map["SectionID"] = sectionID
        map["MCQsr"] = ""
        apiService.insertTestAnswer(map).enqueue(object : Callback<TestAnswerInsert> {
            override fun onFailure(call: Call<TestAnswerInsert>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(this@OneByOneViewActivity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<TestAnswerInsert>, response: Response<TestAnswerInsert>) {}
        })
    }

    /**
     * Reports that the hint of questionID was opened. The success response is ignored and a
     * failure shows a toast.
     */
    private fun insertHintUsed(questionID: String) {
        if (!isNetworkAvailable(this, true)) {
            return
        }
        val map: MutableMap<String, String> = HashMap()
        map["TokenId"] = TOKEN_ID
        map["TestStudentID"] = testStudentID
        map["TestID"] = testId
        map["QueID"] = questionID
        apiService.insertHintUsed(map).enqueue(object : Callback<HintUsedModel> {
            override fun onFailure(call: Call<HintUsedModel>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(this@OneByOneViewActivity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<HintUsedModel>, response: Response<HintUsedModel>) {}
        })
    }

    /**
     * isAutoSubmit is sent as "1" or "0"; the confirm dialog here passes false. On status "1" the
     * screen continues with getTestStatus("submit"); any other result just closes the dialog.
     */
    internal fun testSubmit(isAutoSubmit: Boolean) {
        if (!isNetworkAvailable(this, true)) {
            return
        }
        this.progressBar.show(this, "Loading...")
        val map: MutableMap<String, String> = HashMap()
        map["TokenId"] = TOKEN_ID
        map["UserId"] = mSessionManager.getFromPref("userid")
        map["TestStudentID"] = testStudentID
        map["TestID"] = testId
        if (isAutoSubmit) {
            map["isAutoSubmit"] = "1"
        } else {
            map["isAutoSubmit"] = "0"
        }
        apiService.submitTest(map).enqueue(object : Callback<TestAnswerInsert> {
            override fun onResponse(call: Call<TestAnswerInsert>, response: Response<TestAnswerInsert>) {
                try {
                    if (response.body()?.status == "1") {
                        Toast.makeText(this@OneByOneViewActivity, "Test Submitted!!", Toast.LENGTH_SHORT).show()
                        progressBar.dialog.dismiss()
                        // The dialog was dismissed just above, and getTestStatus shows it again
                        // for its own request.
                        this@OneByOneViewActivity.getTestStatus("submit")
                    } else {
                        progressBar.dialog.dismiss()
                    }
                } catch (ex: Exception) {
                    progressBar.dialog.dismiss()
                }
            }

            override fun onFailure(call: Call<TestAnswerInsert>, t: Throwable) {
                Log.e(TAG, t.toString())
                progressBar.dialog.dismiss()
                Toast.makeText(this@OneByOneViewActivity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Tells the server the current question's flag changed. The response is not acted on; a
     * failure shows a toast.
     */
    private fun setReview(sectionID: String, questionID: String, review: String) {
        if (!isNetworkAvailable(this, true)) {
            return
        }
        val map: MutableMap<String, String> = HashMap()
        map["TokenId"] = TOKEN_ID
        map["TestStudentID"] = testStudentID
        map["QuestionID"] = questionID
        apiService.setReview(map).enqueue(object : Callback<ReviewModel> {
            override fun onResponse(call: Call<ReviewModel>, response: Response<ReviewModel>) {
                try {
                    response.body()?.status == "1"
                } catch (ex: Exception) {
                }
            }

            override fun onFailure(call: Call<ReviewModel>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(this@OneByOneViewActivity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Fetches total, answered and unanswered counts from the server for the confirm dialog. A
     * status other than "1", or any exception while building the dialog, shows nothing.
     */
    private fun testQueStatistics() {
        if (!AppUtils.isNetworkAvailable(this, true)) return
        val map: MutableMap<String, String> = HashMap<String, String>()
        val tokenId: String = AppUtils.TOKEN_ID
        map.put("TokenId", tokenId)
        map.put("TestStudentID", testStudentID)
        map.put("TestID", testId)
        apiService.testQueStatistics(map).enqueue(object : Callback<TestQueStatistics?> {
            override fun onResponse(
                call: Call<TestQueStatistics?>,
                response: Response<TestQueStatistics?>
            ) {
                try {
                    if (response.body()?.getStatus() == "1") {
                        val data: TestQueStatistics.Data = response.body()!!.getData()!!
                        val dialog = Dialog(this@OneByOneViewActivity, R.style.FullScreenDialogProfile)
                        dialog.setCancelable(true)
                        dialog.setContentView(R.layout.dialog_studyboard_test_submit)
                        val tvTotalQue: TextView = dialog.findViewById<View>(com.classpresso.R.id.tvTotalQue) as TextView
                        val tvAnswerd: TextView = dialog.findViewById<View>(R.id.tvAnswerd) as TextView
                        val tvUnanswerd: TextView = dialog.findViewById<View>(R.id.tvUnanswerd) as TextView
                        val noBtn: TextView = dialog.findViewById<View>(R.id.btn_no) as TextView
                        val yesBtn: TextView = dialog.findViewById<View>(R.id.btn_yes) as TextView

                        tvTotalQue.text = " " + data.getTotalQuestion()
                        tvAnswerd.text = " " + data.getAnswerd()
                        tvUnanswerd.text = " " + data.getUnanswerd()

                        // Before submitting, the current question's time is stored and reported,
                        // since submitting involves no navigation that would save it otherwise.
                        yesBtn.setOnClickListener {
                            getSectionList[mSecPoss].secQueList!![mQuePoss].takentime =
                                (displayTime + t).toString()

                            insertQueTakenTime(
                                getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
                                t.toString()
                            )

                            testSubmit(false)
                            dialog.dismiss()
                        }

                        // No closes the dialog and leaves the test running as it was.
                        noBtn.setOnClickListener { dialog.dismiss() }

                        dialog.show()
                    }
                } catch (e: Exception) {
                }
            }

            override fun onFailure(call: Call<TestQueStatistics?>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(
                    this@OneByOneViewActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    /**
     * Loads the images already attached to this attempt and files each under the image section
     * with the same section id. Each becomes an "old" entry whose path is QUE_CONTAIN_URL +
     * "Upload/" + its file name.
     */
    private fun getUploadedImages() {
        if (!AppUtils.isNetworkAvailable(this, true)) return
        val map: MutableMap<String, String> = HashMap<String, String>()
        val tokenId: String = AppUtils.TOKEN_ID
        map.put("TokenId", tokenId)
        map.put("TestStudentID", testStudentID)
        apiService.getTestStudentImage(map).enqueue(object : Callback<GetTestStudentImage?> {
            override fun onResponse(
                call: Call<GetTestStudentImage?>,
                response: Response<GetTestStudentImage?>
            ) {
                try {
                    val image: GetTestStudentImage? = response.body()
                    if (image != null) {
                        if (image.getStatus() == "1") {
                            // Cleared first, so repeated loads replace the stored list instead of
                            // adding to it.
                            getUploadedImages.clear()
                            val data = image.getData()
                            if (data != null)  getUploadedImages.addAll(data)
                            findViewById<TextView>(R.id.tvImageCount).setText(
                                getUploadedImages.size.toString()
                            )
                            // Here we intialise section list for Image upload purpose
                            if (getSectionListForImage.isEmpty()) {
                                getSectionListForImage.add(
                                    ImageSectionList(
                                        "0",
                                        "No Section Selected"
                                    )
                                )
                                for (i in getSectionList.indices) {
                                    getSectionListForImage.add(
                                        ImageSectionList(
                                            getSectionList[i].getSectionID().toString(),
                                            getSectionList[i].getName().toString()
                                        )
                                    )
                                }
                            }
                            // Here add image list to their section list
                            for (i in getSectionListForImage.indices) {
                                // Every section is compared with every image: 4 sections and 10
                                // images make 40 comparisons. An image whose section id matches no
                                // section is left out of the lists but still counted in
                                // tvImageCount.
                                for (j in getUploadedImages.indices) {
                                    if (getSectionListForImage[i].getSectionID() == getUploadedImages[j].getSectionID()) {
                                        getSectionListForImage[i].getImageList()
                                            .add(
                                                ImageSectionList.ImageList(
                                                    AppUtils.QUE_CONTAIN_URL + "Upload/" + getUploadedImages[j].getFileName(),
                                                    getUploadedImages[j].getFileName(),
                                                    "old",
                                                    getUploadedImages[j].getId()
                                                )
                                            )
                                    }
                                }
                            }
                            findViewById<RecyclerView>(R.id.rvSectionName).getAdapter()?.notifyDataSetChanged()
                        }
                    }
                } catch (e: Exception) {
                }
            }

            override fun onFailure(call: Call<GetTestStudentImage?>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(
                    this@OneByOneViewActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    /**
     * In a live test with network, the question is marked visited in memory first and then
     * reported. Offline it returns before marking, and in result mode it does nothing.
     */
    private fun setVisited(sectionId: String, questionId: String, secPos: Int, quePos: Int) {
        if (testStatusID != "5") {
            if (!AppUtils.isNetworkAvailable(this, true)) return
            getSectionList[secPos].getSecQueList()!!.get(quePos)
                .setVisited("1")
            val map: MutableMap<String, String> = HashMap<String, String>()
            val tokenId: String = AppUtils.TOKEN_ID
            map.put("TokenId", tokenId)
            map.put("TestStudentID", testStudentID)
            map.put("QuestionID", questionId)
            apiService.setVisited(map).enqueue(object : Callback<ReviewModel?> {
                override fun onResponse(
                    call: Call<ReviewModel?>,
                    response: Response<ReviewModel?>
                ) {
                    try {
                        if (response.body()?.getStatus() == "1") {
                        }
                    } catch (e: Exception) {
                    }
                }

                override fun onFailure(call: Call<ReviewModel?>, t: Throwable) {
                    Log.e(TAG, t.toString())
                    Toast.makeText(
                        this@OneByOneViewActivity,
                        "Something went wrong.Please try again later !!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
        }
    }

    /**
     * Reports the seconds of one visit (t), not the running total; displayTime + t is kept only in
     * the local takentime. Skipped in result mode.
     */
    fun insertQueTakenTime(questionId: String, queTakenTime: String) {
        if (testStatusID != "5") {
            if (!AppUtils.isNetworkAvailable(this, true)) return
            val map: MutableMap<String, String> = HashMap<String, String>()
            val tokenId: String = AppUtils.TOKEN_ID
            map.put("TokenId", tokenId)
            val userId: String = mSessionManager.getFromPref("userid")
            map.put("UserId", userId)
            map.put("TestStudentID", testStudentID)
            map.put("TestID", testId)
            map.put("QuestionID", questionId)
            map.put("QueTakenTime", queTakenTime)
            apiService.insertQueTakenTime(map).enqueue(object : Callback<TestAnswerInsert?> {
                override fun onResponse(
                    call: Call<TestAnswerInsert?>,
                    response: Response<TestAnswerInsert?>
                ) {
                }

                override fun onFailure(call: Call<TestAnswerInsert?>, t: Throwable) {
                    Log.e(TAG, t.toString())
                    Toast.makeText(
                        this@OneByOneViewActivity,
                        "Something went wrong.Please try again later !!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
        }
    }

    // Reports 5 seconds of used time to the server every 5 seconds
    private fun insertUserTimeUsed() {
        testTakenTime.scheduleAtFixedRate(
            object : TimerTask() {
                override fun run() {
                    // TimerTask runs on the Timer's own background thread, so the report is posted
                    // to the UI thread, where the network check and request start run.
                    activity.runOnUiThread(Runnable { insertUserTimeUsedDate() })
                }
            },
            0, 5000
        )
    }

    /**
     * One tick of the usage report. Failures are only logged, with no toast, since this fires
     * every 5 seconds.
     */
    private fun insertUserTimeUsedDate() {
        if (!AppUtils.isNetworkAvailable(activity, true)) return

        val map: MutableMap<String, String> = HashMap<String, String>()
        val tokenId: String = AppUtils.TOKEN_ID
        map.put("TokenId", tokenId)
        map.put("TestStudentID", testStudentID)
        // This must equal the 5000 ms period. A report skipped while offline is not retried, so those 5
        // seconds are never counted.
        map.put("sec", "5")
        apiService.insertUserTimeUsedDate(map)
            .enqueue(object : Callback<InsertWatchedContentModel?> {
                override fun onResponse(
                    call: Call<InsertWatchedContentModel?>,
                    response: Response<InsertWatchedContentModel?>
                ) {
                }

                override fun onFailure(call: Call<InsertWatchedContentModel?>, t: Throwable) {
                    Log.e(TAG, t.toString())
                }
            })
    }

    /**
     * Decides where to go after a submit or a back press; isFrom is passed on to the result
     * screen. The status text is kept in the companion testStatus as id and name joined by "|".
     */
    private fun getTestStatus(isFrom: String) {
        if (!AppUtils.isNetworkAvailable(activity, true)) return
        progressBar.show(this, "Loading...");
        val map: MutableMap<String, String> = HashMap<String, String>()
        val tokenId: String = AppUtils.TOKEN_ID
        map.put("TokenId", tokenId)
        map.put("TestStudentID", testStudentID)
        map.put("TestID", testId)
        apiService.getTestStatus(map)
            .enqueue(object : Callback<TestStatusPojo?> {
                override fun onResponse(
                    call: Call<TestStatusPojo?>,
                    response: Response<TestStatusPojo?>
                ) {
                    // Dismissed at once, before any navigation, so the dialog does not outlive
                    // this activity.
                    progressBar.dialog.dismiss()
                    try {
                        val statusPojo = response.body()
                        if (statusPojo?.status == "1") {
                            testStatus = "${statusPojo.data.statusId}|${statusPojo.data.statusName}"
                            // With swr "1" the result screen opens in result mode ("5") with the
                            // same ids and this screen closes; any other swr just closes it.
                            if (statusPojo.data.swr == "1") {
                                val intent = Intent(activity, ResultReviewActivity::class.java)
                                intent.putExtra("testName", findViewById<TextView>(R.id.txtSubjectName).text)
                                intent.putExtra("testId", testId)
                                intent.putExtra("testStudentID", testStudentID)
                                intent.putExtra("testStatusID", "5")
                                intent.putExtra("per", "")
                                intent.putExtra("courseId", courseId)
                                intent.putExtra("subjectId", subjectId)
                                intent.putExtra("isFrom", isFrom)
                                intent.putExtra("bandId", bandId)
                                intent.putExtra("courseName",courseName)
                                intent.putExtra("selectedBelt",selectedBelt)
                                intent.putExtra("testtype",testType)
                                startActivity(intent)
                                finish()
                            } else {
                                finish()
                            }
                        } else {
                            // A failed status, an exception or a network failure all open
                            // DrawerActivity and close this screen.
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

                override fun onFailure(call: Call<TestStatusPojo?>, t: Throwable) {
                    Log.e(TAG, t.toString())
                    progressBar.dialog.dismiss()
                    val intent = Intent(activity, DrawerActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            })
    }

    /**
     * First step for each image: posts the file as multipart field "uploadfile" with TokenId,
     * reads the stored file name from the JSON reply and hands it to addImageToTest with the
     * section id. The animation shows from here until the reply is handled.
     */
    private fun uploadDocument(file: File, secId: String) {
        if (!AppUtils.isNetworkAvailable(this, true)) {
            return
        } else {
            findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.VISIBLE
            // Sent with the generic multipart/form-data type, not a specific image type.
            val requestFile = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
            val body = MultipartBody.Part.createFormData("uploadfile", file.name, requestFile)
            val tokenId = RequestBody.create(MultipartBody.FORM, AppUtils.TOKEN_ID)
            apiUploadFile.uploadTestImages(tokenId, body).enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    try {
                        if (response.body() != null) {
                            val jsonObject = JSONObject(response.body()!!.string())
                            // A false Key shows a toast and ends the chain; the remaining images
                            // stay tagged "new" and can be sent with another press.
                            if (jsonObject.optBoolean("Key")) {
                                // "Value" holds '|'-separated entries; the first one is the stored file name
                                val fileName = jsonObject.optString("Value")
                                        .split("\\|".toRegex())
                                        .dropLastWhile { it.isEmpty() }
                                        .toTypedArray()
                                Log.d("UPLOAD==>", fileName[0])
                                addImageToTest(fileName[0], secId)
                            } else {
                                Toast.makeText(applicationContext, "Something went wrong !! Please try again", Toast.LENGTH_SHORT).show()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.GONE
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Log.e(TAG, t.toString())
                    Toast.makeText(applicationContext, resources.getString(R.string.sww), Toast.LENGTH_SHORT).show()
                    findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.GONE
                }
            })
        }
    }

    /**
     * Attaches an uploaded file to the attempt under its section. Each HTTP response, whatever its
     * content, continues the chain with the next image or finishes it.
     */
    private fun addImageToTest(fileName: String, sectionID: String) {
        if (!AppUtils.isNetworkAvailable(this, true)) {
            return
        } else {
            findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.VISIBLE
            val params: MutableMap<String, String> = hashMapOf()
            params["TokenId"] = AppUtils.TOKEN_ID
            params["UserId"] = mSessionManager.getFromPref("userid")
            params["TestStudentID"] = testStudentID
            params["FileName"] = fileName
            params["SectionID"] = sectionID
            apiService.uploadTestLiteImage(params).enqueue(object : Callback<UploadTestLiteImage> {
                override fun onResponse(call: Call<UploadTestLiteImage>, response: Response<UploadTestLiteImage>) {
                    try {
                        // Upload the remaining selected images one after another, from the last index down
                        if (fileArraySize >= 0) {
                            val fileToUpload = File(finalSelectedImages[fileArraySize].path.toString())
                            val selectedSecId = finalSelectedImages[fileArraySize].secId
                            uploadDocument(fileToUpload, selectedSecId.toString())
                            fileArraySize -= 1
                        }
                        // Once the last upload has been added, the list is reloaded.
                        else if (fileArraySize == -1) {
                            // Clearing first makes getUploadedImages rebuild the sections, so the
                            // sent "new" entries disappear and every stored image comes back as
                            // "old".
                            getSectionListForImage.clear()
                            getUploadedImages()
                            Toast.makeText(this@OneByOneViewActivity, "Uploaded Successfully", Toast.LENGTH_LONG).show()
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.GONE
                }

                // A failure stops the chain. The next upload press clears the queue and
                // fileArraySize, then collects again from the lists.
                override fun onFailure(call: Call<UploadTestLiteImage>, t: Throwable) {
                    findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.GONE
                }
            })
        }
    }

    /**
     * Back closes open cards first: the hint card, then the upload card, which recounts stored
     * images. Otherwise it checks for picked images not yet uploaded, and either reopens the
     * upload card or leaves through getTestStatus("back").
     */
    override fun onBackPressed() {
        if (findViewById<CardView>(R.id.cardHint).visibility == View.VISIBLE) {
            findViewById<CardView>(R.id.cardHint).visibility = View.GONE
        } else if (findViewById<CardView>(R.id.cardImageUpload).visibility == View.VISIBLE) {
            findViewById<CardView>(R.id.cardImageUpload).visibility = View.GONE
            val tempImageSaved = mutableListOf<ImageWithSectionId>()
            tempImageSaved.clear()
            for (i in 0 until getSectionListForImage.size) {
                for (j in 0 until getSectionListForImage[i].imageList.size) {
                    if (getSectionListForImage[i].imageList[j].tag == "old") {
                        tempImageSaved.add(ImageWithSectionId(getSectionListForImage[i].imageList[j].path.toString(),
                                getSectionListForImage[i].sectionID))
                    }
                }
            }
            findViewById<TextView>(R.id.tvImageCount).text = tempImageSaved.size.toString()
        } else {
            finalSelectedImages.clear()
            for (i in 0 until getSectionListForImage.size) {
                for (j in 0 until getSectionListForImage[i].imageList.size) {
                    if (getSectionListForImage[i].imageList[j].tag == "new") {
                        finalSelectedImages.add(ImageWithSectionId(getSectionListForImage[i].imageList[j].path.toString(),
                                getSectionListForImage[i].sectionID))
                    }
                }
            }
            if (finalSelectedImages.size > 0) {
                val builder = AlertDialog.Builder(this)
                builder.setMessage("Please Upload Selected Image")
                // OK reopens the upload card without leaving the screen.
                builder.setPositiveButton("OK") { _, _ -> findViewById<CardView>(R.id.cardImageUpload).visibility = View.VISIBLE }
                // Cancel leaves without uploading; the picked images are not sent.
                builder.setNegativeButton("Cancel") { _, _ ->
                    getTestStatus("back")
                    // Guards against a back press before the test detail arrives, when there is no
                    // question to save.
                    if (getSectionList.isNotEmpty()) {
                        getSectionList[mSecPoss].secQueList!![mQuePoss].takentime = (displayTime + t).toString()
                        insertQueTakenTime(getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(), t.toString())
                    }
                    // Stops the per-second tick; the screen itself closes when getTestStatus
                    // responds.
                    questionTimer.cancel()
                }
                val alertDialog: AlertDialog = builder.create()
                alertDialog.setCanceledOnTouchOutside(false)
                alertDialog.setCancelable(false)
                alertDialog.show()
            } else {
                getTestStatus("back")
                if (getSectionList.isNotEmpty()) {
                    getSectionList[mSecPoss].secQueList!![mQuePoss].takentime = (displayTime + t).toString()
                    insertQueTakenTime(getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(), t.toString())
                }
                questionTimer.cancel()
            }
        }
    }

    /**
     * Hides the soft keyboard using the content view's window token. Question moves call it so the
     * keyboard of a text question does not stay over the next one.
     */
    fun hideKeyboard(activity: Activity) {
        val view = activity.findViewById<View>(android.R.id.content)
        view?.let {
            val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }


    companion object {
        /**
         * Written by getTestStatus as the status id and name joined by "|".
         */
        var testStatus: String = ""
        val CAMERA_REQUESTX = 1888
        val CAMERA_REQUEST_DIAGRAM = 1888
    }
}
