package com.elnoria.multiinstitute.test

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.learning.asimov.networkutils.ApiClient
import com.learning.asimov.work.WorkMcqAdapter
import com.learning.asimov.work.workmodel.ReviewModel
import com.learning.asimov.work.workmodel.TestAnswerInsert
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.dashboard.DrawerActivity
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.test.imageUpload.GetTestStudentImage
import com.elnoria.multiinstitute.test.imageUpload.ImageSectionList
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.CustomProgressBar
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OneByOneViewActivity : AppCompatActivity(), NavQuestionAdapter.QueAdapterCallback,
    NavSectionAdapter.SectionAdapterCallback, WorkMcqAdapter.WorkAdapterCallback,
    WorkCheckBoxAdapter.WorkAdapterCallback {
    lateinit var activity: Activity
    var displayTime: Int = 0
    var t: Int = 0

    companion object {
        var testStatus: String = ""
    }

    private var apiService: ApiInterface = ApiClient.getClient().create(
        ApiInterface::class.java
    )
    val progressBar: CustomProgressBar = CustomProgressBar()
    var testId: String = ""
    var testStudentID: String = ""
    private var testStatusID: String = ""
    /**
     * mSecPoss and mQuePoss must index valid entries here when the yes button is pressed, or the
     * lookups at 82 throw.
     */
    val getSectionList: MutableList<TestDetailModel.SectionList> = emptyList<TestDetailModel.SectionList>().toMutableList()
    val getUploadedImages: MutableList<GetTestStudentImage.Datum> = emptyList<GetTestStudentImage.Datum>().toMutableList()
    private var testTakenTime: Timer = Timer()

    private fun testQueStatistics() {
        // When offline, this returns before the request, and no summary dialog is shown.
        if (!AppUtils.isNetworkAvailable(this, true)) return
        val map: MutableMap<String, String> = HashMap<String, String>()
        val tokenId: String = AppUtils.TOKEN_ID
        map.put("TokenId", tokenId)
        map.put("TestStudentID", testStudentID)
        map.put("TestID", testId)
        apiService.testQueStatistics(map).enqueue(object : Callback<TestQueStatistics?> {
            override fun onResponse(
                call: Call<TestQueStatistics?>,
                response: Response<TestQueStatistics?>
            ) {
                // The empty catch hides parse and cast errors, so a failure shows nothing to the
                // user.
                try {
                    if (response.body()?.getStatus() == "1") {
                        // If status is "1" but data is null, !! throws. The empty catch below
                        // swallows it, so no dialog appears and nothing is reported.
                        val data: TestQueStatistics.Data = response.body()!!.getData()!!
                        val dialog = Dialog(this@OneByOneViewActivity, R.style.FullScreenDialogProfile)
                        dialog.setCancelable(true)
                        dialog.setContentView(R.layout.dialog_studyboard_test_submit)
                        val tvTotalQue: TextView = dialog.findViewById<View>(com.classpresso.R.id.tvTotalQue) as TextView
                        val tvAnswerd: TextView = dialog.findViewById<View>(R.id.tvAnswerd) as TextView
                        val tvUnanswerd: TextView = dialog.findViewById<View>(R.id.tvUnanswerd) as TextView
                        val noBtn: TextView = dialog.findViewById<View>(R.id.btn_no) as TextView
                        val yesBtn: TextView = dialog.findViewById<View>(R.id.btn_yes) as TextView

                        tvTotalQue.text = " " + data.getTotalQuestion()
                        tvAnswerd.text = " " + data.getAnswerd()
                        tvUnanswerd.text = " " + data.getUnanswerd()

                        yesBtn.setOnClickListener {
                            // The stored value is displayTime plus t, but the server gets t alone.
                            // With displayTime 30 and t 12, takentime becomes "42" and
                            // QueTakenTime is sent as "12". Both run before testSubmit so the
                            // current question's time is recorded first.
                            getSectionList[mSecPoss].secQueList!![mQuePoss].takentime =
                                (displayTime + t).toString()

                            insertQueTakenTime(
                                getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
                                t.toString()
                            )

                            testSubmit(false)
                            dialog.dismiss()
                        }

                        noBtn.setOnClickListener { dialog.dismiss() }

                        dialog.show()
                    }
                } catch (e: Exception) {
                }
            }

            override fun onFailure(call: Call<TestQueStatistics?>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(
                    this@OneByOneViewActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    private fun getUploadedImages() {
        if (!AppUtils.isNetworkAvailable(this, true)) return
        val map: MutableMap<String, String> = HashMap<String, String>()
        val tokenId: String = AppUtils.TOKEN_ID
        map.put("TokenId", tokenId)
        map.put("TestStudentID", testStudentID)
        apiService.getTestStudentImage(map).enqueue(object : Callback<GetTestStudentImage?> {
            override fun onResponse(
                call: Call<GetTestStudentImage?>,
                response: Response<GetTestStudentImage?>
            ) {
                try {
                    val image: GetTestStudentImage? = response.body()
                    if (image != null) {
                        if (image.getStatus() == "1") {
                            // Clearing first means the count reflects only the latest response.
                            // When data is null, the list stays empty and the count shows 0.
                            getUploadedImages.clear()
                            val data = image.getData()
                            if (data != null)  getUploadedImages.addAll(data)
                            findViewById<TextView>(R.id.tvImageCount).setText(
                                getUploadedImages.size.toString()
                            )
                            // Here we intialise section list for Image upload purpose
                            if (getSectionListForImage.isEmpty()) {
                                // The section list is built only once, so repeated refreshes don't
                                // duplicate sections. Entry 0 is a fixed "0" placeholder.
                                getSectionListForImage.add(
                                    ImageSectionList(
                                        "0",
                                        "No Section Selected"
                                    )
                                )
                                // Sections keep the order of getSectionList after the placeholder,
                                // so getSectionList[i] ends up at index i + 1 here.
                                for (i in getSectionList.indices) {
                                    getSectionListForImage.add(
                                        ImageSectionList(
                                            getSectionList[i].getSectionID().toString(),
                                            getSectionList[i].getName().toString()
                                        )
                                    )
                                }
                            }
                            // Here add image list to their section list
                            for (i in getSectionListForImage.indices) {
                                // An image is attached to every section entry whose ID equals its
                                // section ID. Image lists are appended to and never cleared here,
                                // so each call adds the fetched images again.
                                for (j in getUploadedImages.indices) {
                                    if (getSectionListForImage[i].getSectionID() == getUploadedImages[j].getSectionID()) {
                                        getSectionListForImage[i].getImageList()
                                            .add(
                                                ImageSectionList.ImageList(
                                                    AppUtils.QUE_CONTAIN_URL + "Upload/" + getUploadedImages[j].getFileName(),
                                                    getUploadedImages[j].getFileName(),
                                                    "old",
                                                    getUploadedImages[j].getId()
                                                )
                                            )
                                    }
                                }
                            }
                            // The section adapter is refreshed only after the lists are rebuilt. A
                            // null adapter is skipped.
                            findViewById<RecyclerView>(R.id.rvSectionName).getAdapter()?.notifyDataSetChanged()
                        }
                    }
                } catch (e: Exception) {
                }
            }

            override fun onFailure(call: Call<GetTestStudentImage?>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(
                    this@OneByOneViewActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    private fun setVisited(queId: String, questionId: String, secPos: Int, quePos: Int) {
        // When testStatusID is "5", no visit is recorded locally or on the server.
        if (testStatusID != "5") {
            if (!AppUtils.isNetworkAvailable(this, true)) return
            // The local flag is set before the request and is not reverted if the request fails.
            // It is also only set when the network check passes.
            getSectionList[secPos].getSecQueList()!!.get(quePos)
                .setVisited("1")
            val map: MutableMap<String, String> = HashMap<String, String>()
            val tokenId: String = AppUtils.TOKEN_ID
            map.put("TokenId", tokenId)
            map.put("TestStudentID", testStudentID)
            map.put("QuestionID", questionId)
            apiService.setVisited(map).enqueue(object : Callback<ReviewModel?> {
                override fun onResponse(
                    call: Call<ReviewModel?>,
                    response: Response<ReviewModel?>
                ) {
                    try {
                        if (response.body()?.getStatus() == "1") {
                        }
                    } catch (e: Exception) {
                    }
                }

                override fun onFailure(call: Call<ReviewModel?>, t: Throwable) {
                    Log.e(TAG, t.toString())
                    Toast.makeText(
                        this@OneByOneViewActivity,
                        "Something went wrong.Please try again later !!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
        }
    }

    fun insertQueTakenTime(questionId: String, queTakenTime: String) {
        // Same "5" guard as setVisited. The response body is ignored, and only a failure produces
        // a toast.
        if (testStatusID != "5") {
            if (!AppUtils.isNetworkAvailable(this, true)) return
            val map: MutableMap<String, String> = HashMap<String, String>()
            val tokenId: String = AppUtils.TOKEN_ID
            map.put("TokenId", tokenId)
            // This is the only request here that sends UserId, read from the "userid" preference.
            val userId: String = mSessionManager.getFromPref("userid")
            map.put("UserId", userId)
            map.put("TestStudentID", testStudentID)
            map.put("TestID", testId)
            map.put("QuestionID", questionId)
            map.put("QueTakenTime", queTakenTime)
            apiService.insertQueTakenTime(map).enqueue(object : Callback<TestAnswerInsert?> {
                override fun onResponse(
                    call: Call<TestAnswerInsert?>,
                    response: Response<TestAnswerInsert?>
                ) {
                }

                override fun onFailure(call: Call<TestAnswerInsert?>, t: Throwable) {
                    Log.e(TAG, t.toString())
                    Toast.makeText(
                        this@OneByOneViewActivity,
                        "Something went wrong.Please try again later !!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
        }
    }

    // Reports 5 seconds of used time to the server every 5 seconds
    private fun insertUserTimeUsed() {
        // A delay of 0 fires the first report at once, then every 5000 ms. With fixed-rate
        // scheduling, late runs are followed by quick catch-up runs. Calling this twice adds a
        // second task, and each task reports its own 5 seconds.
        testTakenTime.scheduleAtFixedRate(
            object : TimerTask() {
                override fun run() {
                    // TimerTask.run executes on the Timer's own thread, so the work is posted to
                    // the main thread. activity must be assigned before this runs, or the lateinit
                    // access throws.
                    activity.runOnUiThread(Runnable { insertUserTimeUsedDate() })
                }
            },
            0, 5000
        )
    }

    private fun insertUserTimeUsedDate() {
        if (!AppUtils.isNetworkAvailable(activity, true)) return

        val map: MutableMap<String, String> = HashMap<String, String>()
        val tokenId: String = AppUtils.TOKEN_ID
        map.put("TokenId", tokenId)
        map.put("TestStudentID", testStudentID)
        // This must equal the 5000 ms period. A report skipped at 263 is not retried, so those 5
        // seconds are never counted.
        map.put("sec", "5")
        apiService.insertUserTimeUsedDate(map)
            .enqueue(object : Callback<InsertWatchedContentModel?> {
                override fun onResponse(
                    call: Call<InsertWatchedContentModel?>,
                    response: Response<InsertWatchedContentModel?>
                ) {
                }

                override fun onFailure(call: Call<InsertWatchedContentModel?>, t: Throwable) {
                    Log.e(TAG, t.toString())
                }
            })
    }

    private fun getTestStatus(isFrom: String) {
        if (!AppUtils.isNetworkAvailable(activity, true)) return
        progressBar.show(this, "Loading...");
        val map: MutableMap<String, String> = HashMap<String, String>()
        val tokenId: String = AppUtils.TOKEN_ID
        map.put("TokenId", tokenId)
        map.put("TestStudentID", testStudentID)
        map.put("TestID", testId)
        apiService.getTestStatus(map)
            .enqueue(object : Callback<TestStatusPojo?> {
                override fun onResponse(
                    call: Call<TestStatusPojo?>,
                    response: Response<TestStatusPojo?>
                ) {
                    // Dismissing first guarantees the progress dialog is closed on every response
                    // path, including the exception path. onFailure dismisses it too.
                    progressBar.dialog.dismiss()
                    try {
                        val statusPojo = response.body()
                        if (statusPojo?.status == "1") {
                            // testStatus lives in the companion object, so it outlives this
                            // activity. Its format is "statusId|statusName", e.g. 4 and "Done"
                            // give "4|Done".
                            testStatus = "${statusPojo.data.statusId}|${statusPojo.data.statusName}"
                            // Only swr "1" opens the result review. Any other value simply
                            // finishes. A non-"1" status, an exception or a network failure goes
                            // to DrawerActivity instead.
                            if (statusPojo.data.swr == "1") {
                                val intent = Intent(activity, ResultReviewActivity::class.java)
                                intent.putExtra("testName", findViewById<TextView>(R.id.txtSubjectName).text)
                                intent.putExtra("testId", testId)
                                intent.putExtra("testStudentID", testStudentID)
                                // "5" is passed here regardless of this activity's own
                                // testStatusID.
                                intent.putExtra("testStatusID", "5")
                                intent.putExtra("per", "")
                                intent.putExtra("courseId", courseId)
                                intent.putExtra("subjectId", subjectId)
                                intent.putExtra("isFrom", isFrom)
                                intent.putExtra("bandId", bandId)
                                intent.putExtra("courseName",courseName)
                                intent.putExtra("selectedBelt",selectedBelt)
                                intent.putExtra("testtype",testType)
                                startActivity(intent)
                                // Finishing after startActivity removes this screen from the back
                                // stack, so Back does not return to the test.
                                finish()
                            } else {
                                finish()
                            }
                        } else {
                            val intent = Intent(activity, DrawerActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        val intent = Intent(activity, DrawerActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                }

                override fun onFailure(call: Call<TestStatusPojo?>, t: Throwable) {
                    Log.e(TAG, t.toString())
                    progressBar.dialog.dismiss()
                    val intent = Intent(activity, DrawerActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            })
    }
}
