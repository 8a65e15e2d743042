/*
 * Loads the student's self-test courses with their subjects and lists them with
 * SelfTestCourseAdapter. onCreate sets up the session and back button, then calls
 * getSubjectFromCourse, which posts token, student and institute IDs taken from preferences. On
 * status "1" with data, the list is filled and the adapter attached. Any other reply leaves the
 * list blank. The progress dialog opens before the request and is closed in both callbacks.
 */
package com.elnoria.multiinstitute.test.selftest

import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.CustomProgressBar
import com.elnoria.multiinstitute.utils.SessionManager

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_create_self_test_step_one.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateSelfTestStepOneActivity : AppCompatActivity() {
    internal lateinit var mSessionManager: SessionManager
    internal var apiService: ApiInterface = ApiClient.getClient().create(ApiInterface::class.java)
    /**
     * Appended to once per successful load and handed to the adapter as its backing list.
     */
    var getSelfTestCourseSubject: MutableList<SelfTestCourseSubjectNew.Datum> = mutableListOf()
    var TAG: String = this.javaClass.getName()
    val progressBar: CustomProgressBar = CustomProgressBar()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_self_test_step_one)
        mSessionManager = SessionManager(this)
        imgBack.setOnClickListener { onBackPressed() }
        // Called only from onCreate, so the list is loaded once per activity instance.
        getSubjectFromCourse()
    }

    fun getSubjectFromCourse() {
        // Offline returns before the dialog opens, so no dismiss is needed.
        if (!AppUtils.isNetworkAvailable(this, true)) {
            return
        }
        progressBar.show(this, "Get Course...")
        val params: MutableMap<String, String> = HashMap()
        params["TokenId"] = AppUtils.TOKEN_ID
        // Both IDs come from values saved in SessionManager earlier.
        params["StudentID"] = mSessionManager.getFromPref("userid")
        params["InstituteID"] = mSessionManager.getFromPref("INSTITUTE_ID")

        apiService.getSelfTestCourseSubjectNew(params)
            .enqueue(object : Callback<SelfTestCourseSubjectNew?> {
                override fun onResponse(
                    call: Call<SelfTestCourseSubjectNew?>,
                    response: Response<SelfTestCourseSubjectNew?>
                ) {

                    try {
                        // A null body throws at the !! and is swallowed by the catch, leaving the
                        // list empty.
                        val getData = response.body()!!.data
                        val status = response.body()!!.status
                        // The status is compared as text, so any value other than "1" shows
                        // nothing.
                        if (status.toString() == "1")
                        {
                            if (getData?.isNotEmpty()!!) {
                                // addAll appends, so reloading without clearing would repeat
                                // courses.
                                getSelfTestCourseSubject.addAll(getData)
                                rvSelfTestCourse.adapter = SelfTestCourseAdapter(
                                    getSelfTestCourseSubject,
                                    this@CreateSelfTestStepOneActivity
                                )
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Runs for success, a non-"1" status and any caught exception.
                    progressBar.dialog.dismiss()
                }

                override fun onFailure(call: Call<SelfTestCourseSubjectNew?>, t: Throwable) {
                    // Dismissed before the toast so the error is not hidden behind the dialog.
                    progressBar.dialog.dismiss()
                    Log.e(TAG, t.toString())
                    Toast.makeText(
                        this@CreateSelfTestStepOneActivity,
                        "Something went wrong.Please try again later !!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }

}
