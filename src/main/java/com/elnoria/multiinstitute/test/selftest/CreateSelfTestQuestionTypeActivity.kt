/*
 * Lets a student choose how many questions of each question type go into a self test for one
 * course, subject and chapter selection, then creates that test on the server and opens it.
 * onCreate reads the intent extras, fills the header and calls getQuestions, which loads the
 * question types into getSelfTestQuestionCount and binds them to the adapter. The create button
 * runs onTestCreateClick, which checks each row, packs the chosen counts into one string and
 * passes it to createSelfTest. When creation reports status "1", testStartCheck is called, and
 * only a "Success" reply there opens OneByOneViewActivity and closes this screen.
 */
package com.elnoria.multiinstitute.test.selftest

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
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
import retrofit2.Callback
import retrofit2.Response

class CreateSelfTestQuestionTypeActivity : AppCompatActivity() {
    internal lateinit var mSessionManager: SessionManager
    /**
     * Built once in init, before onCreate runs; testStartCheck does not use it and creates its own
     * client.
     */
    internal var apiService: ApiInterface
    var TAG: String
    val progressBar = CustomProgressBar()
    /**
     * The same list object is handed to the adapter, so totals and the create click read whatever
     * addQueCount values the rows hold at that moment. Rows are only ever appended.
     */
    var getSelfTestQuestionCount: MutableList<SelfTestQuestionTypeAndCount.Datum> = ArrayList()
    /**
     * Cleared and rebuilt on every create click, so entries never carry over between attempts.
     */
    var sectionArr: MutableList<String> = ArrayList()
    var courseId: String = ""
    var subjectId: String = ""
    var subjectName: String = ""
    var courseName: String = ""
    var bookChapter: String = ""
    var bookChapterSize: String = ""

