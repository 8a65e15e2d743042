/*
 * Fetches an HTML study-material document by id from the API and renders it in a WebView inside a
 * secure window. onCreate reads "dataId" and "title" from the intent, then calls
 * getCustomMaterial. That method returns at once when AppUtils reports no network; otherwise it
 * shows a progress animation and enqueues a Retrofit call. The callback loads the returned HTML
 * with AppUtils.QUE_CONTAIN_URL as base URL, so relative links and resources resolve against it,
 * and both onResponse and onFailure hide the progress view.
 */
package com.elnoria.multiinstitute.viewer

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.airbnb.lottie.LottieAnimationView
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.subject.fragment.MySubjectStudyCustomMaterial
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.SessionManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WebviewActivity : AppCompatActivity() {
    internal lateinit var mSessionManager: SessionManager
    internal var apiService = ApiClient.getClient().create(ApiInterface::class.java)

    var TAG = javaClass.name

    /**
     * Holds the material id from "dataId". Without extras it stays "" and is still sent as ID.
     */
    var filePath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        setContentView(R.layout.activity_webview)
        mSessionManager = SessionManager(this)

        val extras = intent.extras
        if (extras != null) {
            filePath = extras.getString("dataId").toString()
            findViewById<TextView>(R.id.txtSubjectNameTitle).text = extras.getString("title").toString()
        }

        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressed()
        }
        getCustomMaterial(filePath)
    }


    fun getCustomMaterial(id: String) {
        // With no network the method returns before the progress view is shown, so nothing is left
        // to hide.
        if (!AppUtils.isNetworkAvailable(this, true)) {
            return
        }
        findViewById<LottieAnimationView>(R.id.progress).visibility = View.VISIBLE

        // The request carries exactly two entries, the shared TokenId and the material ID.
        val params = HashMap<String, String>()
        params["TokenId"] = AppUtils.TOKEN_ID
        params["ID"] = id

        val call = apiService.getMySubjectStudyMaterialCustomFileDetail(params)
        call.enqueue(object : Callback<MySubjectStudyCustomMaterial> {
            override fun onResponse(
                call: Call<MySubjectStudyCustomMaterial>,
                response: Response<MySubjectStudyCustomMaterial>
            ) {
                // Any exception in here is caught and printed, including the one !! throws when
                // the body is null (as on a non-2xx response). Because of that, the hide below
                // still runs.
                try {
                    val data = response.body()!!.data
                    // Only a status of "1" loads the HTML. Any other status leaves the WebView
                    // blank and shows no message.
                    if (response.body()!!.status.toString() == "1") {
                        // A null data throws through !! into the catch; an empty string skips
                        // loading.
                        if (data?.isNotEmpty()!!) {
                            findViewById<WebView>(R.id.webview).loadDataWithBaseURL(
                                AppUtils.QUE_CONTAIN_URL, data, "text/html", "utf-8", null
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                findViewById<LottieAnimationView>(R.id.progress).visibility = View.GONE
            }

            // A transport failure logs the throwable, hides the progress view and shows a short
            // toast.
            override fun onFailure(call: Call<MySubjectStudyCustomMaterial>, t: Throwable) {
                Log.e(TAG, t.toString())
                findViewById<LottieAnimationView>(R.id.progress).visibility = View.GONE
                Toast.makeText(
                    this@WebviewActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        })
    }
}
