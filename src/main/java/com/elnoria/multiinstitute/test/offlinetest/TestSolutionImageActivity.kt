/*
 * Shows the solution images uploaded for one test. onCreate reads the test name and testId from
 * the intent extras, then getUploadedImages posts the session token and testId to the API.
 * Returned entries are appended to getUploadedImages and given to TestSolutionImageAdapter in a
 * RecyclerView, and the screen switches between that list and a no-data view. testId must be set
 * before the request is built, which is why the request is started last in onCreate.
 */
package com.elnoria.multiinstitute.test.offlinetest

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.SessionManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TestSolutionImageActivity : AppCompatActivity() {
    internal lateinit var mSessionManager: SessionManager
    internal var apiService: ApiInterface = ApiClient.getClient().create(ApiInterface::class.java)
    var TAG = this.javaClass.name
    /**
     * Entries are appended here and never cleared in this class. The adapter receives this same
     * list object.
     */
    val getUploadedImages: MutableList<TestSolutionFile.Datum> = ArrayList()
    /**
     * Stays empty when the intent has no extras. When extras exist but "testId" is missing,
     * getString returns null and toString turns it into the text "null".
     */
    var testId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays,
        // so the solution images cannot be captured that way.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        setContentView(R.layout.activity_test_solution_image)
        mSessionManager = SessionManager(this)
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressed()
        }
        val extras = intent.extras
        if (extras != null) {
            findViewById<TextView>(R.id.txtSubjectName).text = extras.getString("testName").toString()
            testId = extras.getString("testId").toString()
        }
        // Runs after testId has been read, so the request carries the value from the intent.
        getUploadedImages()
    }

    private fun getUploadedImages() {
        // When no network is reported, the method returns before any request is made and the views
        // keep their layout defaults.
        if (!AppUtils.isNetworkAvailable(this,
                true))
            return
        var map: MutableMap<String, String> = HashMap()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["TestID"] = testId
        // The call is asynchronous. Retrofit delivers the callbacks on the Android main thread,
        // which is what lets them change views directly.
        apiService.getTestSolutionFile(map).enqueue(object : Callback<TestSolutionFile?> {
            override fun onResponse(call: Call<TestSolutionFile?>,
                                    response: Response<TestSolutionFile?>) {
                val solutionFile: TestSolutionFile?
                try {
                    solutionFile = response.body()
                    // The Kotlin equals on a nullable String returns false for null. A null body
                    // or a missing status therefore leaves the screen unchanged, and only the
                    // exact string "1" counts as success.
                    if (solutionFile?.status.equals("1")) {
                        if (solutionFile?.data != null) {
                            getUploadedImages.addAll(solutionFile?.data!!)
                        }
                        // Checked after the append, so a success with null or empty data shows
                        // llNoDataFound and hides the list.
                        if (getUploadedImages.size > 0) {
                            // The cast holds because the list was created as an ArrayList.
                            findViewById<RecyclerView>(R.id.rvImages).adapter =
                                TestSolutionImageAdapter(getUploadedImages as ArrayList<TestSolutionFile.Datum>,
                                    this@TestSolutionImageActivity)
                            findViewById<View>(R.id.llNoDataFound).visibility =
                                View.GONE
                            findViewById<RecyclerView>(R.id.rvImages).visibility =
                                View.VISIBLE
                        } else {
                            findViewById<View>(R.id.llNoDataFound).visibility =
                                View.VISIBLE
                            findViewById<RecyclerView>(R.id.rvImages).visibility =
                                View.GONE
                        }

                    }

                } catch (e: Exception) {

                }
            }

            // Called on network errors or when the response cannot be converted. It only logs and
            // shows a toast, and does not change which view is visible.
            override fun onFailure(call: Call<TestSolutionFile?>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(this@TestSolutionImageActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT).show()
            }
        })
    }
}
