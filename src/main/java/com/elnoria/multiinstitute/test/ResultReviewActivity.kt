/*
 * Shows the result summary of one submitted test and sends the student on to the solutions, the
 * answer key or the web reports. onCreate reads the test identifiers from the launch extras and
 * wires the buttons. It then starts getTestSummary, and for test types "6" and "7" also
 * getUploadedImage. Both requests run on Retrofit's queue, and their callbacks fill the score
 * views and set the buttons' visibility. The summary callback also overwrites courseId, guid and
 * per and refills marksList, which the button handlers read later, so what a button sends depends
 * on whether the summary has arrived.
 */
package com.elnoria.multiinstitute.test

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import com.github.lzyzsd.circleprogress.DonutProgress
import com.learning.asimov.networkutils.ApiClient
import com.learning.asimov.work.workmodel.TestResultSummary
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.test.offlinetest.OfflineViewActivity
import com.elnoria.multiinstitute.test.offlinetest.TestSolutionFile
import com.elnoria.multiinstitute.test.offlinetest.TestSolutionImageActivity
import com.elnoria.multiinstitute.utils.AppUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale

class ResultReviewActivity : AppCompatActivity() {

    var testId = ""
    var testStudentID = ""
    var testName = ""
    var testStatusID = ""
    lateinit var courseId: String
    lateinit var subjectId: String
    /**
     * Empty until the summary response sets it, so the time report opened before then gets an
     * empty guid.
     */
    var guid = ""
    /**
     * Percentage text shown in the donut: from the extras at first, then from the server or
     * computed from the correct and total counts.
     */
    var per = ""
    lateinit var isFrom: String
    lateinit var bandId: String
    lateinit var courseName: String
    lateinit var selectedBelt: String
    lateinit var testtype: String
    /**
     * Mark breakup rows from the last summary response; the type "7" View Solution panel shows
     * them.
     */
    internal var marksList: MutableList<TestResultSummary.Markbreakup>? = ArrayList()

    /**
     * One Retrofit service shared by both requests of this screen.
     */
    val apiService: ApiInterface = ApiClient.getClient().create(ApiInterface::class.java)

