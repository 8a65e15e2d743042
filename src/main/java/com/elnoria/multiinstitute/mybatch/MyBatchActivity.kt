/*
 * Shows the user's batches. On creation it posts the user, type and institute ids stored in
 * SessionManager to the batch-list endpoint and copies the returned entries into batches. That
 * list goes to MyBatchAdapter on rvBatch, or the noDataFound view is shown when nothing comes
 * back. The progress dialog opened before the request is dismissed in both the response and the
 * failure callbacks.
 */
package com.elnoria.multiinstitute.mybatch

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

import unnamed.MyBatchListGet

class MyBatchActivity : AppCompatActivity() {

    internal lateinit var mSessionManager: SessionManager
    val progressBar = CustomProgressBar()
    var batches = mutableListOf<MyBatchListGet.Datum>()
    private var apiService: ApiInterface = ApiClient.getClient().create(ApiInterface::class.java)
    var TAG = this::class.java.name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_batch)
        // Must be set before getBatchList, which reads every request id except the token from it.
        mSessionManager = SessionManager(this)

        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }

        getBatchList()
    }

    fun getBatchList() {
        // Returning here comes before the dialog is shown, so no dismiss is owed and the list
        // stays unloaded.
        if (!AppUtils.isNetworkAvailable(this, true)) return
        progressBar.show(this, "Get Batch...")
        val param = HashMap<String, String>()
        param["TokenId"] = AppUtils.TOKEN_ID
        param["UserID"] = mSessionManager.getFromPref("userid")
        param["UserTypeID"] = mSessionManager.getFromPref("usertype")
        param["InstituteID"] = mSessionManager.getFromPref("INSTITUTE_ID")
        val batchCall = apiService.myBatchListGet(param)
        // On Android, Retrofit delivers these callbacks on the main thread, which is why they can
        // update views directly.
        batchCall.enqueue(object : Callback<MyBatchListGet> {
            override fun onResponse(
                call: Call<MyBatchListGet>,
                response: Response<MyBatchListGet>
            ) {
                try {
                    // Retrofit gives a null body for non-2xx responses; the !! below then throws,
                    // the catch prints it, and the dialog is still dismissed.
                    val body = response.body()
                    // Cleared before refilling so a repeated call replaces the old entries instead
                    // of appending to them.
                    batches.clear()
                    val data = body!!.data
                    if (data != null) {
                        batches.addAll(data)
                    }
                    // A new adapter is built for each response rather than notifying an existing
                    // one.
                    if (batches.size > 0) {
                        findViewById<RecyclerView>(R.id.rvBatch).adapter =
                            MyBatchAdapter(batches, this@MyBatchActivity)
                        findViewById<RecyclerView>(R.id.rvBatch).visibility = View.VISIBLE
                        findViewById<View>(R.id.noDataFound).visibility = View.GONE
                    } else {
                        findViewById<RecyclerView>(R.id.rvBatch).visibility = View.GONE
                        findViewById<View>(R.id.noDataFound).visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Placed outside the try so the dialog closes even when reading the body or
                // updating views throws.
                progressBar.dialog.dismiss()
            }


            override fun onFailure(call: Call<MyBatchListGet>, t: Throwable) {
                Log.e(TAG, t.toString())
                progressBar.dialog.dismiss()
                Toast.makeText(
                    this@MyBatchActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }
}
