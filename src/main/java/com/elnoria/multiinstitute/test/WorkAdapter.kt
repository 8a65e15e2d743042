/*
 * Renders a list of assigned tests as RecyclerView rows and sends a tap on a row to the screen
 * that matches the test's type and status. Each bind fills the name, duration, status, dates and
 * subject from one WorkModel.Datum, and picks the status colour and icon by comparing examStatus
 * strings. It then attaches a click listener that branches on the string codes in testType and
 * testStatusID. Before most screens open, the tapped index is written into the pos fields of
 * WorkActivity, SelfTestListActivity and TestFragment, so those classes share that state with this
 * adapter. testStartCheck is a separate network path: it sends the test and student ids and opens
 * a test screen only when the reply message is "Success".
 */
package com.elnoria.multiinstitute.test

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.subject.fragment.TestFragment
import com.elnoria.multiinstitute.test.offlinetest.OfflineViewActivity
import com.elnoria.multiinstitute.test.selftest.SelfTestListActivity
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.SessionManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * items is indexed directly by adapter position. mActivity is the inflater context, the colour
 * source, the Glide owner and the launcher of every Intent. Result screens take courseId from the
 * item, while instruction and test screens take the adapter's courseId field; subjectId always
 * comes from the adapter.
 */
class WorkAdapter(
    val items: List<WorkModel.Datum>,
    val mActivity: Activity,
    var courseId: String,
    var subjectId: String,
    var displayIcon: Boolean = false
) : RecyclerView.Adapter<WorkAdapter.ViewHolder>() {

    /**
     * The holder keeps no child references, so each bind looks up every view again by id with
     * findViewById.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * attachToRoot is false because RecyclerView attaches the row itself. parent is still passed
     * so the root's layout params are resolved against the list.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(mActivity).inflate(R.layout.work_list_child_item_new, parent, false)
        return ViewHolder(view)
    }

    /**
     * The row count is the size of items when it is read; nothing in this adapter changes the
     * list.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Rows are recycled, so the duration and date blocks set visibility in both branches. This
     * stops a reused row from keeping the previous item's hidden or shown state.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.txtName).text = items[position].testName

        // This is an exact, case-sensitive match. Only "No Duration" hides the time label and
        // clock; any other value is shown as text.
        if (items[position].duration == "No Duration") {
            holder.itemView.findViewById<TextView>(R.id.tvTestTotalTime).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.ivClock).visibility = View.GONE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tvTestTotalTime).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.ivClock).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvTestTotalTime).text =
                items[position].duration
        }

        // A type "7" row with status "Start" or "Pending" shows the fixed label "Classroom"
        // instead of the raw status. A type "7" row with status "Completed" falls through to the
        // general branch and shows "Completed".
        if (items[position].testType.equals("7") && items[position].examStatus.equals("Start")) {
            holder.itemView.findViewById<TextView>(R.id.tvExamStatus).text = "Classroom"
            holder.itemView.findViewById<TextView>(R.id.tvExamStatus)
                .setTextColor(ContextCompat.getColor(mActivity, R.color.uicolor))
        } else if (items[position].testType.equals("7") && items[position].examStatus.equals("Pending")) {
            holder.itemView.findViewById<TextView>(R.id.tvExamStatus).text = "Classroom"
            holder.itemView.findViewById<TextView>(R.id.tvExamStatus)
                .setTextColor(ContextCompat.getColor(mActivity, R.color.uicolor))
        } else {
            // Start and Pending share the pending icon but get blue and red text. Not Declare and
            // Evaluation reuse the completion icon that Completed uses, with uicolor text instead
            // of grey.
            if (items[position].examStatus.equals("Start")) {
                holder.itemView.findViewById<TextView>(R.id.tvExamStatus)
                    .setTextColor(ContextCompat.getColor(mActivity, R.color.appBlue))
                Glide.with(mActivity).load(R.drawable.aaa_panding_test)
                    .into(holder.itemView.findViewById(R.id.ivIcon))
            } else if (items[position].examStatus.equals("Pending")) {
                holder.itemView.findViewById<TextView>(R.id.tvExamStatus)
                    .setTextColor(ContextCompat.getColor(mActivity, R.color.appRed))
                Glide.with(mActivity).load(R.drawable.aaa_panding_test)
                    .into(holder.itemView.findViewById(R.id.ivIcon))
            } else if (items[position].examStatus.equals("Completed")) {
                holder.itemView.findViewById<TextView>(R.id.tvExamStatus)
                    .setTextColor(ContextCompat.getColor(mActivity, R.color.darkGrey))
                Glide.with(mActivity).load(R.drawable.aaa_test_complete_evaluation_result)
                    .into(holder.itemView.findViewById(R.id.ivIcon))
            } else if (items[position].examStatus.equals("Result")) {
                holder.itemView.findViewById<TextView>(R.id.tvExamStatus)
                    .setTextColor(ContextCompat.getColor(mActivity, R.color.appGreen))
                Glide.with(mActivity).load(R.drawable.aa_exam_status)
                    .into(holder.itemView.findViewById(R.id.ivIcon))
            } else if (items[position].examStatus.equals("Not Declare") || items[position].examStatus.equals(
                    "Evaluation"
                )
            ) {
                holder.itemView.findViewById<TextView>(R.id.tvExamStatus)
                    .setTextColor(ContextCompat.getColor(mActivity, R.color.uicolor))
                Glide.with(mActivity).load(R.drawable.aaa_test_complete_evaluation_result)
                    .into(holder.itemView.findViewById(R.id.ivIcon))
            } else if (items[position].examStatus.equals("Lapsed")) {
                holder.itemView.findViewById<TextView>(R.id.tvExamStatus)
                    .setTextColor(ContextCompat.getColor(mActivity, R.color.uicolor))
                Glide.with(mActivity).load(R.drawable.aaa_lapsed_test)
                    .into(holder.itemView.findViewById(R.id.ivIcon))
            } else {
                // An unrecognised status only gets uicolor text; this branch loads no icon.
                holder.itemView.findViewById<TextView>(R.id.tvExamStatus)
                    .setTextColor(ContextCompat.getColor(mActivity, R.color.uicolor))
            }

            // The label is the raw examStatus string, so the words shown are the same strings
            // compared above.
            holder.itemView.findViewById<TextView>(R.id.tvExamStatus).text =
                items[position].examStatus
        }
        // isNullOrEmpty treats null and "" alike and hides both the date and its calendar icon.
        // The text is also cleared so a recycled row does not hold the old date.
        if (items[position].startingdate.isNullOrEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.tvTestDate).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.ivCalender).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tvTestDate).text = ""
        } else {
            holder.itemView.findViewById<ImageView>(R.id.ivCalender).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvTestDate).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvTestDate).text =
                items[position].startingdate
        }

        // The assign date and subject are set without any empty check, so a missing value leaves
        // the label blank rather than hidden.
        holder.itemView.findViewById<TextView>(R.id.tvAssignDate).text =
            items[position].assigndate
        holder.itemView.findViewById<TextView>(R.id.tvSubject).text = items[position].subject

        // Taps are routed in this order: type "20", then type "7", then every other type by
        // testStatusID. The listener reads items[position] with the position captured at bind
        // time.
        holder.itemView.setOnClickListener {
            if (items[position].testType == "20") {
                // The revision screens colour themselves with the subject colour stored here.
                SessionManager.setToPref("KEY_SUBJECT_COLOR", items[position].colorCode)
                // A revision test opens on type alone; status is ignored and no pos field is set.
                val intent =
                    Intent(mActivity, RevisionTestActivity::class.java)
                intent.putExtra("title", items[position].testName.toString())
                intent.putExtra("testId", items[position].fKTestID.toString())
                intent.putExtra("revisionType", items[position].revisionType.toString())
                mActivity.startActivity(intent)
            } else if (items[position].testType == "7") {

                // Remember the tapped row so the list screens can refresh it on return
                WorkActivity.pos = position
                SelfTestListActivity.pos = position
                TestFragment.pos = position

                // isDeclared must be exactly "True". For example, status "5" with "true" matches
                // neither branch, so the tap does nothing, although the pos fields above have
                // already been written.
                if (items[position].testStatusID == "5" && items[position].isDeclared == "True") {
                    val intent = Intent(
                        mActivity,
                        ResultReviewActivity::class.java
                    )
                    intent.putExtra("testName", items[position].testName.toString())
                    intent.putExtra("testId", items[position].fKTestID.toString())
                    intent.putExtra("testStudentID", items[position].pKTestStudentID.toString())
                    intent.putExtra("testStatusID", items[position].testStatusID.toString())
                    intent.putExtra("per", items[position].per.toString())
                    // courseId comes from the item here, unlike the instruction screens, which
                    // send the adapter's courseId field.
                    intent.putExtra("courseId", items[position].courseId)
                    intent.putExtra("subjectId", subjectId)
                    // Every launch from this adapter sends bandId "0", isFrom "Work" and an empty
                    // courseName.
                    intent.putExtra("bandId", "0")
                    intent.putExtra("isFrom", "Work")
                    intent.putExtra("courseName", "")
                    intent.putExtra("testtype", items[position].testType)
                    mActivity.startActivity(intent)
                } else if (items[position].testStatusID == "1" || items[position].testStatusID == "2") {
                    // For a classroom test in status "1" or "2", the tap only shows a toast and
                    // opens no screen.
                    Toast.makeText(
                        mActivity,
                        "This Test will be conducted in your class.",
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                // For other types the pos fields are set inside each branch. A tap that matches no
                // branch, such as status "3", leaves them unchanged and opens nothing.
                if (items[position].testStatusID == "5" && items[position].isDeclared == "True") {
                    WorkActivity.pos = position
                    SelfTestListActivity.pos = position
                    TestFragment.pos = position
                    val intent = Intent(
                        mActivity,
                        ResultReviewActivity::class.java
                    )
                    intent.putExtra("testName", items[position].testName.toString())
                    intent.putExtra("testId", items[position].fKTestID.toString())
                    intent.putExtra("testStudentID", items[position].pKTestStudentID.toString())
                    intent.putExtra("testStatusID", items[position].testStatusID.toString())
                    intent.putExtra("per", items[position].per.toString())
                    intent.putExtra("courseId", items[position].courseId)
                    intent.putExtra("subjectId", subjectId)
                    intent.putExtra("bandId", "0")
                    intent.putExtra("isFrom", "Work")
                    intent.putExtra("courseName", "")
                    intent.putExtra("testtype", items[position].testType)
                    mActivity.startActivity(intent)
                } else if (items[position].testStatusID == "2") {
                    WorkActivity.pos = position
                    SelfTestListActivity.pos = position
                    TestFragment.pos = position
                    // Statuses "2" and "1" open InstructionActivity with the same extras; the only
                    // one that differs is the testStatusID value.
                    val intent = Intent(
                        mActivity,
                        InstructionActivity::class.java
                    )
                    intent.putExtra("testName", items[position].testName.toString())
                    intent.putExtra("testId", items[position].fKTestID.toString())
                    intent.putExtra("testStudentID", items[position].pKTestStudentID.toString())
                    intent.putExtra("testStatusID", items[position].testStatusID.toString())
                    intent.putExtra("courseId", courseId)
                    intent.putExtra("subjectId", subjectId)
                    intent.putExtra("bandId", "0")
                    intent.putExtra("isFrom", "Work")
                    intent.putExtra("courseName", "")
                    intent.putExtra("testtype", items[position].testType)
                    mActivity.startActivity(intent)
                } else if (items[position].testStatusID == "1") {
                    WorkActivity.pos = position
                    SelfTestListActivity.pos = position
                    TestFragment.pos = position
                    val intent = Intent(
                        mActivity,
                        InstructionActivity::class.java
                    )
                    intent.putExtra("testName", items[position].testName.toString())
                    intent.putExtra("testId", items[position].fKTestID.toString())
                    intent.putExtra("testStudentID", items[position].pKTestStudentID.toString())
                    intent.putExtra("testStatusID", items[position].testStatusID.toString())
                    intent.putExtra("courseId", courseId)
                    intent.putExtra("subjectId", subjectId)
                    intent.putExtra("bandId", "0")
                    intent.putExtra("isFrom", "Work")
                    intent.putExtra("courseName", "")
                    intent.putExtra("testtype", items[position].testType)
                    mActivity.startActivity(intent)
                }
            }
        }
    }

    /**
     * Asks the server whether the test may start and opens a test screen only on success. context
     * is used for the network check and the toasts, while mActivity launches the screen. position
     * reaches the pos fields only after a successful reply.
     */
    fun testStartCheck(
        context: Context,
        workModel: WorkModel.Datum,
        position: Int
    ) {

        // Without a network the method returns before any request is made, so no screen opens and
        // pos stays unchanged.
        if (!AppUtils.isNetworkAvailable(context, true)) {
            return
        }
        // The request body uses three keys. toString() on a null id would send the literal string
        // "null".
        val hashMap: HashMap<String, String> = HashMap<String, String>()
        hashMap.put("TokenId", AppUtils.TOKEN_ID)
        hashMap.put("TestID", workModel.fKTestID.toString())
        hashMap.put("TestStudentID", workModel.pKTestStudentID.toString())
        val testStartCheck: Call<InsertWatchedContentModel> = ApiClient.getClient().create(
            ApiInterface::class.java
        ).testStartCheck(
            hashMap
        )
        // enqueue returns at once. Retrofit on Android delivers the callbacks on the main thread,
        // which the Toast and startActivity calls below rely on.
        testStartCheck.enqueue(object : Callback<InsertWatchedContentModel> {
            override fun onResponse(
                call: Call<InsertWatchedContentModel>,
                response: Response<InsertWatchedContentModel>
            ) {
                // body() is null for a non-2xx response. The safe call then yields a null message,
                // the comparison is false, and the "Please Check Test Time." toast appears.
                val workModelStartCheck = response.body()
                try {
                    // The comparison ignores case, so a message of "SUCCESS" also opens the test.
                    if (workModelStartCheck?.message.equals("Success", ignoreCase = true)) {
                        WorkActivity.pos = position
                        SelfTestListActivity.pos = position
                        TestFragment.pos = position
                        try {
                            // Every type other than "6" goes to OneByOneViewActivity. Unlike the
                            // launches in onBindViewHolder, neither screen here receives a
                            // testtype extra.
                            if (workModel.testType != "6") {
                                val intent = Intent(
                                    mActivity,
                                    OneByOneViewActivity::class.java
                                )
                                intent.putExtra("testName", workModel.testName.toString())
                                intent.putExtra("testId", workModel.fKTestID.toString())
                                intent.putExtra(
                                    "testStudentID",
                                    workModel.pKTestStudentID.toString()
                                )
                                intent.putExtra("testStatusID", workModel.testStatusID.toString())

                                intent.putExtra("courseId", courseId)
                                intent.putExtra("subjectId", subjectId)

                                intent.putExtra("bandId", "0")
                                intent.putExtra("isFrom", "Work")
                                intent.putExtra("courseName", "")
                                mActivity.startActivity(intent)
                            } else {
                                try {
                                    // Type "6" opens OfflineViewActivity with the same extras as
                                    // the other branch.
                                    val intent = Intent(
                                        mActivity,
                                        OfflineViewActivity::class.java
                                    )
                                    intent.putExtra("testName", workModel.testName.toString())
                                    intent.putExtra("testId", workModel.fKTestID.toString())
                                    intent.putExtra(
                                        "testStudentID",
                                        workModel.pKTestStudentID.toString()
                                    )
                                    intent.putExtra("testStatusID", workModel.testStatusID.toString())
                                    intent.putExtra("courseId", courseId)
                                    intent.putExtra("subjectId", subjectId)

                                    intent.putExtra("bandId", "0")
                                    intent.putExtra("isFrom", "Work")
                                    intent.putExtra("courseName", "")
                                    mActivity.startActivity(intent)
                                } catch (e: java.lang.Exception) {
                                    // Exceptions thrown while launching are only printed, so the
                                    // user stays on the list with no message.
                                    e.printStackTrace()
                                }
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        Toast.makeText(
                            context, "Please Check Test Time.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            // This runs for transport-level failures such as no connection or an unreadable body.
            // The error is logged, a generic toast is shown, and the pos fields stay unchanged.
            override fun onFailure(call: Call<InsertWatchedContentModel>, t: Throwable) {
                Log.e("TAG", t.toString())
                Toast.makeText(context, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT)
                    .show()
            }
        })
    }
}
