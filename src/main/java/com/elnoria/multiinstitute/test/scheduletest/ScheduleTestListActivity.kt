/*
 * Fetches the schedule tests for the signed-in user and shows them in a RecyclerView, or a no-data
 * view when there are none. onCreate creates the SessionManager before calling
 * getScheduleTestList, because the request reads the user ID, user type and institute ID from it.
 * The request runs asynchronously through Retrofit. On a response, the items are appended to
 * getScheduleTestList and wrapped in a ScheduleTestHeaderAdapter. On failure, a toast is shown
 * instead. The progress dialog opened before the call is dismissed in both callbacks.
 */
package com.elnoria.multiinstitute.test.scheduletest

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.CustomProgressBar
import com.elnoria.multiinstitute.utils.SessionManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ScheduleTestListActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate. It must be set before getScheduleTestList runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mSessionManager: SessionManager
    /**
     * Built when the activity is constructed.
     */
    internal var apiService: ApiInterface = ApiClient.getClient().create(ApiInterface::class.java)
    /**
     * Each successful response is appended with addAll rather than replacing the contents, so
     * calling the fetch twice would show the earlier items plus the new ones.
     */
    var getScheduleTestList: MutableList<ScheduleTest> = ArrayList()
    var TAG = javaClass.name
    val progressBar = CustomProgressBar()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_schedule_test_list)
        mSessionManager = SessionManager(this)
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { onBackPressed() }
        getScheduleTestList()
    }

    fun getScheduleTestList() {
        // When offline, this returns before the progress dialog is shown, so no dialog is left
        // open without a callback to dismiss it.
        if (!AppUtils.isNetworkAvailable(this, true)) {
            return
        }
        progressBar.show(this, "Get Schedule Test...")

        val map = HashMap<String, String>()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["UserID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID)
        map["UserTypeID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_TYPE)
        map["InstituteID"] = mSessionManager.getFromPref(SessionManager.INSTITUTE_ID)
        apiService.getScheduleTestList(map).enqueue(object : Callback<List<ScheduleTest>> {
            override fun onResponse(call: Call<List<ScheduleTest>>, response: Response<List<ScheduleTest>>) {
                try {
                    // Retrofit gives a null body for a non-2xx response, so this throws there. The
                    // catch then skips the view updates, leaving the views unchanged.
                    val list = response.body()!!
                    getScheduleTestList.addAll(list)
                    findViewById<RecyclerView>(R.id.rvGroup).adapter = ScheduleTestHeaderAdapter(getScheduleTestList, this@ScheduleTestListActivity,"")
                    // For example, an empty list of 0 items hides rvGroup and shows noDataFound,
                    // while 1 or more items do the reverse.
                    if (getScheduleTestList.size>0){
                        findViewById<View>(R.id.noDataFound).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.rvGroup).visibility = View.VISIBLE
                    }else{
                        findViewById<View>(R.id.noDataFound).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.rvGroup).visibility = View.GONE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // This sits outside the try, so the dialog closes even when the body is null or
                // binding fails.
                progressBar.dialog.dismiss()
            }

            override fun onFailure(call: Call<List<ScheduleTest>>, t: Throwable) {
                progressBar.dialog.dismiss()
                Log.e(TAG, t.toString())
                Toast.makeText(this@ScheduleTestListActivity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
