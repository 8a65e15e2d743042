package com.elnoria.multiinstitute.test

import android.app.Activity
import android.net.Uri
import android.os.CountDownTimer
import androidx.appcompat.app.AppCompatActivity
import com.learning.asimov.networkutils.ApiClient
import com.learning.asimov.work.WorkMcqAdapter
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.test.imageUpload.GetTestStudentImage
import com.elnoria.multiinstitute.test.imageUpload.ImageSectionList
import com.elnoria.multiinstitute.test.imageUpload.ImageWithSectionId
import com.elnoria.multiinstitute.utils.CustomProgressBar
import com.elnoria.multiinstitute.utils.SessionManager
import java.util.Timer

/**
 * Four adapter callback interfaces point back at this activity, so adapter events are handled
 * here.
 */
class OneByOneViewActivity : AppCompatActivity(), NavQuestionAdapter.QueAdapterCallback,
    NavSectionAdapter.SectionAdapterCallback,
    WorkMcqAdapter.WorkAdapterCallback, WorkCheckBoxAdapter.WorkAdapterCallback {

    internal var apiService = ApiClient.client.create(ApiInterface::class.java)
    internal var apiUploadFile = ApiClient.clientUploadFile.create(ApiInterface::class.java)

    var perQueTime: Int = 0
    var lPerQueTime: Long = 0
    var mQuePoss: Int = 0
    var mSecPoss: Int = 0

    var t: Int = 0
    internal lateinit var mSessionManager: SessionManager
    lateinit var courseId: String
    lateinit var subjectId: String
    lateinit var courseName: String
    lateinit var selectedBelt: String
    var displayTime: Int = 0
    var TAG = javaClass.name
    /**
     * Reading a lateinit timer before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var timer: CountDownTimer
    var isPause: Boolean=false
    var blastquesremaintime: Boolean=false
    var lastqueremaintime: Int=0
    var lastquePos: Int = 0
    var lastsecPos: Int = 0
    lateinit var timerDuration: CountDownTimer
    lateinit var bandId: String


    lateinit var selectedSectionId: String
    lateinit var selectedSectionName: String

    lateinit var isFrom: String
    val progressBar = CustomProgressBar()

    var testId: String = ""
    var testStudentID: String = ""
    var testType: String = ""
    var duration: String = ""
    var remainduration: String = ""
    var timeduration: String = ""
    var isTimeBase: String = ""
    /**
     * Hint counts are strings defaulting to "0", so they still parse as zero before test details
     * arrive.
     */
    var isAllowHint: String = "0"
    var noOfHint: String = "0"
    var usedHint: String ="0"
    var availableHint: Int = 0
    var testStatusID: String = ""
    var totalQue: String = ""
    // GetTestDetail model class
    val getSectionList: List<TestDetailModel.SectionList> = ArrayList()
    // Image Upload Section List
    val getSectionListForImage: List<ImageSectionList> = ArrayList()
    val getUploadedImages: List<GetTestStudentImage.Datum> = ArrayList()

    lateinit var activity: Activity

    val getSectionName: List<String> = ArrayList()
    val getSectionId: List<String> = ArrayList()

    /**
     * java.util.Timer starts its own background thread at construction, so the thread exists from
     * activity creation until cancel() is called.
     */
    internal var questionTimer = Timer()
    private var testTakenTime: Timer = Timer()
    private val finalSelectedImages: List<ImageWithSectionId> = ArrayList()
    private var photoPaths = ArrayList<Uri>()
    /**
     * Starts at -1, a value no real size can equal.
     */
    private var fileArraySize = -1


    /**
     * Shared by every instance and kept after the activity is destroyed, for as long as the
     * process lives.
     */
    companion object {
        var testStatus: String = ""
    }
}
