package com.elnoria.multiinstitute.test

import android.app.Activity
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.learning.asimov.networkutils.ApiClient
import com.learning.asimov.work.WorkMcqAdapter
import com.learning.asimov.work.workmodel.HintUsedModel
import com.learning.asimov.work.workmodel.ReviewModel
import com.learning.asimov.work.workmodel.TestAnswerInsert
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.test.imageUpload.GetTestStudentImage
import com.elnoria.multiinstitute.test.imageUpload.ImageSectionList
import com.elnoria.multiinstitute.test.imageUpload.SectionNameAdapter
import com.elnoria.multiinstitute.utils.AppUtils.TOKEN_ID
import com.elnoria.multiinstitute.utils.AppUtils.isNetworkAvailable
import com.elnoria.multiinstitute.utils.CustomProgressBar
import java.util.ArrayList
import java.util.HashMap
import java.util.TimerTask
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Loads test details, submits answers, hints, review flags and the final submission over the
// network, and fills the section and navigation lists.
class OneByOneViewActivity : AppCompatActivity(), NavQuestionAdapter.QueAdapterCallback, NavSectionAdapter.SectionAdapterCallback, WorkMcqAdapter.WorkAdapterCallback, WorkCheckBoxAdapter.WorkAdapterCallback {
    lateinit var activity: Activity
    var t = 0
    private var apiService: ApiInterface = ApiClient.getClient().create(ApiInterface::class.java)
    val progressBar = CustomProgressBar()
    private var testId = ""
    private var testStudentID = ""
    var duration = ""
    var remainduration = ""
    var timeduration = ""
    var isTimeBase = ""
    var isAllowHint = "0"
    var testStatusID = ""
    val getSectionList: MutableList<TestDetailModel.SectionList> = mutableListOf()
    val getSectionListForImage: MutableList<ImageSectionList> = mutableListOf()
    private val getUploadedImages: MutableList<GetTestStudentImage.Datum> = mutableListOf()
    private fun getTestDetail(testId: String, TestStudentID: String) {

        // With no network the method returns before showing the progress dialog, so no dismissal
        // is needed on this path.
        if (!isNetworkAvailable(this, true)) {
            return
        }
        progressBar.show(this, "Loading...")
        val map: MutableMap<String, String> = HashMap()
        map["TokenId"] = TOKEN_ID
        map["TestID"] = testId
        map["TestStudentID"] = TestStudentID
        apiService.getWorkTestDetail(map).enqueue(object : Callback<TestDetailModel?> {

            override fun onResponse(call: Call<TestDetailModel?>, response: Response<TestDetailModel?>) {

                try {
                    // A null body makes the !! throw; the catch below absorbs it and every other
                    // exception in this block, and the dialog is still dismissed at the end.
                    if (response.body()!!.status.toString() == "1") {
                        val data = response.body()!!.data
                        if (data != null) {

                            getSectionList.addAll(data.sectionList!!)

                            // Index 0 of getSectionListForImage, getSectionName and getSectionId
                            // is a "No Section Selected" entry with id "0", so each real section
                            // sits one position later than in getSectionList; getSectionList[0]
                            // appears at index 1 in all three.
                            this@OneByOneViewActivity.getSectionListForImage.add(ImageSectionList("0", "No Section Selected"))
                            this@OneByOneViewActivity.getSectionName.add("No Section Selected")
                            this@OneByOneViewActivity.getSectionId.add("0")
                            for (section in 0..(getSectionList.size - 1)) {
                                this@OneByOneViewActivity.getSectionName.add(this@OneByOneViewActivity.getSectionList[section].name.toString())
                                this@OneByOneViewActivity.getSectionId.add(this@OneByOneViewActivity.getSectionList[section].sectionID.toString())
                                this@OneByOneViewActivity.getSectionListForImage.add(ImageSectionList(this@OneByOneViewActivity.getSectionList[section].sectionID.toString(), this@OneByOneViewActivity.getSectionList[section].name.toString()))
                            }
                            // mutableListOf creates a java.util.ArrayList on the JVM, so this cast
                            // succeeds.
                            this@OneByOneViewActivity.findViewById<RecyclerView>(R.id.rvSectionName).adapter = SectionNameAdapter(TestStudentID, testStatusID, getSectionListForImage as ArrayList<ImageSectionList>, this@OneByOneViewActivity)
                            this@OneByOneViewActivity.getUploadedImages()
                            testType = data.testtype.toString()
                            // Both a missing and an empty duration become "0", and "0" is what
                            // turns off the overall countdown further down.
                            this@OneByOneViewActivity.duration = data.duration ?: "0"

                            if (this@OneByOneViewActivity.duration == "") {
                                this@OneByOneViewActivity.duration = "0"
                            }
                            this@OneByOneViewActivity.remainduration = data.remainduration ?: "0"
                            this@OneByOneViewActivity.timeduration = data.timeduration ?: "0"
                            this@OneByOneViewActivity.isAllowHint = data.hint ?: "0"
                            this@OneByOneViewActivity.noOfHint = data.noofhint ?: "0"
                            this@OneByOneViewActivity.usedHint = data.usedhint ?: "0"
                            this@OneByOneViewActivity.isTimeBase = data.isTimeBase().toString()

                            // perQueTime is only assigned when timeduration has text, so otherwise
                            // it keeps whatever value it had before.
                            if (!data.timeduration.isNullOrEmpty()) {
                                this@OneByOneViewActivity.perQueTime = if (data.timeduration == null) 0 else data.timeduration!!.toInt()
                            }
                            this@OneByOneViewActivity.totalQue = data.totalque.toString()
                            this@OneByOneViewActivity.findViewById<RecyclerView>(R.id.nav_recyclerView).adapter = NavSectionAdapter(this@OneByOneViewActivity, testStatusID, getSectionList)
                            // When testStatusID is "5", the hint label stays hidden and neither
                            // timer is started.
                            if (this@OneByOneViewActivity.testStatusID != "5") {
                                if (this@OneByOneViewActivity.isAllowHint == "1") {
                                    this@OneByOneViewActivity.findViewById<TextView>(R.id.tvHint).visibility = View.VISIBLE
                                    // Hints left = allowed minus used; for example noofhint "5"
                                    // and usedhint "2" give a label of "Hint 3". Non-numeric
                                    // values throw here and are caught below.
                                    this@OneByOneViewActivity.availableHint = this@OneByOneViewActivity.noOfHint.toInt() - this@OneByOneViewActivity.usedHint.toInt()
                                    this@OneByOneViewActivity.findViewById<TextView>(R.id.tvHint).text = "Hint " + this@OneByOneViewActivity.availableHint
                                }
                                // Starts immediately and adds one to t every 1000 ms on the timer
                                // thread, so t holds the seconds elapsed since loading.
                                questionTimer.scheduleAtFixedRate(object : TimerTask() {
                                    override fun run() {
                                        t++
                                    }
                                }, 0, 1000)
                                if (this@OneByOneViewActivity.duration != "0") {
                                    // remainduration is in seconds and CountDownTimer takes
                                    // milliseconds; for example "90" becomes 90000 ms, ticking
                                    // once per second.
                                    val longTimer = (this@OneByOneViewActivity.remainduration.toInt() * 1000).toLong()
                                    this@OneByOneViewActivity.timerDuration = object : CountDownTimer(longTimer, 1000) {
                                        override fun onTick(millisUntilFinished: Long) {}

                                        override fun onFinish() {}
                                    }
                                    this@OneByOneViewActivity.timerDuration.start()
                                }
                            }


                            // The first question of the first section is marked selected before
                            // loadQuestionData(0, 0) shows it, which keeps the navigation and the
                            // displayed question in step.
                            val `queTimer` = getSectionList[0].secQueList?.get(0)

                            `queTimer`!!.setSelected(true)

                            loadQuestionData(0, 0)


                        }

                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                // This sits after the try block, so it runs both after a normal pass and after a
                // caught exception.
                progressBar.dialog.dismiss()

            }

            override fun onFailure(call: Call<TestDetailModel?>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(this@OneByOneViewActivity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
                progressBar.dialog.dismiss()
            }
        })
    }

    /**
     * Sends one answer with MCQsr always empty. A successful response is not read; only a failed
     * call shows a toast.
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
     * Records that a hint was used for questionID. As with answers, only a failed call is reported
     * to the user.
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
     * isAutoSubmit is "1" for an automatic submission and "0" otherwise. The dialog shown here is
     * dismissed on every path, and getTestStatus("submit") runs only when the server status is
     * "1".
     */
    internal fun testSubmit(is_Auto: Boolean) {
        if (!isNetworkAvailable(this, true)) {
            return
        }
        this.progressBar.show(this, "Loading...")
        val map: MutableMap<String, String> = HashMap()
        map["TokenId"] = TOKEN_ID
        map["UserId"] = mSessionManager.getFromPref("userid")
        map["TestStudentID"] = testStudentID
        map["TestID"] = testId
        if (is_Auto) {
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
     * Only TokenId, TestStudentID and QuestionID are sent; a failed call shows the same toast as
     * the other requests.
     */
    private fun setReview(testID: String, questionID: String, review: String) {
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
}
