/*
 * Loads the student's self-test course subjects from the server once, in onCreate, after setting
 * the header and back button. The request carries the token and the user and institute ids from
 * session preferences. A status of "1" with non-empty data appends the items to
 * getSelfTestCourseSubject and attaches a CourseAdapter to the recycler. After every response, the
 * list size decides whether the empty-state view or the recycler is visible, and the progress
 * dialog shown before the call is dismissed.
 */
package com.elnoria.multiinstitute.subject

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.test.selftest.SelfTestCourseSubjectNew
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.CustomProgressBar
import com.elnoria.multiinstitute.utils.SessionManager

import kotlinx.android.synthetic.main.activity_create_self_test_step_one.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SubjectActivity : AppCompatActivity() {

    internal lateinit var mSessionManager: SessionManager
    internal var apiService: ApiInterface = ApiClient.getClient().create(ApiInterface::class.java)
    /**
     * addAll appends without clearing, so each successful call adds to whatever earlier calls
     * stored here.
     */
    var getSelfTestCourseSubject: MutableList<SelfTestCourseSubjectNew.Datum> = mutableListOf()
    var TAG = javaClass.name
    val progressBar = CustomProgressBar()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_self_test_step_one)
        mSessionManager = SessionManager(this)
        txtSubjectName.text = "Subject"
        imgBack.setOnClickListener {
            onBackPressed()
        }

        getSubjectFromCourse()
    }


    fun getSubjectFromCourse() {
        // When no network is reported, nothing is requested, no dialog appears and the list stays
        // as it was.
        if (!AppUtils.isNetworkAvailable(this@SubjectActivity, true))
            return
        progressBar.show(this@SubjectActivity, "Get Course...")
        val params = HashMap<String, String>()

        params["TokenId"] = AppUtils.TOKEN_ID
        // Both ids are read from session preferences under these exact keys.
        params["StudentID"] = mSessionManager.getFromPref("userid")
        params["InstituteID"] = mSessionManager.getFromPref("INSTITUTE_ID")

        apiService.getSelfTestCourseSubjectNew(params).enqueue(object : Callback<SelfTestCourseSubjectNew> {
            override fun onResponse(call: Call<SelfTestCourseSubjectNew>, response: Response<SelfTestCourseSubjectNew>) {
                try {
                    // The !! calls throw on a null body or null data, and the catch below absorbs
                    // that, so the visibility update and dismissal still run.
                    if (response.body()!!.status.toString().equals("1")) {
                        if (response.body()!!.data?.isNotEmpty()!!) {
                            getSelfTestCourseSubject.addAll(response.body()!!.data!!)
                            rvSelfTestCourse.adapter = CourseAdapter(getSelfTestCourseSubject, this@SubjectActivity)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // This sits outside the try so every response ends in a settled view; for example,
                // status "0" leaves the list at size 0 and shows noDataFound.
                if (getSelfTestCourseSubject.size > 0) {
                    findViewById<View>(R.id.noDataFound).visibility = View.GONE
                    rvSelfTestCourse.visibility = View.VISIBLE
                } else {
                    findViewById<View>(R.id.noDataFound).visibility = View.VISIBLE
                    rvSelfTestCourse.visibility = View.GONE
                }

                progressBar.dialog.dismiss()
            }

            // Transport errors land here instead of onResponse, so the dialog is closed here as
            // well.
            override fun onFailure(call: Call<SelfTestCourseSubjectNew>, t: Throwable) {
                Log.e(TAG, t.toString())
                progressBar.dialog.dismiss()
                Toast.makeText(this@SubjectActivity, "Something went wrong.Please try again later !!",
                        Toast.LENGTH_SHORT).show()
            }
        })
    }
}
