/*
 * Lists the students of one batch. It takes the batch name and id from the launching intent, shows
 * the name as the header, and posts the session ids plus that id as GroupID to the student-list
 * endpoint. The response fills students, which MyBatchStudentAdapter shows in rvBatch; when the
 * list is empty, the noDataFound view is shown instead. The progress dialog is shown before the
 * request and dismissed in both callbacks.
 */
package com.elnoria.multiinstitute.mybatch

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
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.CustomProgressBar
import com.elnoria.multiinstitute.utils.SessionManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyBatchStudentActivity : AppCompatActivity() {

    internal lateinit var mSessionManager: SessionManager
    val progressBar = CustomProgressBar()
    var students = mutableListOf<MyBatchListGetStudent.Datum>()
    private var apiService: ApiInterface = ApiClient.getClient().create(ApiInterface::class.java)
    var TAG = this::class.java.name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_batch_student)
        // Must be set before getBatchList, which reads the user, type and institute ids from it.
        mSessionManager = SessionManager(this)

        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }
        // Without extras no request is made and the screen keeps its layout defaults, since the
        // request needs the group id.
        val extras = intent.extras
        if (extras != null) {
            // toString turns a missing title into the text "null" instead of throwing.
            findViewById<TextView>(R.id.txtSubjectName).text=  extras.getString("title").toString()
            // Read with getString, so the sender must put the id as a String; a value of another
            // type comes back null and becomes "null" here.
            val groupId=extras.getString("groupId").toString()
            getBatchList(groupId)

        }

    }

    fun getBatchList(groupId: String) {
        if (!AppUtils.isNetworkAvailable(this, true)) return
        progressBar.show(this, "Get Batch Student...")
        val param = HashMap<String, String>()
        param["TokenId"] = AppUtils.TOKEN_ID
        param["UserID"] = mSessionManager.getFromPref("userid")
        param["UserTypeID"] = mSessionManager.getFromPref("usertype")
        param["InstituteID"] = mSessionManager.getFromPref("INSTITUTE_ID")
        // This is the only parameter that differs from the batch-list request, and it limits the
        // result to one batch.
        param["GroupID"] = groupId
        val studentCall = apiService.myBatchListGetStudent(param)
        studentCall.enqueue(object : Callback<MyBatchListGetStudent> {
            override fun onResponse(
                call: Call<MyBatchListGetStudent>,
                response: Response<MyBatchListGetStudent>
            ) {
                try {
                    // A non-2xx response has a null body, so the !! below throws into the catch
                    // and the dialog is still dismissed.
                    val body = response.body()
                    // Cleared first so a repeated call replaces the previous students instead of
                    // adding to them.
                    students.clear()
                    val data = body!!.data
                    if (data != null) {
                        students.addAll(data)
                    }
                    if (students.size > 0) {
                        findViewById<RecyclerView>(R.id.rvBatch).adapter =
                            MyBatchStudentAdapter(students, this@MyBatchStudentActivity)
                        findViewById<RecyclerView>(R.id.rvBatch).visibility = View.VISIBLE
                        findViewById<View>(R.id.noDataFound).visibility = View.GONE
                    } else {
                        findViewById<RecyclerView>(R.id.rvBatch).visibility = View.GONE
                        findViewById<View>(R.id.noDataFound).visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Outside the try so the dialog closes even when the body is null or a view update
                // throws.
                progressBar.dialog.dismiss()
            }


            // Runs on network or conversion errors; the list and the views are left as they were.
            override fun onFailure(call: Call<MyBatchListGetStudent>, t: Throwable) {
                Log.e(TAG, t.toString())
                progressBar.dialog.dismiss()
                Toast.makeText(
                    this@MyBatchStudentActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }
}
