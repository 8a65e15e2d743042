package com.elnoria.multiinstitute.test.offlinetest

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.learning.asimov.networkutils.ApiClient
import com.learning.asimov.work.workmodel.ReviewModel
import com.learning.asimov.work.workmodel.TestAnswerInsert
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
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.AppUtils.isNetworkAvailable
import com.elnoria.multiinstitute.utils.CustomProgressBar
import java.util.Timer
import java.util.TimerTask
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Screen that runs a test: it reports the time spent per question and on the test to the server,
 * and it reads the test status when it leaves.
 */
class OfflineViewActivity : AppCompatActivity(), NavQuestionAdapter.QueAdapterCallback,
    NavSectionAdapter.SectionAdapterCallback,
    OfflineWorkMcqAdapter.OfflineWorkMcqAdapterCallback,
    OfflineCheckBoxAdapter.OfflineWorkCheckboxAdapterCallback {
    var displayTime: Int = 0
    var t: Int = 0
    private var apiService: ApiInterface = ApiClient.client.create(ApiInterface::class.java)
    val progressBar = CustomProgressBar()
    var testId: String = ""
    var testStudentID: String = ""
    private var testStatusID: String = ""
    val getSectionList: MutableList<TestDetailModel.SectionList> = ArrayList()
    private var questionTimer = Timer()
    private var testTakenTime = Timer()
    lateinit var activity: Activity

    /**
     * Asks the server for the answered and unanswered counts and shows a confirm dialog before
     * submitting. The dialog appears only when the status is "1". A null body fails that check.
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
                            mDialog.findViewById(R.id.tvTotalQue) as TextView
                        val tvAnswerd: TextView =
                            mDialog.findViewById(R.id.tvAnswerd) as TextView
                        val tvUnanswerd: TextView =
                            mDialog.findViewById(R.id.tvUnanswerd) as TextView
                        val btn_no: TextView =
                            mDialog.findViewById(R.id.btn_no) as TextView
                        val btn_yes: TextView =
                            mDialog.findViewById(R.id.btn_yes) as TextView

                        tvTotalQue.setText(" " + data!!.totalQuestion)
                        tvAnswerd.setText(" " + data.answerd)
                        tvUnanswerd.setText(" " + data.unanswerd)

                        // On confirm, the current question stores displayTime + t as its total
                        // time, but only t is sent. For example, displayTime 40 and t 15 store
                        // "55" and send "15". The request goes out before the submit.
                        btn_yes.setOnClickListener(View.OnClickListener {
                            // mSecPoss and mQuePoss must point at an existing question here, or
                            // the !! calls throw when the button is pressed.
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
     * The visited flag is set locally before the request is sent, so it stays "1" even if the call
     * fails. The response does not change local state.
     */
    private fun setVisited(queId: String, quesId: String, secPos: Int, quePos: Int) {
        // When testStatusID is "5", nothing is recorded or sent.
        if (testStatusID != "5") {
            if (!isNetworkAvailable(this, true))
                return
            getSectionList[secPos].secQueList!![quePos].visited = "1"
            val params = mutableMapOf<String, String>()
            params["TokenId"] = AppUtils.TOKEN_ID
            params["TestStudentID"] = testStudentID
            params["QuestionID"] = quesId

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
     * Sends one question's time. The server response is ignored and only failures reach the user,
     * as a toast.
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
     * Fires at once and then every 5000 ms (1000 * 5). Each tick moves to the UI thread through
     * activity, so activity must be assigned before this is called.
     */
    private fun insertUserTimeUsed() {
        testTakenTime.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                activity.runOnUiThread { insertUserTimeUsedDate() }
            }
        }, 0, 1000 * 5)
    }

    /**
     * Reports "sec" = "5" per tick. That value matches the 5 s period in insertUserTimeUsed, so
     * the two must change together.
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
            // Failures here are only logged, with no toast, because this call repeats on every
            // tick.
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
     * Every outcome of this call finishes this screen. A failed call, a status other than "1", or
     * any exception returns to DrawerActivity.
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
                // Dismissed before parsing, so a throw below cannot leave the progress dialog
                // showing.
                progressBar.dialog.dismiss()
                try {
                    val resTestStatusModel = response.body()
                    if (resTestStatusModel != null && resTestStatusModel.status == "1") {
                        // Stored as "statusId|statusName", with the id before the pipe and the
                        // name after it.
                        testStatus =
                            resTestStatusModel.data!!.statusId.toString() + "|" + resTestStatusModel.data!!.statusName.toString()

                        // When swr is "1", the result screen opens with testStatusID forced to "5"
                        // and an empty "per". Otherwise the screen simply closes.
                        if (resTestStatusModel.data?.swr == "1") {
                            val intent =
                                Intent(activity, ResultReviewActivity::class.java)
                            // Reads the title from this screen's view, so that view must still be
                            // attached when the response arrives.
                            intent.putExtra("testName", findViewById<TextView>(R.id.txtSubjectName).text)
                            intent.putExtra("testId", testId)
                            intent.putExtra("testStudentID", testStudentID)
                            intent.putExtra("testStatusID", "5")
                            intent.putExtra("per", "")
                            intent.putExtra("courseId", courseId)
                            intent.putExtra("subjectId", subjectId)
                            intent.putExtra("isFrom", isFrom)
                            intent.putExtra("bandId", bandId)
                            intent.putExtra("courseName", courseName)
                            intent.putExtra("selectedBelt", selectedBelt)
                            intent.putExtra("testtype", testType)
                            startActivity(intent)
                            finish()
                        } else {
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

    override fun onDestroy() {
        super.onDestroy()
        // Each cancel is in its own try, so a failure on one timer does not stop the others from
        // being cancelled.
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

    companion object {
        /**
         * Kept in the companion so that the last status read outlives this activity instance. The
         * format is "statusId|statusName", or empty until a status has been read.
         */
        var testStatus: String = ""
    }
}
