/*
 * Shows one task for a student. getTestDetail loads the dates, marks, instructions, attachments,
 * sections and saved answer, then getUploadedImages groups the student's stored images under those
 * sections. Each edit of the answer box is sent at once. Images go through uploadDocument and then
 * addImageToTest, which sends the next queued image and reloads the image list. A countdown from
 * the remaining time can submit on its own, and a Timer reports five seconds of use every five
 * seconds while the screen is resumed. Submitting or backing out goes through getTestStatus, which
 * stores the status in testStatus and closes the screen.
 */
package com.elnoria.multiinstitute.task

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.airbnb.lottie.LottieAnimationView
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.learning.asimov.networkutils.ApiClient
import com.learning.asimov.work.workmodel.TestAnswerInsert
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.dashboard.DrawerActivity
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.test.InsertWatchedContentModel
import com.elnoria.multiinstitute.test.TestStatusPojo
import com.elnoria.multiinstitute.test.imageUpload.CustomAdapter
import com.elnoria.multiinstitute.test.imageUpload.GetTestStudentImage
import com.elnoria.multiinstitute.test.imageUpload.ImageSectionList
import com.elnoria.multiinstitute.test.imageUpload.ImageWithSectionId
import com.elnoria.multiinstitute.test.imageUpload.UploadTestLiteImage
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.CustomProgressBar
import com.elnoria.multiinstitute.utils.FilePath
import com.elnoria.multiinstitute.utils.SessionManager

import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.FilePickerConst

import kotlinx.android.synthetic.main.activity_task_detail.*

