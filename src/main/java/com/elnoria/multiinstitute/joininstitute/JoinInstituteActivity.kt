/*
 * Lets a student send a join request by institute code and lists the student's pending join
 * requests. On creation the screen loads pending requests into a card. Tapping send with a
 * non-empty code posts it, and only a reply whose message is exactly "Request Sent" triggers a
 * fresh login with the stored user name and password. That login rebuilds the session from the
 * returned data. It then reloads pending requests if the stored institute id is "0", or opens a
 * drawer screen chosen by user type and closes this one. Every call is asynchronous through one
 * Retrofit service and shows a progress dialog that both callbacks dismiss.
 */
package com.elnoria.multiinstitute.joininstitute

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.dashboard.DrawerActivity
import com.elnoria.multiinstitute.dashboard.teacher.TeacherDrawerActivity
import com.elnoria.multiinstitute.login.Login
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.CustomProgressBar
import com.elnoria.multiinstitute.utils.SessionManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class JoinInstituteActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any network call, because all three calls read the stored user
     * id or credentials from it.
     */
    internal lateinit var mSessionManager: SessionManager
    var TAG = javaClass.name
    /**
     * Created once when the activity is constructed and shared by the pending-request, join and
     * login calls.
     */
    private val apiService = ApiClient.client.create(ApiInterface::class.java)
    /**
     * The same list object is handed to each PendingRequestAdapter, so the adapter reads exactly
     * what this method last filled in.
     */
    var pendingRequests: MutableList<JoinInstitutePendingRequest.Datum> = ArrayList()
    /**
     * Reused by every getPendingReq call, including the reload after a login, while joinInstitute
     * and loginNetworkCall each build their own dialog.
     */
    val progressBar = CustomProgressBar()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_join_institute)

        mSessionManager = SessionManager(this)

        findViewById<TextView>(R.id.tvSendRequest).setOnClickListener({
            // Only an empty field is skipped, since the text is not trimmed, so a single space
            // (length 1) is still sent as a code.
            if (findViewById<EditText>(R.id.etInstituteCode).text.toString().length > 0) {
                joinInstitute()
            }
        })

        findViewById<ImageView>(R.id.imgBack).setOnClickListener({
            onBackPressed()
        })

        findViewById<ImageView>(R.id.ivPending).setOnClickListener({
            startActivity(Intent(this, PendingRequestActivity::class.java))
        })

        // Runs on every creation of the activity, so a recreated screen fetches the list again.
        getPendingReq()

    }

    fun getPendingReq() {
        // Returning here happens before the dialog is shown, so no dialog is left open without a
        // callback to dismiss it.
        if (!AppUtils.isNetworkAvailable(this, true))
            return
        progressBar.show(this, "Get Pending Request...")
        val map = HashMap<String, String>()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["StudentID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID)
        apiService.joinInstitutePendingRequest(map).enqueue(object : Callback<JoinInstitutePendingRequest> {
            override fun onResponse(call: Call<JoinInstitutePendingRequest>, response: Response<JoinInstitutePendingRequest>) {
                try {
                    // A null body makes the !! throw, and a null data list makes the !! below
                    // throw; both land in the catch, and the dialog is still dismissed afterwards.
                    val data = response.body()!!.data
                    if (response.body()!!.status.toString() == "1") {
                        // An empty list leaves the previous entries, adapter and card visibility
                        // as they were.
                        if (data?.isNotEmpty()!!) {
                            // the request is repeated after joining, so the old entries are replaced
                            pendingRequests.clear()
                            pendingRequests.addAll(data)
                            // A new adapter is attached on each load rather than notifying the old
                            // one.
                            findViewById<RecyclerView>(R.id.rvPendingReq).adapter = PendingRequestAdapter(pendingRequests, this@JoinInstituteActivity)
                            if (pendingRequests.size > 0)
                                // The card is only ever made visible here, never hidden again.
                                findViewById<CardView>(R.id.cardPendingReq).visibility = View.VISIBLE
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Placed after the try/catch so the dialog closes even when parsing fails.
                progressBar.dialog.dismiss()
            }

            override fun onFailure(call: Call<JoinInstitutePendingRequest>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(this@JoinInstituteActivity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
                progressBar.dialog.dismiss()

            }
        })
    }

    private fun joinInstitute() {
        if (!AppUtils.isNetworkAvailable(this, true))
            return
        val dialog = CustomProgressBar()
        dialog.show(this, "Joining Institute...")
        val map = HashMap<String, String>()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["StudentID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID)
        // The code is sent exactly as typed, surrounding spaces included.
        map["InstituteCode"] = findViewById<EditText>(R.id.etInstituteCode).text.toString()
        apiService.joinInstitute(map).enqueue(object : Callback<JoinInstitutePojo> {
            override fun onResponse(call: Call<JoinInstitutePojo>, response: Response<JoinInstitutePojo>) {
                try {
                    // Success is judged by the exact message text, not by a status field. A null
                    // message turns into the string "null" and shows "Invalid Code".
                    if (response.body()!!.message.toString() == "Request Sent") {
                        Toast.makeText(this@JoinInstituteActivity, "Request Send Successfully", Toast.LENGTH_SHORT).show()
                        // Logging in again rebuilds the session, so any institute details in the
                        // login reply are stored before the next screen is chosen.
                        loginNetworkCall()
                    } else
                        Toast.makeText(this@JoinInstituteActivity, "Invalid Code", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                dialog.dialog.dismiss()
            }

            override fun onFailure(call: Call<JoinInstitutePojo>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(this@JoinInstituteActivity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
                dialog.dialog.dismiss()

            }
        })
    }

    private fun loginNetworkCall() {

        /********************* Check For Internet Connection  */
        if (!AppUtils.isNetworkAvailable(this, true))
            return
        val dialog = CustomProgressBar()
        dialog.show(this, "Check PLease Wait...")
        val map = HashMap<String, String>()
        map["TokenId"] = AppUtils.TOKEN_ID
        // The user name comes from KEY_USER_ID_A, a different key from the KEY_USER_ID sent as
        // StudentID in the other two calls.
        map["UserName"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID_A)
        map["Password"] = mSessionManager.getFromPref(SessionManager.KEY_USER_PASSWORD)
        apiService.getLoginResponse(map).enqueue(object : Callback<Login> {
            override fun onResponse(call: Call<Login>, response: Response<Login>) {
                try {
                    val data = response.body()!!.data
                    if (response.body()!!.status.toString() == "1") {

                        // Every session field is overwritten from the login reply. The only
                        // exception is the password, which is copied from the stored preferences.
                        mSessionManager.createLoginSession(
                                data?.name, mSessionManager.getFromPref(SessionManager.KEY_USER_PASSWORD), data?.photo, data?.email, data?.usertype, data?.userid, data?.userida, "",
                                data?.userguid, "", data?.institutename, data?.instituteid, data?.instituteicon, data?.institutebgcolor, data?.institutefontcolor,data?.firstname,data?.lastname)
                        // An institute id of "0" keeps the student on this screen and refreshes
                        // the pending list instead of navigating.
                        if (mSessionManager.getFromPref("INSTITUTE_ID").equals("0"))
                            getPendingReq()
                        else {
                            // User types "2" and "3" open TeacherDrawerActivity. Any other value,
                            // including an empty one, opens DrawerActivity.
                            if (mSessionManager.getFromPref("usertype") != "3"
                                    && mSessionManager.getFromPref("usertype") != "2"
                            ) {
                                val intent = Intent(this@JoinInstituteActivity, DrawerActivity::class.java)
                                startActivity(intent)
                                // Finishing removes this screen from the back stack, so Back from
                                // the drawer does not return here.
                                finish()
                            } else {
                                val intent = Intent(this@JoinInstituteActivity, TeacherDrawerActivity::class.java)
                                startActivity(intent)
                                finish()
                            }
                        }


                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }


                // Runs after both the success path and a caught exception, but a status other than
                // "1" dismisses silently with no message.
                dialog.dialog.dismiss()
            }

            override fun onFailure(call: Call<Login>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(this@JoinInstituteActivity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
                dialog.dialog.dismiss()

            }

        })
    }
}
