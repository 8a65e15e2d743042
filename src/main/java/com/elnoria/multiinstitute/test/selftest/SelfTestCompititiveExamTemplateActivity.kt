/*
 * Builds a self-test from a per-course template of question types and then starts it. On creation
 * the activity reads course and subject ids and names from the intent extras and, if extras exist,
 * fetches the template, marks every row selected and shows the rows in a RecyclerView. Tapping
 * create turns the usable rows into pipe-delimited section strings joined by commas and posts them
 * to createSelfTest. A successful creation calls testStartCheck, which opens OneByOneViewActivity
 * and finishes this screen. The three requests run strictly in that order, each started from the
 * previous callback, and they share the course and subject fields and one progress dialog.
 */
package com.elnoria.multiinstitute.test.selftest

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.test.InsertWatchedContentModel
import com.elnoria.multiinstitute.test.OneByOneViewActivity
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.CustomProgressBar
import com.elnoria.multiinstitute.utils.SessionManager

import retrofit2.Call
import retrofit2.Response

class SelfTestCompititiveExamTemplateActivity : AppCompatActivity() {

    /**
     * Used by getTemplate and createSelfTest; testStartCheck builds its own client instead.
     */
    internal var apiService = ApiClient.getClient().create(ApiInterface::class.java)
    /**
     * The adapter is given this same list object, so the create handler reads the rows in whatever
     * state they hold at tap time.
     */
    var getSelfTestCompititiveExamTemplate: MutableList<SelfTestCompititiveExamTemplate.Datum> = ArrayList()

    internal lateinit var mSessionManager: SessionManager

    var TAG = javaClass.name
    val progressBar = CustomProgressBar()

    /**
     * These four are filled from extras; calling toString() on a missing key's null result gives
     * the text "null", not an empty string.
     */
    var course = ""
    var subject = ""
    var subjectName = ""
    var courseName = ""

