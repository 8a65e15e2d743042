/*
 * Shows the revision tests for one test id and revision type, fetched from the server. onCreate
 * paints the header and status bar in the subject colour and reads the id, type and title from the
 * intent. onResume then requests the list, so it reloads each time the screen comes back to the
 * front. A successful reply refills revisionTests and installs a fresh RevisionTestAdapter that
 * also gets the id, type and title.
 */
package com.elnoria.multiinstitute.test

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.SessionManager
import java.util.ArrayList
import java.util.HashMap
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RevisionTestActivity : AppCompatActivity() {

    internal lateinit var mSessionManager: SessionManager
    internal var apiService = ApiClient.getClient().create(ApiInterface::class.java)

    var TAG = javaClass.name
    /**
     * The same list object is cleared, refilled and handed to each new adapter.
     */
    var revisionTests: MutableList<RevisionTestModel.Testlist> = ArrayList()
    var testId: String=""
    var revisionType: String=""

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_revision_test)

        val layout = findViewById<ConstraintLayout>(R.id.linearLayout)
        // Color.parseColor throws on text it cannot read, so the stored colour must be hex digits
        // without the leading #, for example "1E88E5" becoming "#1E88E5".
        layout.setBackgroundColor(Color.parseColor("#" + SessionManager.mgetFromPref("KEY_SUBJECT_COLOR")))

        // statusBarColor exists from API 21, and the system bar flag is needed for that colour to
        // be drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // finally change the color
            window.statusBarColor =
                Color.parseColor("#" + SessionManager.mgetFromPref("KEY_SUBJECT_COLOR"))
        }

        mSessionManager = SessionManager(this)
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }

        val extras = intent.extras
        if (extras != null) {
            // A missing extra comes back null, and toString or "" + turns it into the text "null".
            testId = extras.getString("testId").toString()
            revisionType = extras.getString("revisionType").toString()
            findViewById<TextView>(R.id.txtSubjectName).text= extras.getString("title").toString()
        }

    }

    override fun onResume() {
        super.onResume()
        // Runs after onCreate, so testId and revisionType are already set from the extras.
        getRevisionTest(testId,revisionType)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun getRevisionTest(
        id: String,
        revisionType: String) {

        // With no network nothing is sent and the list keeps what it last showed.
        if (!AppUtils.isNetworkAvailable(this, true)) {
            return
        }

        val params = HashMap<String, String>()
        params["TokenId"] = AppUtils.TOKEN_ID
        params["UserID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID)
        params["ID"] = id
        params["RevisionType"] =  revisionType

        apiService.getRevisionTest(params).enqueue(object : Callback<RevisionTestModel?> {
            @SuppressLint("SetTextI18n")
            override fun onResponse(
                call: Call<RevisionTestModel?>,
                response: Response<RevisionTestModel?>
            ) {
                // A null body or a null testlist throws inside this block; the catch only prints
                // the trace, so the screen keeps its old rows or, once the list has been cleared,
                // shows none.
                try {
                    val data = response.body()!!.data
                    // Any status other than "1" leaves the current list untouched.
                    if (response.body()!!.status.toString() == "1") {
                        // Clearing first means that a reply whose data is null ends with an empty
                        // list that the old adapter has been told about.
                        revisionTests.clear()
                        findViewById<RecyclerView>(R.id.rvRevisionTest).adapter?.notifyDataSetChanged()
                        if (data != null) {
                            revisionTests.addAll(data.testlist!!)

                            // The title comes from the header view that onCreate filled from the
                            // "title" extra.
                            findViewById<RecyclerView>(R.id.rvRevisionTest).adapter = RevisionTestAdapter(this@RevisionTestActivity,revisionTests,testId
                                ,revisionType,findViewById<TextView>(R.id.txtSubjectName).text.toString())
                            (findViewById<RecyclerView>(R.id.rvRevisionTest).adapter as RevisionTestAdapter).notifyDataSetChanged()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<RevisionTestModel?>, t: Throwable) {
                // Transport failures are logged under the class name and shown as a short toast,
                // and the list is not changed.
                Log.e(TAG, t.toString())
                Toast.makeText(
                    this@RevisionTestActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()

            }
        })
    }
}
