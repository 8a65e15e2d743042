/*
 * Shows the student's pending institute join requests, fetched once when the screen is created.
 * The call sends the token id and stored user id. When the reply has status "1" and a non-empty
 * data list, the entries go into the field list and a new adapter over that list is attached. A
 * failure logs the error and shows a toast, and the progress dialog is dismissed on every callback
 * path.
 */
package com.elnoria.multiinstitute.joininstitute

import android.os.Bundle
import android.util.Log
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

class PendingRequestActivity : AppCompatActivity() {

    /**
     * Must be set in onCreate before getPendingReq reads the stored user id.
     */
    internal lateinit var mSessionManager: SessionManager
    var TAG = javaClass.name
    private val apiService = ApiClient.client.create(ApiInterface::class.java)
    var pendingRequests: MutableList<JoinInstitutePendingRequest.Datum> = ArrayList()
    val progressBar = CustomProgressBar()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pending_request)
        mSessionManager = SessionManager(this)
        findViewById<ImageView>(R.id.imgBack).setOnClickListener({
            onBackPressed()
        })
        // Called after the back button listener is set, so the screen can be left while the
        // request is still running.
        getPendingReq()
    }


    fun getPendingReq() {
        if (!AppUtils.isNetworkAvailable(this, true))
            return


        progressBar.show(this, "Get Pending Request...")
        val map = HashMap<String, String>()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["StudentID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID)
        // The reply is handled asynchronously, and the views are looked up only once it arrives.
        apiService.joinInstitutePendingRequest(map).enqueue(object : Callback<JoinInstitutePendingRequest> {
            override fun onResponse(call: Call<JoinInstitutePendingRequest>, response: Response<JoinInstitutePendingRequest>) {
                try {
                    // A null body or null data list throws here or on the !! below. The catch
                    // swallows it, so the list stays empty with no message shown.
                    val data = response.body()!!.data
                    if (response.body()!!.status.toString() == "1") {
                        if (data?.isNotEmpty()!!) {
                            // Entries are appended to what the list holds. Within this class the
                            // method runs only from onCreate, while the list is still empty.
                            pendingRequests.addAll(data)
                            findViewById<RecyclerView>(R.id.rvPendingReq).adapter = PendingRequestAdapter(pendingRequests, this@PendingRequestActivity)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Sits after the try/catch, so the dialog closes whether parsing succeeded or not.
                progressBar.dialog.dismiss()
            }

            override fun onFailure(call: Call<JoinInstitutePendingRequest>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(this@PendingRequestActivity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
                progressBar.dialog.dismiss()


            }
        })

    }
    }