    /**
     * Cleared and rebuilt on every tap of create, so earlier taps leave nothing behind.
     */
    var sectionArr: MutableList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_self_test_compititive_exam_template)
        mSessionManager = SessionManager(this)
        val bundle = intent.extras
        if (bundle != null) {
            course = bundle.getString("course").toString()
            subject = bundle.getString("subject").toString()
            subjectName = bundle.getString("subjectName").toString()
            courseName = bundle.getString("courseName").toString()

            // The template is only fetched when extras exist; without them the list stays empty
            // and create only shows the toast.
            getTemplate(course)
        }

        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.tvCreate).setOnClickListener {
            sectionArr.clear()

            // Each section: queTypeID|queCount|outOfQueCount|mark|negativeMark|subjectID|queTypeName
            for (i in 0..getSelfTestCompititiveExamTemplate.size - 1) {
                // Only rows marked "1" with a count above zero count, so selected rows with counts
                // "5" and "0" add one section. A null count becomes 0 and is skipped.
                if (getSelfTestCompititiveExamTemplate[i].isSelected() == "1" && (getSelfTestCompititiveExamTemplate[i].queCount?.toInt() ?: 0) > 0) {
                    // For example, ids 3 and 7, counts 10 and 8, mark 4, negative mark 1 and name
                    // MCQ give "3|10|8|4|1|7|MCQ". A null field is written as "null".
                    sectionArr.add(getSelfTestCompititiveExamTemplate[i].queTypeID + "|" + getSelfTestCompititiveExamTemplate[i].queCount + "|" + getSelfTestCompititiveExamTemplate[i].outOfQueCount + "|" + getSelfTestCompititiveExamTemplate[i].mark + "|" + getSelfTestCompititiveExamTemplate[i].negativeMark + "|" + getSelfTestCompititiveExamTemplate[i].subjectID + "|" + getSelfTestCompititiveExamTemplate[i].queTypeName)
                }
            }

            if (sectionArr.size == 0) {
                Toast.makeText(this, "Please Add Question", Toast.LENGTH_LONG).show()
            } else {
                // Two sections become "a|…,b|…", so a value that itself contains a pipe or comma
                // would split into extra fields on the receiving side.
                val output = sectionArr.joinToString(",")
                Log.d("SECTION-->", output)

                createSelfTest(output)
            }

        }
    }

    /**
     * Returns at once with no request when isNetworkAvailable reports false.
     */
    fun getTemplate(course: String) {
        if (!AppUtils.isNetworkAvailable(this@SelfTestCompititiveExamTemplateActivity, true)) {
            return
        }

        progressBar.show(this@SelfTestCompititiveExamTemplateActivity, "Get Template...")

        val params: MutableMap<String, String> = HashMap()
        params["TokenId"] = AppUtils.TOKEN_ID
        params["StudentID"] = mSessionManager.getFromPref("userid")
        params["InstituteID"] = mSessionManager.getFromPref("INSTITUTE_ID")
        params["CourseID"] = course

        apiService.getSelfTestCompititiveExamTemplate(params).enqueue(object : retrofit2.Callback<SelfTestCompititiveExamTemplate> {
            override fun onResponse(
                call: Call<SelfTestCompititiveExamTemplate>,
                response: Response<SelfTestCompititiveExamTemplate>
            ) {
                try {
                    // A null body throws here and is caught below, so the dialog is still
                    // dismissed.
                    val data = response.body()!!.data
                    // Status is compared as text. An empty or failed result leaves the list and
                    // the screen empty, with no message.
                    if (response.body()!!.status.toString() == "1" && data?.isNotEmpty()!!) {
                        // Appends rather than replaces, so each further call adds its rows after
                        // the existing ones.
                        getSelfTestCompititiveExamTemplate.addAll(data)
                        // Every row starts selected, so by default create uses all rows with a
                        // positive count.
                        for (i in 0..getSelfTestCompititiveExamTemplate.size - 1) {
                            getSelfTestCompititiveExamTemplate[i].setSelected("1")
                        }

                        findViewById<RecyclerView>(R.id.rvTemplate).adapter = SelfTestCompititiveExamTemplateAdapter(getSelfTestCompititiveExamTemplate, this@SelfTestCompititiveExamTemplateActivity, "default")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Placed after the try so the dialog closes on success, on a non-"1" status and on
                // a thrown exception alike.
                progressBar.dialog.dismiss()
            }

            override fun onFailure(call: Call<SelfTestCompititiveExamTemplate>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(
                    this@SelfTestCompititiveExamTemplateActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()

                progressBar.dialog.dismiss()
            }
        })
    }

    /**
     * sectionJson carries the comma and pipe joined text built in onCreate and is sent as
     * SectionPara. BookChapterID is always sent empty.
     */
    fun createSelfTest(sectionJson: String) {
        if (!AppUtils.isNetworkAvailable(this@SelfTestCompititiveExamTemplateActivity, true)) {
            return
        }

        progressBar.show(this@SelfTestCompititiveExamTemplateActivity, "Creating Test...")

        val params: MutableMap<String, String> = HashMap()
        params["TokenId"] = AppUtils.TOKEN_ID
        params["StudentID"] = mSessionManager.getFromPref("userid")
        params["InstituteID"] = mSessionManager.getFromPref("INSTITUTE_ID")
        params["CourseID"] = course
        params["SubjectID"] = subject
        params["CourseName"] = courseName
        params["SubjectName"] = subjectName
        params["BookChapterID"] = ""
        params["SectionPara"] = sectionJson

        apiService.createSelfTest(params).enqueue(object : retrofit2.Callback<SelfTestCreate> {
            override fun onResponse(
                call: Call<SelfTestCreate>,
                response: Response<SelfTestCreate>
            ) {
                try {
                    val data = response.body()!!.data
                    // Any status other than "1" is reported as not enough questions.
                    if (response.body()!!.status.toString() == "1") {
                        // If data is null, each id reaches testStartCheck as the text "null". That
                        // call shows no dialog of its own.
                        testStartCheck(data?.testID.toString(),data?.testStudentID.toString(),data?.testName.toString())
                    } else {
                        Toast.makeText(
                            this@SelfTestCompititiveExamTemplateActivity,
                            "Not Enough Questions",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                progressBar.dialog.dismiss()
            }

            override fun onFailure(call: Call<SelfTestCreate>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(
                    this@SelfTestCompititiveExamTemplateActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()

                progressBar.dialog.dismiss()
            }
        })
    }

    /**
     * Sends only the token and the two test ids. It does not touch the progress dialog.
     */
    fun testStartCheck(testid: String, testStudentId: String, testName: String){
        if (!AppUtils.isNetworkAvailable(this@SelfTestCompititiveExamTemplateActivity, true)) {
            return
        }

        val params: MutableMap<String, String> = HashMap()
        params["TokenId"] = AppUtils.TOKEN_ID
        params["TestID"] = testid
        params["TestStudentID"] = testStudentId

        ApiClient.getClient().create(ApiInterface::class.java).testStartCheck(params).enqueue(object : retrofit2.Callback<InsertWatchedContentModel> {
            override fun onResponse(
                call: Call<InsertWatchedContentModel>,
                response: Response<InsertWatchedContentModel>
            ) {
                try {
                    // The match ignores case. A null body gives a null message, which does not
                    // equal "Success", so the time toast is shown.
                    if (response.body()?.message.equals("Success",true)) {
                        val intent =Intent(this@SelfTestCompititiveExamTemplateActivity,OneByOneViewActivity::class.java)
                        intent.putExtra("testName",testName)
                        intent.putExtra("testId",testid)
                        intent.putExtra("testStudentID",testStudentId)
                        // Status, band and source are fixed values, and courseName is sent empty
                        // rather than the courseName field.
                        intent.putExtra("testStatusID","1")
                        intent.putExtra("courseId",course)
                        intent.putExtra("subjectId", subject)
                        intent.putExtra("bandId","0")
                        intent.putExtra("isFrom","Work")
                        intent.putExtra("courseName","")
                        startActivity(intent)
                        // Finishing removes this screen, so going back from the test skips the
                        // template.
                        finish()
                    }  else {
                        Toast.makeText(this@SelfTestCompititiveExamTemplateActivity, "Please Check Test Time.", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<InsertWatchedContentModel>, t: Throwable) {
                // Logs under the literal tag "TAG", not the TAG field.
                Log.e("TAG", t.toString())
                Toast.makeText(
                    this@SelfTestCompititiveExamTemplateActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

}