    init {
        apiService = ApiClient.getClient().create(ApiInterface::class.java)
        TAG = this.javaClass.getName()
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_self_test_question_type)
        mSessionManager = SessionManager(this)
        val bundle = getIntent().getExtras()
        if (bundle != null) {
            // A missing key gives null, and toString() turns it into the text "null" rather than
            // leaving the empty default.
            courseId = bundle.getString("course").toString()
            subjectId = bundle.getString("subject").toString()
            subjectName = bundle.getString("subjectName").toString()
            courseName = bundle.getString("courseName").toString()
            bookChapter = bundle.getString("bookChapter").toString()
            bookChapterSize = bundle.getString("bookChapterSize").toString()
        }
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(View.OnClickListener { view: View? -> this.onBackPressed() })
        findViewById<TextView>(R.id.tvCourseName).setText(courseName)
        findViewById<TextView>(R.id.tvSubjectName).setText(subjectName)
        // Shows the raw extra, e.g. "3" becomes "3 Chapter Selected".
        findViewById<TextView>(R.id.tvChapterSelected).setText(bookChapterSize + " Chapter Selected")
        // Must come after mSessionManager and the ids are set, because the request reads them.
        getQuestions()
        findViewById<TextView>(R.id.tvCreate).setOnClickListener(View.OnClickListener { view: View? -> this.onTestCreateClick(view) })
    }

    /**
     * Runs two passes over the rows: first it rejects any row asking for more than is available,
     * then it collects the rows with a positive count. Nothing is sent unless both passes succeed.
     */
    private fun onTestCreateClick(view: View?) {
        sectionArr.clear()
        var i = 0
        // This is the last index; an empty list gives -1 and skips the loop entirely.
        val size = getSelfTestQuestionCount.size - 1
        if (size >= 0) {
            while (true) {
                // A missing addQueCount counts as 0, but queCount must be present, or the !!
                // throws a NullPointerException.
                val addQueCount: Int = getSelfTestQuestionCount.get(i).addQueCount?.toInt() ?: 0
                val queCount = getSelfTestQuestionCount.get(i).queCount?.toInt()
                queCount!!
                // Example: addQueCount 12 against queCount 10 shows "Available Question : 10" and
                // returns. Only the first row over its limit is reported, and no request is made.
                if (addQueCount > queCount) {
                    val builder = AlertDialog.Builder(this)
                    builder.setMessage("Max Limit Reached in " + getSelfTestQuestionCount.get(i).queTypeName + "\nAvailable Question : " + getSelfTestQuestionCount.get(i).queCount.toString())
                    builder.setPositiveButton("Ok", DialogInterface.OnClickListener { dialog: DialogInterface?, id: Int -> })
                    val alertDialog = builder.create()
                    alertDialog.setCanceledOnTouchOutside(false)
                    alertDialog.setCancelable(false)
                    alertDialog.show()
                    return
                } else if (i == size) {
                    break
                } else {
                    i++
                }
            }
        }
        // Second pass: rows left at 0 are left out of the section list.
        var index = 0
        val lastIndex = getSelfTestQuestionCount.size - 1
        if (lastIndex >= 0) {
            while (true) {
                if ((getSelfTestQuestionCount.get(index).addQueCount?.toInt() ?: 0) > 0) {
                    // Example: queTypeID 4, addQueCount 5, subjectId 7, queTypeName "MCQ" gives
                    // "4|5||||7|MCQ". Count and subject are separated by four pipes, which leaves
                    // three empty fields between them.
                    sectionArr.add(getSelfTestQuestionCount.get(index).queTypeID.toString() + "|" + getSelfTestQuestionCount.get(index).addQueCount.toString() + "||||" + subjectId + "|" + getSelfTestQuestionCount.get(index).queTypeName.toString())
                }
                if (index == lastIndex) {
                    break
                } else {
                    index++
                }
            }
        }
        // Every row at zero means there is nothing to create, so the user is told to add
        // questions.
        if (sectionArr.size == 0) {
            Toast.makeText(this, "Please Add Question", Toast.LENGTH_LONG).show()
            return
        }
        // Rows are comma-joined, e.g. "4|5||||7|MCQ,6|2||||7|Short", and sent as SectionPara.
        val join = java.lang.String.join(",", sectionArr)
        Log.d("SECTION-->", join)
        createSelfTest(join)
    }

    /**
     * Sends the student, institute, course, subject, chapter and section string to the server. The
     * progress dialog is shown only after the network check, so an offline early return leaves no
     * dialog open.
     */
    fun createSelfTest(sectionJson: String) {
        if (!AppUtils.isNetworkAvailable(this, true)) {
            return
        }
        progressBar.show(this, "Creating Test...")
        val hashMap: MutableMap<String, String> = HashMap<String, String>()
        hashMap.put("TokenId", AppUtils.TOKEN_ID)
        hashMap.put("StudentID", mSessionManager.getFromPref(SessionManager.KEY_USER_ID))
        hashMap.put("InstituteID", mSessionManager.getFromPref(SessionManager.INSTITUTE_ID))
        hashMap.put("CourseID", courseId)
        hashMap.put("SubjectID", subjectId)
        hashMap.put("CourseName", courseName)
        hashMap.put("SubjectName", subjectName)
        hashMap.put("BookChapterID", bookChapter)
        hashMap.put("SectionPara", sectionJson)
        apiService.createSelfTest(hashMap).enqueue(object : Callback<SelfTestCreate?> {
            override fun onResponse(call: Call<SelfTestCreate?>, response: Response<SelfTestCreate?>) {
                try {
                    // A null body makes body()!! throw. The catch below handles it, and the dialog
                    // is still dismissed because the dismiss sits after the try.
                    val data: SelfTestCreate.Data? = response.body()!!.data
                    // Status is compared as text, so only the exact value "1" counts as success.
                    if (response.body()!!.status.toString() == "1") {
                        // If data is null, each argument becomes the text "null".
                        testStartCheck(data?.testID.toString(), data?.testStudentID.toString(), data?.testName.toString())
                    } else {
                        Toast.makeText(this@CreateSelfTestQuestionTypeActivity, "Not Enough Questions", Toast.LENGTH_LONG).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                progressBar.dialog.dismiss()
            }

            override fun onFailure(call: Call<SelfTestCreate?>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(this@CreateSelfTestQuestionTypeActivity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
                progressBar.dialog.dismiss()
            }
        })
    }

    /**
     * Fetches each question type with its available count (queCount) and a starting addQueCount,
     * then shows the types in the list and the running total.
     */
    fun getQuestions() {
        if (!AppUtils.isNetworkAvailable(this, true)) {
            return
        }
        progressBar.show(this, "Get Questions...")
        val hashMap: MutableMap<String, String> = HashMap<String, String>()
        hashMap.put("TokenId", AppUtils.TOKEN_ID)
        hashMap.put("StudentID", mSessionManager.getFromPref(SessionManager.KEY_USER_ID))
        hashMap.put("InstituteID", mSessionManager.getFromPref(SessionManager.INSTITUTE_ID))
        hashMap.put("CourseID", courseId)
        hashMap.put("SubjectID", subjectId)
        hashMap.put("BookChapterID", bookChapter)
        apiService.getSelfTestQuestionTypeAndCount(hashMap).enqueue(object : Callback<SelfTestQuestionTypeAndCount?> {
            override fun onResponse(call: Call<SelfTestQuestionTypeAndCount?>, response: Response<SelfTestQuestionTypeAndCount?>) {
                try {
                    val data: List<SelfTestQuestionTypeAndCount.Datum>? = response.body()!!.data
                    if (response.body()!!.status.toString() == "1") {
                        if (data != null) {
                            var initialTotal = 0
                            // Appends without clearing, so a second successful call would
                            // duplicate every row.
                            getSelfTestQuestionCount.addAll(data)
                            val size = getSelfTestQuestionCount.size - 1
                            if (size >= 0) {
                                var row = 0
                                while (true) {
                                    // The starting total is the sum of the server-supplied
                                    // addQueCount values, with missing ones as 0. For example, 2,
                                    // null and 3 give 5.
                                    initialTotal += getSelfTestQuestionCount.get(row).addQueCount?.toInt() ?: 0
                                    if (row == size) {
                                        break
                                    }
                                    row++
                                }
                            }
                            findViewById<TextView>(R.id.tvTotal).setText(initialTotal.toString())
                            val selfTestQuestionTypeAdapter = SelfTestQuestionTypeAdapter(getSelfTestQuestionCount, this@CreateSelfTestQuestionTypeActivity, "")
                            findViewById<RecyclerView>(R.id.rvQueType).setAdapter(selfTestQuestionTypeAdapter)
                            // Each reported click re-sums every row rather than adjusting by the
                            // clicked position; pos is not used.
                            selfTestQuestionTypeAdapter.myOnClick = object : SelfTestQuestionTypeAdapter.MyOnClick {
                                override fun onClick(pos: Int) {
                                    var total = 0
                                    val size = getSelfTestQuestionCount.size - 1
                                    if (size >= 0) {
                                        var index = 0
                                        while (true) {
                                            total += getSelfTestQuestionCount.get(index).addQueCount?.toInt() ?: 0
                                            if (index == size) {
                                                break
                                            }
                                            index++
                                        }
                                    }
                                    findViewById<TextView>(R.id.tvTotal).setText(total.toString())
                                }
                            }
                        }
                    } else {
                        // Any status other than "1", or a null data list under status "1", leaves
                        // the list empty. Only the non-"1" case shows this toast.
                        Toast.makeText(this@CreateSelfTestQuestionTypeActivity, "No Question Found", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                progressBar.dialog.dismiss()
            }

            override fun onFailure(call: Call<SelfTestQuestionTypeAndCount?>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(this@CreateSelfTestQuestionTypeActivity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
                progressBar.dialog.dismiss()
            }
        })
    }

    /**
     * Checks with the server whether the new test may start now. No progress dialog is shown
     * during this call.
     */
    fun testStartCheck(testid: String, testStudentId: String, testName: String) {
        if (!AppUtils.isNetworkAvailable(this, true)) {
            return
        }
        val hashMap: MutableMap<String, String> = HashMap<String, String>()
        hashMap.put("TokenId", AppUtils.TOKEN_ID)
        hashMap.put("TestID", testid)
        hashMap.put("TestStudentID", testStudentId)
        ApiClient.getClient().create(ApiInterface::class.java).testStartCheck(hashMap).enqueue(object : Callback<InsertWatchedContentModel?> {
            override fun onResponse(call: Call<InsertWatchedContentModel?>, response: Response<InsertWatchedContentModel?>) {
                try {
                    val body = response.body()
                    // Compares case-insensitively. A null body gives a null message, which does
                    // not equal "Success", so the time warning is shown.
                    if (body?.message.equals("Success", true)) {
                        val intent = Intent(this@CreateSelfTestQuestionTypeActivity, OneByOneViewActivity::class.java)
                        intent.putExtra("testName", testName)
                        intent.putExtra("testId", testid)
                        intent.putExtra("testStudentID", testStudentId)
                        // The status, band and source extras are fixed values for a freshly
                        // created self test. courseName is sent empty even though this screen has
                        // one.
                        intent.putExtra("testStatusID", "1")
                        intent.putExtra("courseId", courseId)
                        intent.putExtra("subjectId", subjectId)
                        intent.putExtra("bandId", "0")
                        intent.putExtra("isFrom", "Work")
                        intent.putExtra("courseName", "")
                        startActivity(intent)
                        // Finishing removes this screen, so going back from the test does not
                        // return to type selection.
                        finish()
                    } else {
                        Toast.makeText(this@CreateSelfTestQuestionTypeActivity, "Please Check Test Time.", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<InsertWatchedContentModel?>, t: Throwable) {
                // Logs under the literal tag "TAG" rather than the TAG field used by the other
                // callbacks.
                Log.e("TAG", t.toString())
                Toast.makeText(this@CreateSelfTestQuestionTypeActivity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
