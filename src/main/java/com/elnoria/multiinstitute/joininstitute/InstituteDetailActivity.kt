/*
 * Shows the details of the institute whose ID is stored in the session. onCreate wires the back
 * button and immediately posts the token and the stored institute ID to the detail endpoint. On
 * status "1" the response fills the logo through Glide and the text fields, and each missing value
 * is shown as "-". The progress dialog is a field, so the request method and both callbacks share
 * the same instance.
 */
package com.elnoria.multiinstitute.joininstitute

import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.CustomProgressBar
import com.elnoria.multiinstitute.utils.SessionManager

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_institute_detail.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InstituteDetailActivity : AppCompatActivity() {

    var TAG = InstituteDetailActivity::class.java.name
    internal lateinit var mSessionManager: SessionManager
    private val apiService: ApiInterface = ApiClient.client.create(ApiInterface::class.java)
    /**
     * This is held as a field so the asynchronous callbacks can dismiss the same dialog that
     * getInstituteDetail showed.
     */
    val progressBar = CustomProgressBar()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_institute_detail)

        mSessionManager = SessionManager(this)
        imgBack.setOnClickListener {
            onBackPressed()
        }

        // The request runs each time onCreate runs.
        getInstituteDetail()
    }

    fun getInstituteDetail() {
        // This returns before the dialog is shown, so there is nothing to dismiss.
        if (!AppUtils.isNetworkAvailable(this, true))
            return
        progressBar.show(this, "Get Institute Detail...")
        val params = HashMap<String, String>()
        params["TokenId"] = AppUtils.TOKEN_ID
        // The institute ID comes from the value SessionManager has stored under INSTITUTE_ID.
        params["InstituteID"] = mSessionManager.getFromPref(SessionManager.INSTITUTE_ID)

        val call = apiService.getInstituteDetail(params)
        call.enqueue(object : Callback<InstituteDetail> {
            override fun onFailure(call: Call<InstituteDetail>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(
                    this@InstituteDetailActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                )
                    .show()
                progressBar.dialog.dismiss()
            }

            override fun onResponse(
                call: Call<InstituteDetail>,
                response: Response<InstituteDetail>
            ) {
                try {
                    // The data is read before the status check. A null body makes !! throw, and
                    // the catch handles it.
                    val detail: InstituteDetail.Data? = response.body()!!.data
                    // The comparison uses the string form of the status, so a null status becomes
                    // "null" and nothing is displayed.
                    if (response.body()!!.status.toString() == "1") {
                        if (detail != null) {
                            // For a logo value of "a.png", the URL is QUE_CONTAIN_URL followed by
                            // "Upload/a.png".
                            Glide.with(this@InstituteDetailActivity)
                                .load(AppUtils.QUE_CONTAIN_URL + "Upload/" + detail.logo)
                                .into(ivLogo)
                            Log.e("LOGO-->", AppUtils.QUE_CONTAIN_URL + "Upload/" + detail.logo)
                            // Each field falls back to "-" when its value is null or empty. The
                            // code field keeps its "Code: " prefix in both cases.
                            if (detail.name.isNullOrEmpty()) tvUsernmDashboard.text =
                                "-" else tvUsernmDashboard.text = detail.name
                            if (detail.code.isNullOrEmpty()) tvCode.text =
                                "Code: -" else tvCode.text = "Code: " + detail.code
                            if (detail.email.isNullOrEmpty()) tvEmailId.text =
                                "-" else tvEmailId.text = detail.email
                            if (detail.website.isNullOrEmpty()) tvWebsite.text =
                                "-" else tvWebsite.text = detail.website
                            if (detail.contactName.isNullOrEmpty()) tvContactName.text =
                                "-" else tvContactName.text = detail.contactName
                            if (detail.contactNumber.isNullOrEmpty()) tvContactNo.text =
                                "-" else tvContactNo.text = detail.contactNumber
                            if (detail.address.isNullOrEmpty()) tvAddress.text =
                                "-" else tvAddress.text = detail.address
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                // The dismiss sits outside the try, so the dialog closes after success, after a
                // non-"1" status and after a caught exception.
                progressBar.dialog.dismiss()
            }
        })
    }
}
