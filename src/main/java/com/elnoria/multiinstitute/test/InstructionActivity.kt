/*
 * Shows a test's instructions and sends the student on to the screen where the test is taken.
 * onCreate copies the test identifiers from the launching intent's extras into fields and wires
 * the start button. It then starts two independent network requests: testStartCheck decides
 * whether the start button or a "not started" message is shown, and getInstruction fills in the
 * dates, duration, question count, marks, HTML instructions and the general-instruction list. Both
 * requests send testId and testStudentID, so they run only after the extras have been copied. When
 * tapped, the start button picks the next activity from isFrom and testType, then closes this one.
 */
package com.elnoria.multiinstitute.test

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView

import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.task.TaskDetailActivity
import com.elnoria.multiinstitute.test.offlinetest.OfflineViewActivity
import com.elnoria.multiinstitute.utils.AppUtils

import kotlinx.android.synthetic.main.activity_instruction.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InstructionActivity : AppCompatActivity() {
    var testName: String = ""
    var testId: String = ""
    var testStudentID: String = ""
    var testStatusID: String = ""
    var testType: String = ""
    /**
     * These four are assigned only inside the extras branch of onCreate. The launching intent must
     * therefore carry extras before the start button or anything else reads them.
     */
    lateinit var courseId: String
    lateinit var subjectId: String
    lateinit var bandId: String
    lateinit var isFrom: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_instruction)
        imgBack.setOnClickListener {
            onBackPressed()
        }
        if (intent.extras != null) {
            // getString returns null for a missing key, and toString() on null gives the text
            // "null". A missing extra therefore becomes the string "null", not an empty value.
            testName = intent.extras!!.getString("testName").toString()
            testId = intent.extras!!.getString("testId").toString()
            testStudentID = intent.extras!!.getString("testStudentID").toString()
            testStatusID = intent.extras!!.getString("testStatusID").toString()
            courseId = intent.extras!!.getString("courseId").toString()
            subjectId = intent.extras!!.getString("subjectId").toString()
            isFrom = intent.extras!!.getString("isFrom").toString()
            bandId = intent.extras!!.getString("bandId").toString()
            // The key here is lowercase "testtype". If there are no extras, testType keeps its
            // empty default and the start button takes the OneByOneViewActivity path.
            testType = intent.extras!!.getString("testtype").toString()

            txtSubjectName.text = testName
        }

        btnStartTest.setOnClickListener {
            // There are three destinations: "task" opens TaskDetailActivity, testType "6" opens
            // OfflineViewActivity, and anything else opens OneByOneViewActivity. Each one gets the
            // same extras, with bandId fixed to "0", isFrom set to "Work" and courseName left
            // empty. finish() removes this screen, so pressing back does not return to it.
            if (isFrom == "task") {
                val i = Intent(this@InstructionActivity, TaskDetailActivity::class.java)
                i.putExtra("testName", testName)
                i.putExtra("testId", testId)
                i.putExtra("testStudentID", testStudentID)
                i.putExtra("testStatusID", testStatusID)
                i.putExtra("courseId", courseId)
                i.putExtra("subjectId", subjectId)
                i.putExtra("bandId", "0")
                i.putExtra("isFrom", "Work")
                i.putExtra("courseName", "")
                startActivity(i)
                finish()
            } else {
                if (testType == "6") {
                    // Only the offline branch is guarded. If startActivity throws here, the error
                    // is printed and finish() is skipped, so this screen stays open.
                    try {
                        val i = Intent(this@InstructionActivity, OfflineViewActivity::class.java)
                        i.putExtra("testName", testName)
                        i.putExtra("testId", testId)
                        i.putExtra("testStudentID", testStudentID)
                        i.putExtra("testStatusID", testStatusID)
                        i.putExtra("courseId", courseId)
                        i.putExtra("subjectId", subjectId)
                        i.putExtra("bandId", "0")
                        i.putExtra("isFrom", "Work")
                        i.putExtra("courseName", "")
                        startActivity(i)
                        finish()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    val i = Intent(this@InstructionActivity, OneByOneViewActivity::class.java)
                    i.putExtra("testName", testName)
                    i.putExtra("testId", testId)
                    i.putExtra("testStudentID", testStudentID)
                    i.putExtra("testStatusID", testStatusID)
                    i.putExtra("courseId", courseId)
                    i.putExtra("subjectId", subjectId)
                    i.putExtra("bandId", "0")
                    i.putExtra("isFrom", "Work")
                    i.putExtra("courseName", "")
                    startActivity(i)
                    finish()
                }
            }
        }
        // Both calls are enqueued asynchronously and their callbacks can arrive in either order.
        // That is harmless because they update separate views.
        testStartCheck()
        getInstruction()
    }

    fun getInstruction() {
        val apiService = ApiClient.getClient().create(ApiInterface::class.java)
        // When this check fails, no request is sent and every field keeps the value set in the
        // layout.
        if (AppUtils.isNetworkAvailable(this, true)) {
            val params = HashMap<String, String>()
            params["TokenId"] = AppUtils.TOKEN_ID
            params["TestID"] = testId
            params["TestStudentID"] = testStudentID
            apiService.testInstruction(params).enqueue(object : Callback<TestInstructionModel> {
                override fun onResponse(
                    call: Call<TestInstructionModel>,
                    response: Response<TestInstructionModel>
                ) {
                    val testInstructionModel = response.body()
                    // A missing body or missing data leaves the whole screen untouched. Retrofit
                    // returns a null body for an unsuccessful response.
                    if (testInstructionModel?.data != null) {

                        // Each optional field follows the same rule: null or empty shows "-" for
                        // the two dates, and for the other fields it hides that row or label.
                        if (testInstructionModel.data!!.testDate == null || testInstructionModel.data!!
                                .testDate!!.isEmpty()
                        ) {
                            tvStartTime.text = "-"
                        } else {
                            tvStartTime.text = testInstructionModel.data!!.testDate
                        }

                        if (testInstructionModel.data!!.endDate == null || testInstructionModel.data!!
                                .endDate!!.isEmpty()
                        ) {
                            tvEndTime.text = "-"
                        } else {
                            tvEndTime.text = testInstructionModel.data!!.endDate
                        }

                        if (testInstructionModel.data!!.duration == null || testInstructionModel.data!!
                                .duration!!.isEmpty()
                        ) {
                            llDuration.visibility = View.GONE
                        } else {
                            tvDuration.text = testInstructionModel.data!!.duration
                        }

                        // "0" is compared as exact text. A value of "0" hides the row, while "00"
                        // would still be shown.
                        if (testInstructionModel.data!!.totalQue == null || testInstructionModel.data!!
                                .totalQue!!.isEmpty() || testInstructionModel.data!!.totalQue == "0"
                        ) {
                            llNoOfQues.visibility = View.GONE
                        } else {
                            tvNoofQue.text = testInstructionModel.data!!.totalQue
                        }

                        if (testInstructionModel.data!!.marks == null || testInstructionModel.data!!.marks!!.isEmpty()) {
                            llMarks.visibility = View.GONE
                        } else {
                            tvMark.text = testInstructionModel.data!!.marks
                        }

                        // When the text is empty, only the label is hidden. Otherwise the text is
                        // loaded as HTML with QUE_CONTAIN_URL as the base, so relative image and
                        // link paths resolve against that URL.
                        if (testInstructionModel.data!!.instruction == null || testInstructionModel.data!!.instruction!!.isEmpty()) {
                            tvDesLabel.visibility = View.GONE
                        } else {
                            tvDes.loadDataWithBaseURL(
                                AppUtils.QUE_CONTAIN_URL,
                                testInstructionModel.data!!.instruction.toString(),
                                "text/html",
                                "UTF-8",
                                null
                            )
                        }

                        // Elvis binds tighter than ">", so this reads as (size ?: 0) > 0. A null
                        // list counts as zero and hides the label, and the list view then gets no
                        // adapter.
                        if (testInstructionModel.data!!.generalInstruction?.size ?: 0 > 0) {
                            rvGeneralIns.adapter = testInstructionModel.data!!.generalInstruction?.let {
                                GeneralInstructionAdapter(
                                    it,
                                    this@InstructionActivity
                                )
                            }
                        } else {
                            tvGeneralInsLabel.visibility = View.GONE
                        }
                    }

                }

                // A transport failure only logs the error and shows a toast; no retry is made.
                override fun onFailure(call: Call<TestInstructionModel>, t: Throwable) {
                    Log.e("==>", t.toString())
                    Toast.makeText(
                        this@InstructionActivity,
                        "Something went wrong.Please try again later !!",
                        Toast.LENGTH_SHORT
                    ).show()
                }

            })
        }
    }

    /**
     * Decides whether the test can be started yet. A reply whose message equals "Success",
     * ignoring case, shows the start button and hides the notice. Any other message, or a null
     * body, does the reverse.
     */
    fun testStartCheck() {
        if (AppUtils.isNetworkAvailable(this, true)) {
            val params = HashMap<String, String>()
            params["TokenId"] = AppUtils.TOKEN_ID
            params["TestID"] = testId
            params["TestStudentID"] = testStudentID
            val apiService = ApiClient.getClient().create(ApiInterface::class.java)
            apiService.testStartCheck(params).enqueue(object : Callback<InsertWatchedContentModel> {
                override fun onResponse(
                    call: Call<InsertWatchedContentModel>,
                    response: Response<InsertWatchedContentModel>
                ) {
                    try {
                        // Only task launches replace the notice text; every other source keeps the
                        // text from the layout.
                        if (isFrom == "task") {
                            tvNotStarted.text = "Task Not Started"
                        }
                        val insertWatchedContentModel = response.body()

                        // String?.equals treats a null receiver safely and returns false here, so
                        // a null body falls into the not-started branch.
                        if (insertWatchedContentModel?.message.equals("Success", ignoreCase = true)) {
                            tvNotStarted.visibility = View.GONE
                            btnStartTest.visibility = View.VISIBLE
                        } else {
                            tvNotStarted.visibility = View.VISIBLE
                            btnStartTest.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                override fun onFailure(call: Call<InsertWatchedContentModel>, t: Throwable) {
                    Log.e("TAG", t.toString())
                    Toast.makeText(
                        this@InstructionActivity,
                        "Something went wrong.Please try again later !!",
                        Toast.LENGTH_SHORT
                    ).show()
                }

            })
        }
    }
}
