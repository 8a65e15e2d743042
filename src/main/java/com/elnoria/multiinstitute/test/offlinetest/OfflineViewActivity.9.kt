package com.elnoria.multiinstitute.test.offlinetest

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.learning.asimov.networkutils.ApiClient
import com.learning.asimov.work.workmodel.HintUsedModel
import com.learning.asimov.work.workmodel.ReviewModel
import com.learning.asimov.work.workmodel.TestAnswerInsert
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.test.NavQuestionAdapter
import com.elnoria.multiinstitute.test.NavSectionAdapter
import com.elnoria.multiinstitute.test.TestDetailModel
import com.elnoria.multiinstitute.test.imageUpload.GetTestStudentImage
import com.elnoria.multiinstitute.test.imageUpload.ImageSectionList
import com.elnoria.multiinstitute.test.imageUpload.SectionNameAdapter
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.CustomProgressBar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shows a test's sections, images and question navigation, and posts answers, hint use, review
 * marks and the final submit for one test student.
 */
class OfflineViewActivity : AppCompatActivity(), NavQuestionAdapter.QueAdapterCallback,
    NavSectionAdapter.SectionAdapterCallback, OfflineWorkMcqAdapter.OfflineWorkMcqAdapterCallback,
    OfflineCheckBoxAdapter.OfflineWorkCheckboxAdapterCallback {

    lateinit var activity: Activity

    @JvmField
    var t = 0

    private var apiService: ApiInterface = ApiClient.getClient().create(ApiInterface::class.java)
    val progressBar = CustomProgressBar()

    private var testId = ""
    private var testStudentID = ""
    var duration = ""
    var remainduration = ""
    var timeduration = ""
    var isTimeBase = ""
    /**
     * Defaults to "0" so the hint counter stays hidden until the server sends "1".
     */
    var isAllowHint = "0"
    var testStatusID = ""

    val getSectionList: MutableList<TestDetailModel.SectionList> = ArrayList()
    val getSectionListForImage: MutableList<ImageSectionList> = ArrayList()
    private val getUploadedImages: MutableList<GetTestStudentImage.Datum> = ArrayList()

    private fun getTestDetail(testId: String, testStudentID: String) {

        // Returns without a request or progress dialog when no network is available.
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
                    // A null body throws here; the catch below absorbs it and the dialog is still
                    // dismissed after the try.
                    val data: TestDetailModel.Data? = response.body()!!.data

                    if (response.body()!!.status.toString() == "1" && data != null) {
                        getSectionList.addAll(data.sectionList!!)
                        // Index 0 of the section name, id and image-section lists is a "No Section
                        // Selected" placeholder with id "0", so real sections start at index 1
                        // there but at index 0 in getSectionList.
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
                        getUploadedImages()
                        //image file list
                        if (data.imageFileList != null) {
                            getImageList.addAll(data.imageFileList)
                        }
                        // With exactly one image there is nothing to move to, so the right arrow
                        // is hidden.
                        if (getImageList.size == 1) findViewById<ImageView>(R.id.ivRight).visibility = View.INVISIBLE
                        if (getImageList.size > 0) {
                            // The first image is shown whenever at least one exists.
                            posForImage = 0
                            displayImage()
                        }
                        testType = data.testtype.toString()
                        // Both a null and an empty duration end up as "0", and "0" means no
                        // overall countdown is started.
                        duration = data.duration ?: "0"
                        if (duration == "") {
                            duration = "0"
                        }

                        remainduration = data.remainduration ?: "0"
                        timeduration = data.timeduration ?: "0"
                        isAllowHint = data.hint ?: "0"
                        noOfHint = data.noofhint ?: "0"
                        usedHint = data.usedhint ?: "0"
                        isTimeBase = data.isTimeBase.toString()
                        if (!(data.timeduration.isNullOrEmpty()))
                            // Only set when timeduration is non-empty; a non-numeric value throws
                            // and the catch skips the rest of the setup.
                            perQueTime = data.timeduration?.toInt() ?: 0
                        totalQue = data.totalque.toString()

                        findViewById<RecyclerView>(R.id.nav_recyclerView).adapter =
                            NavSectionAdapter(this@OfflineViewActivity, testStatusID, getSectionList)

                        // When testStatusID is "5", no hint counter, per-question timer or overall
                        // countdown is started.
                        if (testStatusID != "5") {

                            //hint visible
                            if (isAllowHint == "1") {
                                findViewById<TextView>(R.id.tvHint).visibility = View.VISIBLE
                                // Remaining hints = allowed minus used, e.g. noofhint "5" and
                                // usedhint "2" show "Hint 3".
                                availableHint = noOfHint.toInt() - usedHint.toInt()
                                findViewById<TextView>(R.id.tvHint).text = "Hint " + availableHint
                            }

                            // Starts at once and then fires every 1000 ms.
                            QuestionTimer.scheduleAtFixedRate(
                                QuestionTimerTask(this@OfflineViewActivity),
                                0,
                                1000
                            )
                            //overall duration
                            if (duration != "0") {
                                timerDuration =
                                    DurationCountDownTimer(
                                        this@OfflineViewActivity,
                                        (remainduration.toInt() * 1000).toLong()
                                    )
                                timerDuration.start()
                            }

                        }

                        // Throws if there are no sections or the first section has no questions;
                        // the catch then skips loading any question.
                        getSectionList[0].secQueList?.get(0)!!.setSelected(true)
                        //get questions
                        loadQuestionData(0, 0)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // This runs after the try/catch, so the loading dialog closes whether parsing
                // succeeded or threw.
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
     * Sends the answer and returns; any response is ignored and a failure only shows a toast.
     * Nothing is sent without a network.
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
        // MCQsr is always sent empty from this method.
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
     * Records that a hint was used on a question; any response is ignored and a failure only shows
     * a toast.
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
     * isAuto is sent as isAutoSubmit "1" or "0".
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
                        // The submit status is fetched only when the server returns status "1";
                        // every other outcome just closes the dialog.
                        getTestStatus("submit")
                    } else {
                        progressBar.dialog.dismiss()
                    }
                } catch (e: Exception) {
                    // A parsing failure also closes the dialog so it never stays on screen.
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
     * Only TestStudentID and QuestionID are sent, and a success response triggers nothing here.
     */
    private fun setReview(isReq: String, questionID: String, review: String) {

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

}
