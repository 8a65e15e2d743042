/*
 * Shows the chapters of a course and subject passed in by the previous screen, lets the user tick
 * any number of them, and sends the ticks on to CreateSelfTestQuestionTypeActivity. onCreate reads
 * the four extras and calls getChapter, which posts the session IDs and fills
 * getSelfTestCourseSubjectChapter before attaching SelfTestChapterAdapter. That list is shared
 * state: a chapter is picked when its isSelected string is "1". The adapter's click callback and
 * the Select All toggle both rely on that flag to keep the count label and toggle text in step.
 * The Next button reads the flags to build the string passed forward.
 */
package com.elnoria.multiinstitute.test.selftest

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.CustomProgressBar
import com.elnoria.multiinstitute.utils.SessionManager

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_self_test_select_chapter.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateSelfTestSelectChapterActivity : AppCompatActivity() {

    internal lateinit var mSessionManager: SessionManager
    internal var apiService: ApiInterface = ApiClient.getClient().create(ApiInterface::class.java)
    /**
     * Filled by getChapter and read by every listener below; entries whose isSelected is not
     * exactly "1" count as unpicked.
     */
    var getSelfTestCourseSubjectChapter: MutableList<SelfTestCourseSubjectChapter.Datum> = mutableListOf()
    /**
     * Holds one "bookID|chapterID" entry per picked chapter and is rebuilt from scratch on each
     * Next tap.
     */
    var selectedArr: MutableList<String> = mutableListOf()
    var TAG: String = this.javaClass.name
    val progressBar: CustomProgressBar = CustomProgressBar()
    var course = ""
    var subject = ""
    var subjectName = ""
    var courseName = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_self_test_select_chapter)
        mSessionManager = SessionManager(this)
        val bundle: Bundle? = intent.extras
        if (bundle != null) {
            // A missing extra gives null, and Kotlin's toString on null yields the text "null", so
            // the field never stays empty here.
            course = bundle.getString("course").toString()
            subject = bundle.getString("subject").toString()
            subjectName = bundle.getString("subjectName").toString()
            courseName = bundle.getString("courseName").toString()

            // Without extras nothing is fetched, so the list stays empty and Next can only show
            // the toast.
            getChapter(course, subject)

        }

        imgBack.setOnClickListener { onBackPressed() }
        tvNext.setOnClickListener {
            // Clearing first stops a second tap from adding the same chapters twice.
            selectedArr.clear()
            for (i in 0 until getSelfTestCourseSubjectChapter.size) {
                if (getSelfTestCourseSubjectChapter[i].isSelected == "1") {
                    selectedArr.add(getSelfTestCourseSubjectChapter[i].bookID + "|" + getSelfTestCourseSubjectChapter[i].chapterID)
                }
            }
            if (selectedArr.size == 0) {
                Toast.makeText(
                    this,
                    "Please Select Chapter",
                    Toast.LENGTH_LONG
                ).show()
            } else {
                // Example: picked chapters bookID 3/chapterID 7 and bookID 3/chapterID 9 give
                // "3|7,3|9", and bookChapterSize becomes "2".
                val bookChapter: String = selectedArr.joinToString(separator = ",")

                Log.d("CHAPTER-->", bookChapter)
                val intent = Intent(this, CreateSelfTestQuestionTypeActivity::class.java)
                intent.putExtra("course", course)
                intent.putExtra("subject", subject)
                intent.putExtra("subjectName", subjectName)
                intent.putExtra("courseName", courseName)
                intent.putExtra("bookChapter", bookChapter)
                intent.putExtra("bookChapterSize", selectedArr.size.toString())
                startActivity(intent)
                // Closing this screen means back from the next screen skips the chapter list.
                finish()
            }
        }
        tvSelector.setOnClickListener(View.OnClickListener {
            // Until the list has loaded the toggle does nothing, so its label cannot flip on an
            // empty list.
            if (getSelfTestCourseSubjectChapter.size > 0) {
                // The direction is chosen from the label text, so the label must match the flags;
                // the adapter callback below resets it after each row click.
                if (tvSelector.text.toString() == "Select All") {
                    tvSelected.text = getSelfTestCourseSubjectChapter.size.toString() + " Selected"
                    for (i in 0 until getSelfTestCourseSubjectChapter.size) {
                        getSelfTestCourseSubjectChapter[i].isSelected = "1"
                    }
                    // The rows are redrawn so they show the flags just set in bulk.
                    rvChapter.adapter?.notifyDataSetChanged()
                    tvSelector.text = "Deselect All"
                } else {
                    tvSelected.text = "0 Selected"
                    for (i in 0 until getSelfTestCourseSubjectChapter.size) {
                        getSelfTestCourseSubjectChapter[i].isSelected = "0"
                    }
                    rvChapter.adapter?.notifyDataSetChanged()
                    tvSelector.text = "Select All"
                }
            }
        })
    }

    fun getChapter(course: String, subject: String) {
        // Returns before the progress dialog is shown, so nothing is left open when offline.
        if (!AppUtils.isNetworkAvailable(this, true)) {
            return
        }
        progressBar.show(this, "Get Chapter...")
        val params: MutableMap<String, String> = HashMap()
        params["TokenId"] = AppUtils.TOKEN_ID
        params["StudentID"] = mSessionManager.getFromPref("userid")
        params["InstituteID"] = mSessionManager.getFromPref("INSTITUTE_ID")
        params["CourseID"] = course
        params["SubjectID"] = subject

        apiService.getSelfTestCourseSubjectChapter(params).enqueue(object : Callback<SelfTestCourseSubjectChapter> {
            override fun onResponse(
                call: Call<SelfTestCourseSubjectChapter>,
                response: Response<SelfTestCourseSubjectChapter>
            ) {

                try {
                    // A missing body makes the !! throw; the catch below swallows it and the
                    // dialog is still dismissed.
                    val getData = response.body()!!.data
                    val status = response.body()!!.status
                    if (status.toString() == "1") {
                        // A null data list makes this !! throw into the same catch, leaving the
                        // screen empty.
                        if (getData?.isNotEmpty()!!) {
                            // addAll appends, so a second getChapter call would list every chapter
                            // twice.
                            getSelfTestCourseSubjectChapter.addAll(getData)
                            val adapter = SelfTestChapterAdapter(
                                getSelfTestCourseSubjectChapter,
                                this@CreateSelfTestSelectChapterActivity, "default"
                            )
                            rvChapter.adapter = adapter
                            adapter.myOnClick = object : SelfTestChapterAdapter.MyOnClick {
                                override fun onClick(pos: Int) {
                                    // The count is rebuilt over the whole list on every click.
                                    // Example: 5 chapters all ticked show "Deselect All" and "5
                                    // Selected"; unticking one gives "Select All" and "4
                                    // Selected".
                                    var counter = 0
                                    for (i in 0 until getSelfTestCourseSubjectChapter.size) {
                                        if (getSelfTestCourseSubjectChapter[i].isSelected == "1") {
                                            counter++
                                        }
                                    }
                                    if (counter == getSelfTestCourseSubjectChapter.size) {
                                        tvSelector.text = "Deselect All"
                                    } else {
                                        tvSelector.text = "Select All"
                                    }
                                    tvSelected.text = counter.toString() + " Selected"
                                }

                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Reached after success, an empty result and any caught exception alike.
                progressBar.dialog.dismiss()
            }

            override fun onFailure(call: Call<SelfTestCourseSubjectChapter>, t: Throwable) {
                // Transport failures leave the list empty; the user must leave and reopen to
                // retry.
                progressBar.dialog.dismiss()
                Log.e(TAG, t.toString())
                Toast.makeText(
                    this@CreateSelfTestSelectChapterActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

}
