package com.elnoria.multiinstitute.test.offlinetest

import android.app.Activity
import android.net.Uri
import android.os.CountDownTimer
import androidx.appcompat.app.AppCompatActivity
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.test.NavQuestionAdapter
import com.elnoria.multiinstitute.test.NavSectionAdapter
import com.elnoria.multiinstitute.test.TestDetailModel
import com.elnoria.multiinstitute.test.imageUpload.GetTestStudentImage
import com.elnoria.multiinstitute.test.imageUpload.ImageSectionList
import com.elnoria.multiinstitute.test.imageUpload.ImageWithSectionId
import com.elnoria.multiinstitute.utils.CustomProgressBar
import com.elnoria.multiinstitute.utils.SessionManager
import java.util.Timer

// Offline test screen. The companion object holds the shared test status; the fields keep the
// test's settings, timers, hint counts, image and section lists, and API services.
class OfflineViewActivity : AppCompatActivity(), NavQuestionAdapter.QueAdapterCallback,
    NavSectionAdapter.SectionAdapterCallback, OfflineWorkMcqAdapter.OfflineWorkMcqAdapterCallback,
    OfflineCheckBoxAdapter.OfflineWorkCheckboxAdapterCallback {

    internal lateinit var mSessionManager: SessionManager
    lateinit var subjectId: String
    lateinit var courseId: String
    lateinit var courseName: String
    lateinit var isFrom: String
    lateinit var bandId: String
    lateinit var activity: Activity
    var displayTime: Int = 0
    var t: Int = 0
    var posForImage: Int = 0
    var perQueTime: Int = 0

    internal var apiService = ApiClient.getClient().create(ApiInterface::class.java)
    internal var apiUploadFile =
        ApiClient.getClientUploadFile().create(ApiInterface::class.java)

    /**
     * javaClass gives the runtime class, so a subclass logs under its own name.
     */
    var TAG = this.javaClass.name
    /**
     * Reading either timer before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var timer: CountDownTimer
    lateinit var timerDuration: CountDownTimer
    var availableHint: Int = 0
    val progressBar: CustomProgressBar = CustomProgressBar()

    var mSecPoss: Int = 0
    var mQuePoss: Int = 0
    var lPerQueTime: Long = 0
    var isPause: Boolean = false
    var lastqueremaintime: Int = 0
    var blastquesremaintime: Boolean = false
    var lastquePos: Int = 0
    var lastsecPos: Int = 0

    var testId = ""
    var testStudentID = ""
    var testType = ""
    var duration = ""
    var remainduration = ""
    var timeduration = ""
    var isTimeBase = ""
    /**
     * Hint settings are kept as strings defaulting to "0", so parsing them gives 0 instead of
     * failing before real values arrive.
     */
    var isAllowHint = "0"
    var noOfHint = "0"
    var usedHint = "0"
    var testStatusID = ""
    var totalQue = ""


    /**
     * These lists are val: their contents change, but the list objects are never replaced.
     */
    val getSectionList: MutableList<TestDetailModel.SectionList> = ArrayList()
    val getImageList: MutableList<TestDetailModel.ImageFile> = ArrayList()
    val getSectionListForImage: MutableList<ImageSectionList> = ArrayList()
    val getUploadedImages: MutableList<GetTestStudentImage.Datum> = ArrayList()
    val getSectionName: MutableList<String> = ArrayList()
    val getSectionId: MutableList<String> = ArrayList()

    /**
     * Each java.util.Timer starts its own background thread when constructed, so both start with
     * the activity object; once cancelled, a Timer cannot schedule again and must be replaced.
     */
    internal var questionTimer: Timer = Timer()
    private var testTakenTime = Timer()

    lateinit var selectedBelt: String
    lateinit var selectedSectionName: String
    lateinit var selectedSectionId: String
    private val finalSelectedImages: MutableList<ImageWithSectionId> = ArrayList()
    private var photoPaths = ArrayList<Uri>()
    private var fileArraySize = -1


    /**
     * Being in the companion object, testStatus is shared by every instance of this activity and
     * keeps its value when the activity is recreated, as long as the process lives.
     */
    companion object {
        var testStatus: String = ""
    }
}