import java.io.File
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TaskDetailActivity : AppCompatActivity() {
    internal var apiService = ApiClient.getClient().create(ApiInterface::class.java)
    /**
     * A separate client used only by uploadDocument for the multipart file post; every other
     * request here goes through apiService.
     */
    internal var apiUploadFile = ApiClient.getClientUploadFile().create(ApiInterface::class.java)
    internal lateinit var mSessionManager: SessionManager
    var TAG = javaClass.name
    val progressBar = CustomProgressBar()
    /**
     * testId and testStudentID come from the launching intent and go into most requests. A missing
     * extra turns into the text "null" through toString; the fields stay "" only when the intent
     * has no extras at all.
     */
    var testId: String = ""
    var testStudentID: String = ""
    var testType: String = ""
    var lPerQueTime: Long = 0
    var isPause = false
    var perQueTime: Int = 0
    var duration: String = ""
    var blastquesremaintime: Boolean = false
    var lastqueremaintime: Int = 0
    var remainduration: String = ""
    private var t: Int = 0
    private var displayTime: Int = 0
    var timeduration: String = ""
    var isTimeBase: String = ""
    var isAllowHint: String = "0"
    var noOfHint: String = "0"
    var usedHint: String = "0"
    var availableHint: Int = 0
    /**
     * testStatusID "5" switches the screen to read-only. onCreate hides submit and disables the
     * answer box. getTestDetail shows the answer as a web page and skips the placeholder image
     * entry, the hint count and the countdown. TaskSectionNameAdapter is also given the id.
     */
    var testStatusID: String = ""
    var totalQue: String = ""
    lateinit var courseId: String
    lateinit var subjectId: String
    lateinit var isFrom: String
    lateinit var bandId: String
    lateinit var courseName: String
    lateinit var selectedBelt: String
    lateinit var selectedSectionName: String
    lateinit var timer: CountDownTimer
    lateinit var timerDuration: CountDownTimer
    /**
     * getSectionList and getImageList are filled once from the detail response. getSectionList
     * remains the source from which getSectionListForImage is rebuilt on each image refresh.
     */
    val getSectionList: MutableList<TaskDetailModel.SectionList> = ArrayList()
    val getImageList: MutableList<TaskDetailModel.ImageFile> = ArrayList()
    /**
     * After the details load, entry 0 is a section with id "0" and an empty name, followed by one
     * entry per task section in server order. The adapter on rvSectionName holds this same list
     * object, so the list is changed in place and never replaced.
     */
    val getSectionListForImage: MutableList<ImageSectionList> = ArrayList()
    val getUploadedImages: MutableList<GetTestStudentImage.Datum> = ArrayList()
    /**
     * getSectionName and getSectionId are parallel lists for the section spinner: the same
     * position gives a name and its id. With sections A (id 12) and B (id 15) they hold ["", "A",
     * "B"] and ["0", "12", "15"], so the blank first choice maps to section "0".
     */
    val getSectionName: MutableList<String> = ArrayList()
    val getSectionId: MutableList<String> = ArrayList()
    lateinit var activity: Activity
    internal var questionTimer = Timer()
    var mQuePoss: Int = 0
    var mSecPoss: Int = 0
    var lastquePos: Int = 0
    var lastsecPos: Int = 0
    /**
     * Replaced by a new Timer in each onResume, since a cancelled java.util.Timer rejects further
     * scheduling; onPause cancels it.
     */
    private var testTakenTime = Timer()
    /**
     * "0" matches the id of the blank first section, so images picked before any spinner choice go
     * under that section.
     */
    var selectedSectionId = "0"

    companion object {
        /**
         * getTestStatus sets this to "statusId|statusName" just before a normal finish. Being in
         * the companion, it stays readable after this screen is gone.
         */
        var testStatus = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_detail)
        mSessionManager = SessionManager(this@TaskDetailActivity)
        activity = this@TaskDetailActivity
        imgBack.setOnClickListener { onBackPressed() }
        val mExtras = intent.extras
        // Without extras, the lateinit ids such as courseId and subjectId stay unset and no
        // details are requested. The lists used by the spinner and the upload then stay empty.
        if (mExtras != null) {
            txtSubjectName.text = mExtras.getString("testName").toString()
            testId = mExtras.getString("testId").toString()
            testStudentID = mExtras.getString("testStudentID").toString()
            testStatusID = mExtras.getString("testStatusID").toString()
            courseId = mExtras.getString("courseId").toString()
            subjectId = mExtras.getString("subjectId").toString()
            isFrom = "" + mExtras.getString("isFrom")
            bandId = "" + mExtras.getString("bandId")
            courseName = "" + mExtras.getString("courseName")
            selectedBelt = "" + mExtras.getString("selectedBelt")
            // The request is only queued here; its callback arrives later on the main thread,
            // after the listeners below are set.
            getTestDetail(testId, testStudentID)
        }
        // Checked against the value just read from the extras; "5" turns off editing and shows the
        // obtained marks.
        if(testStatusID=="5"){
            imgSubmit.visibility = View.GONE
            llObtainMarks.visibility = View.VISIBLE
            edtAnswer.isEnabled = false
        }
        imgSubmit.setOnClickListener {
            // false marks a manual submit; the countdown in getTestDetail passes true.
            testSubmit(false)
        }

        ivCloseImageUpload.setOnClickListener {
            cardImageUpload.visibility = View.GONE
        }

        ivImageUpload.setOnClickListener {
            cardImageUpload.visibility = View.VISIBLE


            // The adapter is rebuilt each time the card opens, from getSectionName, which is
            // filled only when the details load, so opening the card before that shows an empty
            // spinner. The cast works because the field is created as an ArrayList.
            val customDropDownAdapter = CustomAdapter(applicationContext, getSectionName as ArrayList<String>)
            spinnerSelectSection.adapter = customDropDownAdapter


            spinnerSelectSection.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {


                    // position indexes both parallel lists at once; the log shows the name
                    // followed by the id with no separator.
                    Log.d("Selected Section-->", getSectionName.get(position) + getSectionId.get(position))

                    selectedSectionName = getSectionName.get(position)
                    // selectedSectionId is read by onActivityResult, which sends picked files
                    // under it.
                    selectedSectionId = getSectionId.get(position)

                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }
        // onTextChanged sends the whole current text on each change, so every keystroke is a
        // separate request. The setText of the saved answer in getTestDetail also fires it,
        // sending that answer back. The other two callbacks only log.
        val textListener: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                Log.e("beforeTextChanged->",s.toString())
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Log.e("onTextChanged->",s.toString())
                insertAnswer(s.toString())
            }

            override fun afterTextChanged(s: Editable) {
                Log.e("afterTextChanged->",s.toString())
            }
        }
        edtAnswer.addTextChangedListener(textListener)
        ivSelectImage.setOnClickListener {
            // Dexter asks for READ_EXTERNAL_STORAGE. Only when all requested permissions are
            // granted does the picker open, for up to 10 photos without camera, video or GIFs,
            // under request code 111, which onActivityResult matches.
            Dexter.withActivity(this)
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                        if (report != null && report.areAllPermissionsGranted()) {
                            FilePickerBuilder.getInstance()
                                .setMaxCount(10) //optional
                                .enableCameraSupport(false)
                                .enableVideoPicker(false)
                                .showGifs(false)
                                .pickPhoto(this@TaskDetailActivity, 111)
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(
                        permissions: List<PermissionRequest>?,
                        token: PermissionToken?
                    ) {
                        // Lets the system permission dialog go ahead without showing a rationale
                        // first.
                        token?.continuePermissionRequest()
                    }
                }).withErrorListener {

                }.check()

        }

        // Collects each image tagged "new" across all sections, in section order, into
        // finalSelectedImages, and sends them one at a time. With three new images fileArraySize
        // ends at 2. Index 2 goes out here and the counter drops to 1; each addImageToTest
        // response then sends 1 and then 0. The counter reaching -1 ends the chain.
        ivUpload.setOnClickListener {
            // Clearing and resetting first means a new click restarts the queue, even if an
            // earlier chain stopped part way.
            finalSelectedImages.clear()
            fileArraySize = -1
            // 0..size-1 is an empty range when size is 0, so with no sections or no images the
            // loops are simply skipped.
            for (secPos in 0..getSectionListForImage.size - 1) {
                for (imgPos in 0..getSectionListForImage.get(secPos).imageList.size - 1) {
                    if (getSectionListForImage.get(secPos).imageList.get(imgPos).tag.equals("new")) {
                        finalSelectedImages.add(
                            ImageWithSectionId(getSectionListForImage.get(secPos).imageList.get(imgPos).path.toString(), getSectionListForImage.get(secPos).sectionID)
                        )

                        Log.d("FINAL IMG-->", getSectionListForImage.get(secPos).imageList.get(imgPos).path.toString())
                        // Ends equal to the last index of finalSelectedImages, or -1 when nothing
                        // was added.
                        fileArraySize = fileArraySize + 1
                    }
                }
            }
            // With no "new" images fileArraySize stays -1 and nothing is sent. Otherwise the entry
            // at that index goes out, then the counter steps down by one; each added image sends
            // the next.
            if (fileArraySize >= 0) {
                uploadDocument(File(finalSelectedImages.get(fileArraySize).path.toString()), finalSelectedImages.get(fileArraySize).secId.toString())
                fileArraySize = fileArraySize - 1
            }
        }
    }

    /**
     * Shared by the ivUpload handler and addImageToTest's callback. fileArraySize is the index of
     * the next queued image to send, -1 when the queue is empty, and it only counts down.
     */
    val finalSelectedImages: MutableList<ImageWithSectionId> = ArrayList()
    var fileArraySize = -1

    /**
     * Handles only picker results with code 111, RESULT_OK and a non-null intent. Each picked Uri
     * is resolved to a file path and uploaded right away, so these uploads run side by side rather
     * than in the ivUpload chain.
     */
    override fun onActivityResult(requestCode: Int, responseCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, responseCode, intent)
        var allPaths = ArrayList<Uri>()
        if (requestCode == 111 && responseCode == Activity.RESULT_OK && null != intent) {
            // The !! throws if the result carries no selected-media list.
            allPaths = intent.getParcelableArrayListExtra<Uri>(FilePickerConst.KEY_SELECTED_MEDIA)!!

            val imageFilePaths = ArrayList<Uri>()
            imageFilePaths.addAll(allPaths)
            for (j in 0 until imageFilePaths.size) {
                val pathParts = FilePath.getPath(activity, imageFilePaths[j]).split(("/"))
                val fileName = pathParts[pathParts.size - 1]
                val file = File(FilePath.getPath(activity, imageFilePaths[j]))


                // Picked files are uploaded at once under the section chosen in the upload card,
                // "0" while none is.
                uploadDocument(file, selectedSectionId)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        isPause = true
        // Stops the five-second time reports while the screen is not in front.
        testTakenTime.cancel()
    }

    /**
     * Also runs right after onCreate, so reporting starts as soon as the screen shows. A fresh
     * Timer is needed because onPause cancelled the old one.
     */
    override fun onResume() {
        super.onResume()
        isPause = false
        testTakenTime = Timer()
        insertUserTimeUsed()
    }

    /**
     * When offline it returns before the spinner is shown, leaving the screen unfilled.
     */
    private fun getTestDetail(testId: String, testStudentID: String) {
        if (!AppUtils.isNetworkAvailable(this@TaskDetailActivity, true))
            return
        progressBar.show(this@TaskDetailActivity, "Loading...")
        val map = HashMap<String, String?>()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["TestID"] = testId
        map["TestStudentID"] = testStudentID
        val call = apiService.getTaskDetailFull(map)
        call.enqueue(object : Callback<TaskDetailModel> {
            override fun onResponse(call: Call<TaskDetailModel>, response: Response<TaskDetailModel>) {
                try {
                    // A null body throws at the !!. The catch swallows the exception, and the
                    // dismiss after the catch still runs.
                    if (response.body()!!.status.toString() == "1") {
                        val getDetails = response.body()!!.data
                        if (getDetails != null) {
                            // addAll appends, which relies on a single call per screen. A null
                            // sectionList or imageFileList throws here and skips all the UI setup
                            // below.
                            getSectionList.addAll(getDetails.sectionList!!)
                            getImageList.addAll(getDetails.imageFileList!!)

                            tvStartTime.text = getDetails.startdate
                            tvDeadLine.text = getDetails.enddate
                            tvMark.text = getDetails.totalmark
                            // Fires the answer watcher, so the loaded answer is sent back through
                            // insertAnswer.
                            edtAnswer.setText(getDetails.gAnswer)
                            tvObtainMark.text = getDetails.obtainmark

                            // In read-only mode the answer is shown in a WebView. htmlEncode
                            // escapes it, so any markup in the answer appears as text instead of
                            // being rendered.
                            if(testStatusID=="5"){
                                edtAnswer.visibility = View.GONE
                                tvYourAnswer.visibility = View.VISIBLE
                                wvAnswer.visibility = View.VISIBLE
                                wvAnswer.loadDataWithBaseURL(
                                    AppUtils.QUE_CONTAIN_URL,
                                    TextUtils.htmlEncode(getDetails.gAnswer.toString()),
                                    "text/html",
                                    "UTF-8",
                                    null
                                )
                            }
                            if (getDetails.gRemarks.isNullOrEmpty()) {
                                cardRemark.visibility = View.GONE
                            } else {

                                cardRemark.visibility = View.VISIBLE
                                tvRemark.text = getDetails.gRemarks
                            }

                            if (getDetails.instruction.isNullOrEmpty()) {
                                cardDes.visibility = View.GONE
                            } else {

                                cardDes.visibility = View.VISIBLE
                                // Instructions are loaded as HTML without escaping; relative links
                                // and images resolve against QUE_CONTAIN_URL.
                                tvDes.loadDataWithBaseURL(
                                    AppUtils.QUE_CONTAIN_URL,
                                    getDetails.instruction.toString(),
                                    "text/html",
                                    "UTF-8",
                                    null
                                )
                            }

                            rvAttachments.adapter = TaskAttachmentAdapter(getImageList, this@TaskDetailActivity)


                            // Adds the placeholder section "0" and then one entry per section to
                            // all three section lists, keeping them index-aligned for the spinner.
                            getSectionListForImage.add(
                                ImageSectionList("0", "")
                            )
                            getSectionName.add("")
                            getSectionId.add("0")
                            for (secPos in 0..getSectionList.size - 1) {
                                getSectionName.add(getSectionList.get(secPos).name.toString())
                                getSectionId.add(getSectionList.get(secPos).sectionID.toString())
                                getSectionListForImage.add(
                                    ImageSectionList(getSectionList[secPos].sectionID.toString(), getSectionList[secPos].name.toString())
                                )
                            }
                            if(testStatusID!="5"){
                                // The empty ImageList entry goes only into section "0", and only
                                // while the task is editable; getUploadedImages adds it again in
                                // the same case when it rebuilds.
                                getSectionListForImage.get(0).imageList.add(ImageSectionList.ImageList("", "", "", ""))
                            }
                            if (getSectionListForImage.size > 0) {
                                tvAttchLabel.visibility = View.VISIBLE
                            }

                            // The adapter keeps this list object. getUploadedImages edits it in
                            // place and calls notifyDataSetChanged, so the field must not be
                            // reassigned.
                            rvSectionName.adapter = TaskSectionNameAdapter(testStudentID, testStatusID,
                                getSectionListForImage as ArrayList<ImageSectionList>, this@TaskDetailActivity)

                            // Started after the adapter is set, so the refresh has an adapter to
                            // notify; it clears and rebuilds getSectionListForImage with the
                            // stored images.
                            getUploadedImages()



                            testType = getDetails.testtype.toString()
                            // A null or empty duration becomes "0", and "0" is the only value that
                            // skips the countdown.
                            duration = getDetails.duration ?: "0"
                            if (duration == "") {
                                duration = "0"
                            }
                            remainduration = getDetails.remainduration ?: "0"
                            timeduration = getDetails.timeduration ?: "0"
                            isAllowHint = getDetails.hint ?: "0"
                            noOfHint = getDetails.noofhint ?: "0"
                            usedHint = getDetails.usedhint ?: "0"
                            isTimeBase = getDetails.isTimeBase.toString()
                            if (!getDetails.timeduration.isNullOrEmpty()) {
                                // Non-numeric text here throws NumberFormatException, which is
                                // caught below and skips everything after it, including the
                                // countdown.
                                perQueTime = getDetails.timeduration.toString().toInt()
                            }
                            totalQue = getDetails.totalque.toString()

                            if(testStatusID!="5"){
                            if (isAllowHint == "1") {
                                // With noofhint "5" and usedhint "2", availableHint is 3;
                                // non-numeric counts throw and end the setup early.
                                availableHint = noOfHint.toInt() - usedHint.toInt()
                            }


                            // duration only decides whether a countdown runs. Its length comes
                            // from remainduration, and non-numeric text there throws before the
                            // timer starts.
                            if (duration != "0") {

                                // remaining seconds converted to milliseconds; auto-submits when it runs out
                                val millisUntilFinished = remainduration.toInt() * 1000.toLong()
                                // With remainduration "90" it runs for 90,000 ms, ticking every
                                // 1,000 ms, and onFinish sends an automatic submit.
                                timerDuration = object : CountDownTimer(millisUntilFinished, 1000) {
                                    override fun onTick(millisUntilFinished: Long) {

                                        // Splits the remaining time into days, hours, minutes and
                                        // seconds by subtracting the larger units. 3,725,000 ms
                                        // gives 0 days, 1 hour, 62 - 60 = 2 minutes and 3725 - 120
                                        // - 3600 = 5 seconds. Only minutes and seconds are logged.
                                        val days = TimeUnit.MILLISECONDS.toDays(millisUntilFinished).toInt()
                                        val hours = (TimeUnit.MILLISECONDS.toHours(millisUntilFinished) -
                                                TimeUnit.DAYS.toHours(days.toLong()).toInt())
                                        val min = (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                                TimeUnit.HOURS.toMinutes(hours.toLong()) -
                                                TimeUnit.DAYS.toMinutes(days.toLong()).toInt())
                                        val sec = (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                                TimeUnit.MINUTES.toSeconds(min.toLong()) -
                                                TimeUnit.HOURS.toSeconds(hours.toLong()) -
                                                TimeUnit.DAYS.toSeconds(days.toLong()).toInt())

                                        Log.e("Per Que Timer ==>", "MIN-> $min" + "SEC->" + sec)
                                    }

                                    override fun onFinish() {
                                        testSubmit(true)
                                    }
                                }
                                timerDuration.start()
                            }
                        }

                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Runs after the try/catch, so the spinner closes whether parsing succeeded or
                // threw.
                progressBar.dialog.dismiss()
            }

            override fun onFailure(call: Call<TaskDetailModel>, t: Throwable) {
                // On failure the lists stay empty and only a toast is shown.
                Log.e(TAG, t.toString())

                Toast.makeText(
                    this@TaskDetailActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()

                progressBar.dialog.dismiss()
            }
        })
    }

    /**
     * isAuto picks isAutoSubmit "1" or "0". A reply with status "1" leads to getTestStatus, which
     * closes the screen. Any other reply, a null body or a failure only closes the spinner and
     * keeps the screen open.
     */
    fun testSubmit(isAuto: Boolean) {
        if (!AppUtils.isNetworkAvailable(this@TaskDetailActivity, true))
            return
        progressBar.show(this@TaskDetailActivity, "Loading...")
        val map = HashMap<String, String>()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["UserId"] = mSessionManager.getFromPref("userid")
        map["TestStudentID"] = testStudentID
        map["TestID"] = testId
        if (isAuto) map["isAutoSubmit"] = "1"
        else map["isAutoSubmit"] = "0"
        val call = apiService.submitTask(map)
        call.enqueue(object : Callback<TestAnswerInsert> {
            override fun onResponse(call: Call<TestAnswerInsert>, response: Response<TestAnswerInsert>) {
                try {
                    if (response.body()?.status == "1") {
                        Toast.makeText(this@TaskDetailActivity, "Task Submitted!!", Toast.LENGTH_SHORT).show()
                        // The spinner is closed before getTestStatus opens it again.
                        progressBar.dialog.dismiss()
                        getTestStatus("submit")

                    } else {
                        progressBar.dialog.dismiss()
                    }
                } catch (e: Exception) {
                    progressBar.dialog.dismiss()
                }
            }

            override fun onFailure(call: Call<TestAnswerInsert>, t: Throwable) {
                Log.e(TAG, t.toString())
                progressBar.dialog.dismiss()
                Toast.makeText(
                    this@TaskDetailActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    /**
     * Runs without a spinner. Only a reply with status "1" rebuilds the lists; a null body or
     * another status leaves the current grouping in place, and exceptions are swallowed.
     */
    private fun getUploadedImages() {
        if (!AppUtils.isNetworkAvailable(this@TaskDetailActivity, true))
            return

        val map = HashMap<String, String>()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["TestStudentID"] = testStudentID
        val call = apiService.getTestStudentImage(map)
        call.enqueue(object : Callback<GetTestStudentImage> {
            override fun onResponse(call: Call<GetTestStudentImage>, response: Response<GetTestStudentImage>) {
                try {
                    if (response.body() != null && response.body()!!.status == "1") {
                        // Cleared before refilling, so repeated refreshes after each upload do not
                        // stack entries.
                        getUploadedImages.clear()
                        val list = response.body()!!.data
                        if (list != null) {
                            getUploadedImages.addAll(list)
                        }
                        getSectionListForImage.clear()
                        getSectionListForImage.add(
                            ImageSectionList("0", "")
                        )
                        for (secPos in 0..getSectionList.size - 1) {
                            getSectionListForImage.add(
                                ImageSectionList(getSectionList[secPos].sectionID.toString(), getSectionList[secPos].name.toString())
                            )
                        }
                        if(testStatusID!="5"){
                            // Rebuilding from scratch keeps repeated calls from duplicating
                            // entries. After the clear, the placeholder section "0" and the
                            // task's sections are present for the matching loop below.
                            getSectionListForImage.get(0).imageList.add(ImageSectionList.ImageList("", "", "", ""))
                        }


                        // Each stored image goes into the section whose id equals its sectionID,
                        // as a full URL under Upload/ with tag "old", so ivUpload skips it. Images
                        // with section ids "12", "12" and "0" put two entries in section 12 and
                        // one in section "0" after the placeholder. An image whose section is not
                        // listed is dropped.
                        for (secPos in 0..getSectionListForImage.size - 1) {
                            for (imgPos in 0..getUploadedImages.size - 1) {

                                if (getSectionListForImage[secPos].sectionID == getUploadedImages.get(imgPos).sectionID) {
                                    getSectionListForImage[secPos].imageList.add(
                                        ImageSectionList.ImageList(
                                            AppUtils.QUE_CONTAIN_URL + "Upload/" + getUploadedImages.get(imgPos).fileName, getUploadedImages.get(imgPos).fileName, "old", getUploadedImages.get(imgPos).id
                                        )
                                    )
                                }

                            }
                        }


                        // The ?. does nothing if no adapter is set; getTestDetail sets one before
                        // the first refresh.
                        rvSectionName.adapter?.notifyDataSetChanged()
                    }

                } catch (e: Exception) {

                }

            }

            // On failure the current grouping stays and a toast is shown.
            override fun onFailure(call: Call<GetTestStudentImage>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(
                    this@TaskDetailActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    private fun insertQueTakenTime(questionID: String, queTakenTime: String) {

        if (testStatusID != "5") {

            if (!AppUtils.isNetworkAvailable(this@TaskDetailActivity, true))
                return
            val map = HashMap<String, String>()
            map["TokenId"] = AppUtils.TOKEN_ID
            map["UserId"] = mSessionManager.getFromPref("userid")
            map["TestStudentID"] = testStudentID
            map["TestID"] = testId
            map["QuestionID"] = questionID
            map["QueTakenTime"] = queTakenTime

            val call = apiService.insertQueTakenTime(map)
            call.enqueue(object : Callback<TestAnswerInsert> {
                override fun onResponse(call: Call<TestAnswerInsert>, response: Response<TestAnswerInsert>) {
                }

                override fun onFailure(call: Call<TestAnswerInsert>, t: Throwable) {
                    Log.e(TAG, t.toString())

                    Toast.makeText(
                        this@TaskDetailActivity,
                        "Something went wrong.Please try again later !!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
        }
    }

    /**
     * Schedules a repeating task every 5,000 ms, starting at once, on the Timer's own thread, and
     * switches to the main thread for the request. Each tick reports "sec" = "5", so one minute on
     * screen sends twelve reports totalling 60 seconds.
     */
    private fun insertUserTimeUsed() {
        testTakenTime.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                activity.runOnUiThread { insertUserTimeUsedDate() }
            }
        }, 0, 5000)

    }

    /**
     * The reply is ignored and a failure is only logged. Ticks while offline return early, so
     * their seconds are not reported.
     */
    private fun insertUserTimeUsedDate() {
        if (!AppUtils.isNetworkAvailable(activity, true))
            return
        val map = HashMap<String, String>()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["TestStudentID"] = testStudentID
        map["sec"] = "5"
        val call = apiService.insertUserTimeUsedDate(map)
        call.enqueue(object : Callback<InsertWatchedContentModel> {
            override fun onResponse(call: Call<InsertWatchedContentModel>, response: Response<InsertWatchedContentModel>) {
            }

            override fun onFailure(call: Call<InsertWatchedContentModel>, t: Throwable) {
                Log.e(TAG, t.toString())
            }
        })

    }

    /**
     * Once the request is sent, every outcome ends this screen. A reply with status "1" stores the
     * status and finishes back to the previous screen; any other reply, an exception or a failure
     * opens DrawerActivity and finishes. Offline it returns at once, so a back press then does
     * nothing.
     */
    private fun getTestStatus(isFrom: String) {
        if (!AppUtils.isNetworkAvailable(activity, true))
            return
        progressBar.show(this@TaskDetailActivity, "Loading...")
        val map = HashMap<String, String>()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["TestStudentID"] = testStudentID
        map["TestID"] = testId
        val call = apiService.getTestStatus(map)
        call.enqueue(object : Callback<TestStatusPojo> {
            override fun onResponse(call: Call<TestStatusPojo>, response: Response<TestStatusPojo>) {
                progressBar.dialog.dismiss()
                try {
                    var body = response.body()

                    if (body?.status == "1") {
                        // For statusId "4" and statusName "Done" this stores "4|Done". An
                        // exception while reading the reply takes the DrawerActivity route in the
                        // catch.
                        testStatus = body.data.statusId + "|" + body.data.statusName

                        finish()
                    } else {

                        var intent = Intent(activity, DrawerActivity::class.java)
                        startActivity(intent)
                        finish()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()

                    var intent = Intent(activity, DrawerActivity::class.java)
                    startActivity(intent)
                    finish()

                }
            }

            override fun onFailure(call: Call<TestStatusPojo>, t: Throwable) {
                Log.e(TAG, t.toString())
                progressBar.dialog.dismiss()

                var intent = Intent(activity, DrawerActivity::class.java)
                startActivity(intent)
                finish()
            }
        })

    }

    /**
     * Shows the Lottie animation, posts the file as multipart field "uploadfile" together with the
     * token, and reads a JSON reply. When "Key" is true, "Value" is split on "|" with trailing
     * empty parts dropped. Its first part goes with secId to addImageToTest, so "photo.jpg|extra"
     * gives "photo.jpg". An empty Value leaves no parts, so result[0] throws and is caught.
     */
    private fun uploadDocument(file: File, secId: String) {
        if (!AppUtils.isNetworkAvailable(this@TaskDetailActivity, true))
            return
        var lottieAnimationView = findViewById<LottieAnimationView>(R.id.lottieAnimationView)
        lottieAnimationView.visibility = View.VISIBLE
        val requestBody = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
        val fileToUpload = MultipartBody.Part.createFormData("uploadfile", file.name, requestBody)
        var tokenId: RequestBody = RequestBody.create(MultipartBody.FORM, AppUtils.TOKEN_ID)
        var putImageApi = apiUploadFile.uploadTestImages(
            tokenId, fileToUpload
        )
        putImageApi.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                try {
                    if (response.body() != null) {
                        // string() consumes the body stream, which can be read only once, so the
                        // text is kept in responseString.
                        val responseString = response.body()!!.string()
                        val jsonObj = JSONObject(responseString)
                        val key = jsonObj.optBoolean("Key")
                        if (key) {
                            val value = jsonObj.optString("Value")
                            val regex = Regex("\\|")
                            val result = value.split(regex).dropLastWhile {
                                it.isEmpty()
                            }.toTypedArray()
                            val image = result[0]
                            Log.d("UPLOAD==>", image)

                            addImageToTest(result[0], secId)

                        } else {
                            // A false Key stops here, so addImageToTest is not called and any
                            // images still queued by ivUpload are not sent.
                            Toast.makeText(applicationContext, "Something went wrong !! Please try again", Toast.LENGTH_SHORT).show()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Hidden on every response, whether parsing succeeded or threw.
                var lottieAnimationView = findViewById<LottieAnimationView>(R.id.lottieAnimationView)
                lottieAnimationView.visibility = View.GONE
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(applicationContext, resources.getString(R.string.sww), Toast.LENGTH_SHORT).show()
                var lottieAnimationView = findViewById<LottieAnimationView>(R.id.lottieAnimationView)
                lottieAnimationView.visibility = View.GONE
            }
        })
    }

    /**
     * Records the uploaded file name against the student's test and section. Any response, not
     * just a success, sends the next queued image and refreshes the grouped image list. A failure
     * only hides the animation, leaving the rest of the queue unsent until ivUpload is pressed
     * again.
     */
    private fun addImageToTest(fileName: String, sectionID: String) {
        if (!AppUtils.isNetworkAvailable(this@TaskDetailActivity, true))
            return
        var lottieAnimationView = findViewById<LottieAnimationView>(R.id.lottieAnimationView)
        lottieAnimationView.visibility = View.VISIBLE
        val map = HashMap<String, String>()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["UserId"] = mSessionManager.getFromPref("userid")
        map["TestStudentID"] = testStudentID
        map["FileName"] = fileName
        map["SectionID"] = sectionID
        val call = apiService.uploadTestLiteImage(map)
        call.enqueue(object : Callback<UploadTestLiteImage> {
            override fun onResponse(
                call: Call<UploadTestLiteImage>,
                response: Response<UploadTestLiteImage>
            ) {
                try {
                    // The other new images of an upload go one after another, from the last index
                    // down.
                    if (fileArraySize >= 0) {
                        uploadDocument(File(finalSelectedImages.get(fileArraySize).path.toString()), finalSelectedImages.get(fileArraySize).secId.toString())
                        fileArraySize = fileArraySize - 1
                    }
                    // Refreshes after each recorded image, so the new entry shows as "old" under
                    // its section.
                    getUploadedImages()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                var lottieAnimationView = findViewById<LottieAnimationView>(R.id.lottieAnimationView)
                lottieAnimationView.visibility = View.GONE
            }

            override fun onFailure(call: Call<UploadTestLiteImage>, t: Throwable) {
                var lottieAnimationView = findViewById<LottieAnimationView>(R.id.lottieAnimationView)
                lottieAnimationView.visibility = View.GONE

            }
        })


    }

    //************************************ Answer Insert ****************

    private fun insertAnswer(ans: String) {
        // Sends the full answer text each time. The reply is ignored, a failure only hides the
        // Lottie animation, and edits made while offline are not sent.
        if (!AppUtils.isNetworkAvailable(this@TaskDetailActivity, true))
            return
        val map = HashMap<String, String?>()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["UserId"] = mSessionManager.getFromPref("userid")
        map["TestStudentID"] = testStudentID
        map["TestID"] = testId
        map["Answer"] = ans
        val call = apiService.insertTaskAnswer(map)
        call.enqueue(object : Callback<TestAnswerInsert> {
            override fun onResponse(call: Call<TestAnswerInsert>, response: Response<TestAnswerInsert>) {
            }

            override fun onFailure(call: Call<TestAnswerInsert>, t: Throwable) {
                var lottieAnimationView = findViewById<LottieAnimationView>(R.id.lottieAnimationView)
                lottieAnimationView.visibility = View.GONE

            }
        })
    }

    override fun onDestroy() {
        // timerDuration is set only when the details load in editable mode with a non-"0"
        // duration, so the isInitialized check below avoids touching an unset lateinit.
        super.onDestroy()
        // A countdown left running would submit the task after the screen is gone.
        if (::timerDuration.isInitialized) timerDuration.cancel()
    }

    /**
     * A back press first closes the hint card, then the upload card. Only when neither is shown
     * does it go through getTestStatus, which ends the screen; super.onBackPressed is not called
     * here.
     */
    override fun onBackPressed() {
        if ((findViewById<View>(R.id.cardHint) as CardView).visibility == View.VISIBLE) (findViewById<View>(R.id.cardHint) as CardView).setVisibility(
            View.GONE
        )
        else if ((findViewById<View>(R.id.cardImageUpload) as CardView).visibility == View.VISIBLE) (findViewById<View>(R.id.cardImageUpload) as CardView).setVisibility(
            View.GONE
        )
        else getTestStatus("back")

    }

}