    /**
     * Solution files for the test; when any exist, the answer key button is shown.
     */
    val getUploadedImages = mutableListOf<TestSolutionFile.Datum>()

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result_review)

        // The lateinit fields are assigned only inside this block, so the activity must be started
        // with extras before testtype is read below.
        val extras = intent.extras
        if (extras != null) {
            // Concatenating with "" turns a missing key into the text "null", never a Kotlin null;
            // testName shows "null" in that case.
            testName = "" + extras.getString("testName")
            testId = "" + extras.getString("testId")
            testStudentID = "" + extras.getString("testStudentID")
            testStatusID = "" + extras.getString("testStatusID")
            per = "" + extras.getString("per")
            courseId = "" + extras.getString("courseId")
            subjectId = "" + extras.getString("subjectId")
            isFrom = "" + extras.getString("isFrom")
            bandId = "" + extras.getString("bandId")
            courseName = "" + extras.getString("courseName")
            selectedBelt = "" + extras.getString("selectedBelt")
            testtype = "" + extras.getString("testtype")
        }

        findViewById<TextView>(R.id.tvTitle).text = testName

        findViewById<ImageView>(R.id.imgBack).setOnClickListener { onBackPressed() }

        // Types "6" and "7" have no web report; whether the answer key button shows depends on the
        // solution-file request.
        if (testtype == "6" || testtype == "7") {
            findViewById<TextView>(R.id.btnReport).visibility = View.INVISIBLE
            getUploadedImage()
        }

        findViewById<TextView>(R.id.btnAnsKey).setOnClickListener {
            val intent = Intent(this@ResultReviewActivity, TestSolutionImageActivity::class.java)
            intent.putExtra("testName", testName)
            intent.putExtra("testId", testId)
            intent.putExtra("testStudentID", testStudentID)
            intent.putExtra("testStatusID", testStatusID)
            intent.putExtra("courseId", courseId)
            intent.putExtra("subjectId", subjectId)
            intent.putExtra("selectedBelt", selectedBelt)
            startActivity(intent)
            // Each forward navigation except the reports finishes this screen, so Back from the
            // next screen does not return here.
            finish()
        }

        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            findViewById<LinearLayoutCompat>(R.id.llClassroomTestMarks).visibility = View.GONE
        }

        // Type "7" stays on this screen and opens the marks panel; type "6" opens the offline
        // view; every other type opens the one-by-one review.
        findViewById<TextView>(R.id.btnViewSolution).setOnClickListener {
            if (testtype == "7") {
                // With no mark rows the tap does nothing; the summary callback also hides this
                // button for type "7" when the list is empty.
                if ((marksList?.size ?: 0) > 0) {
                    findViewById<LinearLayoutCompat>(R.id.llClassroomTestMarks).visibility =
                        View.VISIBLE
                    val rvMarks = findViewById<RecyclerView>(R.id.rvMarks)
                    // A new adapter is set on each tap, so the panel always shows the current
                    // marksList.
                    rvMarks.adapter = marksList?.let { ClassroomTestMarkAdapter(this, it, this) }
                }
            } else if (testtype == "6") {
                val intent =
                    Intent(this@ResultReviewActivity, OfflineViewActivity::class.java)
                intent.putExtra("testName", testName)
                intent.putExtra("testId", testId)
                intent.putExtra("testStudentID", testStudentID)
                intent.putExtra("testStatusID", testStatusID)
                intent.putExtra("courseId", courseId)
                intent.putExtra("subjectId", subjectId)
                intent.putExtra("selectedBelt", selectedBelt)
                startActivity(intent)
                finish()
            } else {
                val intent =
                    Intent(this@ResultReviewActivity, OneByOneViewActivity::class.java)
                intent.putExtra("testName", testName)
                intent.putExtra("testId", testId)
                intent.putExtra("testStudentID", testStudentID)
                intent.putExtra("testStatusID", testStatusID)
                intent.putExtra("courseId", courseId)
                intent.putExtra("subjectId", subjectId)
                intent.putExtra("selectedBelt", selectedBelt)
                startActivity(intent)
                finish()
            }
        }

        // Opens the report on top of this screen without finishing it; courseId here may already
        // be the value from the summary.
        findViewById<TextView>(R.id.btnReport).setOnClickListener {
            val i = Intent(this@ResultReviewActivity, WebReportActivity::class.java)
            i.putExtra("title", testName)
            i.putExtra("testId", testId)
            i.putExtra("testStudentID", testStudentID)
            i.putExtra("courseId", courseId)
            i.putExtra("subjectId", subjectId)
            startActivity(i)
        }

        findViewById<TextView>(R.id.tvTimeReport).setOnClickListener {
            val i = Intent(this@ResultReviewActivity, WebTimeReportActivity::class.java)
            i.putExtra("title", testName)
            i.putExtra("guid", guid)
            startActivity(i)
        }

        // Runs after the listeners are set, so a reply can only update views that already exist.
        getTestSummary(testStudentID)
    }

    @SuppressLint("SetTextI18n")
    private fun getTestSummary(studentTestId: String) {
        // With no network the request is skipped and the views keep their layout defaults.
        if (!AppUtils.isNetworkAvailable(this, true)) return
        val map = HashMap<String, String>()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["StudentTestID"] = studentTestId
        apiService.getTestSummary(map)
            .enqueue(object : Callback<TestResultSummary> {
                override fun onResponse(
                    call: Call<TestResultSummary>,
                    response: Response<TestResultSummary>
                ) {
                    // An HTTP error has no body: the fields keep the values from the extras.
                    val summary = (response.body() ?: return).data
                    // Only status "1" updates the screen; any other status leaves it as it was,
                    // with no message.
                    if (response.body()!!.status == "1") {
                        if (summary != null) {
                            // The list is cleared before it is refilled, so a second response
                            // replaces the rows and does not add them twice.
                            marksList?.clear()
                            val markbreakup = summary.markbreakup
                            if (markbreakup != null) {
                                marksList?.addAll(markbreakup)
                            }
                            // Type "7" hides the question count and time rows, and shows View
                            // Solution only when at least one mark row came back.
                            if (testtype == "7") {
                                findViewById<LinearLayout>(R.id.linearLayout2).visibility =
                                    View.GONE
                                findViewById<TextView>(R.id.tvTotalQue).visibility = View.GONE
                                findViewById<TextView>(R.id.tvTakenTime).visibility = View.GONE
                                if ((marksList?.size ?: 0) > 0) {
                                    findViewById<TextView>(R.id.btnViewSolution).visibility =
                                        View.VISIBLE
                                } else {
                                    findViewById<TextView>(R.id.btnViewSolution).visibility =
                                        View.GONE
                                }
                            }
                            findViewById<TextView>(R.id.tvMarks).text =
                                "${summary.obtainMark} / ${summary.totalMark}"
                            findViewById<TextView>(R.id.tvTotalQue).text =
                                summary.totalQuestion + " Questions"
                            findViewById<TextView>(R.id.tvCorrect).text = summary.correct
                            findViewById<TextView>(R.id.tvIncorrect).text = summary.incorrect
                            findViewById<TextView>(R.id.tvUnans).text = summary.unanswerd
                            findViewById<TextView>(R.id.tvTakenTime).text = summary.takenTime
                            findViewById<TextView>(R.id.tvRank).text = "Your Rank: " + summary.rank
                            // Replaces the courseId from the extras; every later intent from this
                            // screen sends the server's value.
                            courseId = "" + summary.courseID
                            guid = "" + summary.guid
                            // A null server percentage becomes the text "null" here, which the two
                            // checks below treat like an empty one.
                            per = "" + summary.per
                            // A server percentage, when present, sets both the ring and its label;
                            // for example "64.5" shows 64.5 on the ring and "64.5%".
                            if (per != "null" && per != "") {
                                findViewById<DonutProgress>(R.id.donut_progress).progress =
                                    per.toFloat()
                                findViewById<DonutProgress>(R.id.donut_progress).text =
                                    "$per%"
                            }
                            if (per == "null") {
                                per = ""
                            }
                            // No percentage from the server: derive it from the correct answers,
                            // where both counts are given (type "7" has none)
                            if (per == "" && summary.correct?.toDoubleOrNull() != null && summary.totalQuestion?.toDoubleOrNull() != null) {
                                // Equal strings, such as "10" and "10", give exactly "100" with no
                                // division; "10" and "10.0" are not equal and go through the
                                // division.
                                if (summary.correct!! == summary.totalQuestion!!) {
                                    per = "100"
                                    findViewById<DonutProgress>(R.id.donut_progress).progress =
                                        per.toFloat()
                                    findViewById<DonutProgress>(R.id.donut_progress).text =
                                        "$per%"
                                } else {
                                    per = String.format(
                                        Locale.US,
                                        "%.2f",
                                        summary.correct!!.toDouble() / summary.totalQuestion!!.toDouble() * 100
                                    ).toDouble().toString()
                                    findViewById<DonutProgress>(R.id.donut_progress).progress =
                                        per.toFloat()
                                    findViewById<DonutProgress>(R.id.donut_progress).text =
                                        "$per%"
                                }
                            }
                        }
                    }
                }

                // A failed request only logs and shows a toast; the views keep whatever they
                // already showed.
                override fun onFailure(call: Call<TestResultSummary>, t: Throwable) {
                    Log.e(">>", t.toString())
                    Toast.makeText(
                        this@ResultReviewActivity,
                        "Something went wrong.Please try again later !!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }

    /**
     * Asks for the files uploaded for this test (by testId, not the student's attempt). The answer
     * key button shows only when at least one file comes back.
     */
    private fun getUploadedImage() {
        if (!AppUtils.isNetworkAvailable(this, true)) return
        val map = HashMap<String, String>()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["TestID"] = testId
        apiService.getTestSolutionFile(map)
            .enqueue(object : Callback<TestSolutionFile> {
                override fun onResponse(
                    call: Call<TestSolutionFile>,
                    response: Response<TestSolutionFile>
                ) {
                    try {
                        val solutionFile = response.body()
                        if (solutionFile != null) {
                            // A status other than "1" leaves the answer key button with its layout
                            // visibility.
                            if (solutionFile.status == "1") {
                                val data = solutionFile.data
                                if (data != null) {
                                    // The files are appended without clearing the list; this runs
                                    // once, from onCreate.
                                    getUploadedImages.addAll(data)
                                }
                                // The count covers all files gathered so far, so the button shows
                                // when any file exists.
                                if (getUploadedImages.size > 0) {
                                    findViewById<TextView>(R.id.btnAnsKey).setVisibility(View.VISIBLE)
                                } else {
                                    findViewById<TextView>(R.id.btnAnsKey).setVisibility(View.GONE)
                                }
                            }
                        }
                    } catch (e: java.lang.Exception) {

                    }
                }

                // A failed request leaves the answer key button with its layout visibility and
                // shows the same toast as the summary request.
                override fun onFailure(call: Call<TestSolutionFile>, t: Throwable) {
                    Log.e("TAG", t.toString())
                    Toast.makeText(
                        this@ResultReviewActivity,
                        "Something went wrong.Please try again later !!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }

}
