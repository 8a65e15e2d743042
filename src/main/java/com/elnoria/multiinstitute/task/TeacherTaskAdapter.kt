/*
 * Shows a list of teacher tasks and, separately, asks the server whether a test may be started
 * before opening its detail screen. Each row displays the test name, its status and its subject.
 * The start date and end date rows appear only when the item has that value. testStartCheck takes
 * a WorkModel.Datum rather than one of the adapter's items. It posts the token and test IDs, and
 * only a "Success" reply stores the position in shared static fields and starts TaskDetailActivity
 * with the IDs, courseId and subjectId as extras.
 */
package com.elnoria.multiinstitute.task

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
import androidx.recyclerview.widget.RecyclerView
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.subject.fragment.TaskFragment
import com.elnoria.multiinstitute.test.InsertWatchedContentModel
import com.elnoria.multiinstitute.test.WorkModel
import com.elnoria.multiinstitute.utils.AppUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.HashMap

/**
 * Binding never reads courseId or subjectId; testStartCheck only copies them into the launch
 * intent. Items are read by index as given.
 */
class TeacherTaskAdapter(val items: List<TeacherTaskModel.Datum>, val mActivity: Activity,
                         internal var courseId: String, internal var subjectId: String) : RecyclerView.Adapter<TeacherTaskAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mActivity).inflate(R.layout.task_list_child_item_new, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * A row may be a recycled one, so both date branches set visibility explicitly. Otherwise a
     * row without dates could keep an earlier item's icon and text.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.txtName).setText(items[position].testName)
        holder.itemView.findViewById<TextView>(R.id.tvExamStatus).setText(items[position].status)
        // A null or empty start date, for example "", hides the calendar icon and the date text
        // and clears the text. Any other value shows both.
        if(items[position].startDate.isNullOrEmpty())
        {
            holder.itemView.findViewById<ImageView>(R.id.ivCalender).visibility= View.GONE
            holder.itemView.findViewById<TextView>(R.id.tvTestDate).visibility= View.GONE
            holder.itemView.findViewById<TextView>(R.id.tvTestDate).setText("")
        }else{
            holder.itemView.findViewById<ImageView>(R.id.ivCalender).visibility= View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvTestDate).visibility= View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvTestDate).setText(items[position].startDate)
        }
        // The end date follows the same rule but goes into tvTestTotalTime beside the clock icon.
        if(items[position].endDate.isNullOrEmpty())
        {
            holder.itemView.findViewById<ImageView>(R.id.ivClock).visibility= View.GONE
            holder.itemView.findViewById<TextView>(R.id.tvTestTotalTime).visibility= View.GONE
            holder.itemView.findViewById<TextView>(R.id.tvTestTotalTime).setText("")
        }else{
            holder.itemView.findViewById<ImageView>(R.id.ivClock).visibility= View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvTestTotalTime).visibility= View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvTestTotalTime).setText(items[position].endDate)
        }
        holder.itemView.findViewById<TextView>(R.id.tvSubject).setText(items[position].subject)

    }

    /**
     * When AppUtils.isNetworkAvailable reports no network, the method returns at once, so no
     * request is sent and nothing is launched.
     */
    fun testStartCheck(context: Context, workModel: WorkModel.Datum, position: Int){
        if (!AppUtils.isNetworkAvailable(context, true))
            return

        // The request carries three fields: the shared token, the test ID and the test-student ID,
        // each sent as a string.
        val testStartCheckData: MutableMap<String, String> = HashMap()
        testStartCheckData["TokenId"] = AppUtils.TOKEN_ID
        testStartCheckData["TestID"] = workModel.fKTestID.toString()
        testStartCheckData["TestStudentID"] = workModel.pKTestStudentID.toString()

        val api = ApiClient.getClient().create(ApiInterface::class.java)
        val call = api.testStartCheck(testStartCheckData)
        call.enqueue(object : Callback<InsertWatchedContentModel> {
            override fun onResponse(call: Call<InsertWatchedContentModel>, response: Response<InsertWatchedContentModel>) {
                try {
                    val data = response.body()

                    // Because of the safe call, a missing body makes data?.message null, and
                    // null.equals("Success", true) is false. A missing body therefore leads to the
                    // toast, just as any other message does. The comparison ignores case, so
                    // "SUCCESS" also passes.
                    if (data?.message.equals("Success", ignoreCase = true)) {
                        // Both static pos fields are set before startActivity, so they hold this
                        // position by the time the next screen starts.
                        TaskActivity.pos = position
                        TaskFragment.pos = position
                        val intent = Intent(
                            mActivity,
                            TaskDetailActivity::class.java
                        )
                        intent.putExtra(
                            "testName",
                            workModel.testName.toString() + ""
                        )
                        intent.putExtra(
                            "testId",
                            workModel.fKTestID.toString() + ""
                        )
                        intent.putExtra(
                            "testStudentID",
                            workModel.pKTestStudentID.toString() + ""
                        )
                        intent.putExtra(
                            "testStatusID",
                            workModel.testStatusID.toString() + ""
                        )
                        intent.putExtra("courseId", courseId)
                        intent.putExtra("subjectId", subjectId)
                        // bandId is always "0", isFrom is always "Work" and courseName is always
                        // empty for launches from here.
                        intent.putExtra(
                            "bandId",
                            "0"
                        )
                        intent.putExtra("isFrom", "Work")
                        intent.putExtra(
                            "courseName",
                           ""
                        )
                        mActivity.startActivity(intent)
                    } else {
                        Toast.makeText(context, "Please Check Test Time.", Toast.LENGTH_SHORT).show()
                    }


                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // A transport failure, such as no connection or a timeout, is logged and shown as a
            // generic toast.
            override fun onFailure(call: Call<InsertWatchedContentModel>, t: Throwable) {
                Log.e("TAG", t.toString())
                Toast.makeText(context, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
            }
        })

    }

}
