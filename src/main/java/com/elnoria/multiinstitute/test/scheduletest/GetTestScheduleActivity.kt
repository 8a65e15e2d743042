/*
 * Lists the scheduled tests for one group. onCreate passes the "groupId" extra to
 * getScheduleTestList. That method shows a progress dialog, posts the token and group id, appends
 * the returned schedules to getScheduleTestList and wraps the list in a ScheduleTestListAdapter.
 * The dialog is opened before the request is queued and closed in both callbacks, so each request
 * that is sent ends with a dismiss.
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

class GetTestScheduleActivity : AppCompatActivity() {
    internal lateinit var mSessionManager: SessionManager
    internal var apiService: ApiInterface = ApiClient.getClient().create(ApiInterface::class.java)
    var getScheduleTestList = mutableListOf<GetTestSchedule>()
    var TAG = this.javaClass.name
    val progressBar = CustomProgressBar()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_get_test_schedule)
        mSessionManager = SessionManager(this)
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressed()
        }
        // getStringExtra returns null when the extra is absent, and toString then sends the text
        // "null" as GroupID.
        getScheduleTestList(intent.getStringExtra("groupId").toString())
    }

    fun getScheduleTestList(groupID: String) {
        // Returns before the dialog is shown, so no dismiss is needed on this path.
        if (!AppUtils.isNetworkAvailable(this, true)) return;
        progressBar.show(this, "Get Schedule Test...")
        var map: MutableMap<String, String> = HashMap()
        map["TokenId"] = AppUtils.TOKEN_ID;
        map["GroupID"] = groupID;
        apiService.getTestSchedule(map).enqueue(object : Callback<List<GetTestSchedule>> {
            override fun onResponse(call: Call<List<GetTestSchedule>>,
                                    response: Response<List<GetTestSchedule>>) {
                try {
                    val schedules = response.body()
                    // A null body makes !! throw. The catch below absorbs it, leaving the list and
                    // views as they were.
                    getScheduleTestList.addAll(schedules!!)
                    // A new adapter is created on every response, before the emptiness check, so
                    // an empty list still gets an adapter while the no-data view is shown.
                    findViewById<RecyclerView>(R.id.rvTestList).adapter =
                        ScheduleTestListAdapter(getScheduleTestList, this@GetTestScheduleActivity, "")
                    if (getScheduleTestList.size > 0) {
                        findViewById<View>(R.id.noDataFound).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.rvTestList).visibility = View.VISIBLE
                    } else {
                        findViewById<View>(R.id.noDataFound).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.rvTestList).visibility = View.GONE
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Placed after the try/catch so the dialog closes even when reading the body
                // throws.
                progressBar.dialog.dismiss()
            }

            // Dismisses the dialog first, so a failed request does not leave the screen blocked.
            override fun onFailure(call: Call<List<GetTestSchedule>>, t: Throwable) {
                progressBar.dialog.dismiss()
                Log.e(TAG, t.toString())
                Toast.makeText(this@GetTestScheduleActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT).show()
            }
        })
    }
}
