/*
 * Shows a list of WorkModel.Datum tasks in a RecyclerView and sends each tap to a screen chosen
 * from the row's type and status codes. Binding colours the status text and sets the icon from
 * examStatus. It also hides or shows the date and end rows, because recycled views keep old state.
 * Before some launches the tapped position is written into static pos fields on TaskActivity and
 * TaskFragment, and courseId and subjectId travel as Intent extras. testStartCheck is a separate
 * asynchronous path: it asks the server through Retrofit and opens TaskDetailActivity only on a
 * "Success" reply.
 */
package com.elnoria.multiinstitute.task

import android.annotation.SuppressLint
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
import com.elnoria.multiinstitute.subject.fragment.TaskFragment
import com.elnoria.multiinstitute.test.InsertWatchedContentModel
import com.elnoria.multiinstitute.test.InstructionActivity
import com.elnoria.multiinstitute.test.RevisionTestActivity
import com.elnoria.multiinstitute.test.WorkModel
import com.elnoria.multiinstitute.utils.AppUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The items list is only read here; getItemCount reports its size, so changing the list needs a
 * notify call on this adapter to stay in step.
 */
class TaskAdapter(
    val items: List<WorkModel.Datum>,
    val mActivity: Activity,
    internal var courseId: String,
    internal var subjectId: String,
) :
    RecyclerView.Adapter<TaskAdapter.ViewHolder>() {


    /**
     * The holder caches no views, so every bind and click looks views up with findViewById on
     * itemView.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        val view =
            LayoutInflater.from(mActivity).inflate(R.layout.task_list_child_item_new, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The click listener below captures this bind-time position and reads items[position] when
     * tapped, not holder.adapterPosition.
     */
    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        holder.itemView.findViewById<TextView>(R.id.txtName).text =
            items[position].testName

        // Status strings match exactly and case-sensitively, so "start" falls to the last branch.
        // Start and Pending load the same icon and differ only in colour.
        if (items[position].examStatus == "Start") {

            holder.itemView.findViewById<TextView>(R.id.tvExamStatus).setTextColor(
                ContextCompat.getColor(
                    mActivity,
                    R.color.appBlue
                )
            )
            Glide.with(mActivity).load(R.drawable.aa_close_no_rec_status)
                .into(holder.itemView.findViewById<ImageView>(R.id.ivIcon))

        } else if (items[position].examStatus == "Pending") {

            holder.itemView.findViewById<TextView>(R.id.tvExamStatus).setTextColor(
                ContextCompat.getColor(
                    mActivity,
                    R.color.appRed
                )
            )

            Glide.with(mActivity).load(R.drawable.aa_close_no_rec_status)
                .into(holder.itemView.findViewById<ImageView>(R.id.ivIcon))

        } else if (items[position].examStatus == "Completed") {


            holder.itemView.findViewById<TextView>(R.id.tvExamStatus).setTextColor(
                ContextCompat.getColor(
                    mActivity,
                    R.color.darkGrey
                )
            )


            Glide.with(mActivity).load(R.drawable.ic_task_complete)
                .into(holder.itemView.findViewById<ImageView>(R.id.ivIcon))

        } else if (items[position].examStatus == "Result") {

            holder.itemView.findViewById<TextView>(R.id.tvExamStatus).setTextColor(
                ContextCompat.getColor(
                    mActivity,
                    R.color.appGreen
                )
            )


            Glide.with(mActivity).load(R.drawable.aaa_task_result)
                .into(holder.itemView.findViewById<ImageView>(R.id.ivIcon))
        } else {
            holder.itemView.findViewById<TextView>(R.id.tvExamStatus).setTextColor(
                ContextCompat.getColor(
                    mActivity,
                    R.color.uicolor
                )
            )
        }
        // The text is set after the colour in every branch, so unknown statuses still show their
        // raw value.
        holder.itemView.findViewById<TextView>(R.id.tvExamStatus).text =
            items[position].examStatus


        // Both branches are needed because rows are recycled. Hiding without clearing, or showing
        // without setting, would leak a previous row's date; null and "" are both treated as
        // absent.
        if (items[position].startingdate.isNullOrEmpty()) {
            holder.itemView.findViewById<ImageView>(R.id.ivCalender).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tvTestDate).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tvTestDate).text = ""
        } else {
            holder.itemView.findViewById<ImageView>(R.id.ivCalender).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvTestDate).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvTestDate).text =
                items[position].startingdate
        }


        // The end date goes into tvTestTotalTime beside the clock icon, with the same
        // hide-and-clear rule as the start date.
        if (items[position].enddate.isNullOrEmpty()) {
            holder.itemView.findViewById<ImageView>(R.id.ivClock).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tvTestTotalTime).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tvTestTotalTime).text = ""
        } else {
            holder.itemView.findViewById<ImageView>(R.id.ivClock).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvTestTotalTime).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvTestTotalTime).text =
                items[position].enddate
        }


        // Assign date and subject are always set and never hidden.
        holder.itemView.findViewById<TextView>(R.id.tvAssignDate).text =
            items[position].assigndate

        holder.itemView.findViewById<TextView>(R.id.tvSubject).text =
            items[position].subject



        // Routing order matters. testType "20" is checked first, so a revision test with
        // testStatusID "5" still opens RevisionTestActivity. A row whose status is not 5 with
        // isDeclared "True", and not 2 or 1, does nothing when tapped.
        holder.itemView.setOnClickListener {
            if (items[position].testType == "20") {
                // This path does not update the static pos fields, unlike the other three.
                val intent = Intent(mActivity, RevisionTestActivity::class.java)
                intent.putExtra("title", items[position].testName.toString())
                intent.putExtra("testId", items[position].fKTestID.toString())
                intent.putExtra("revisionType", items[position].revisionType.toString())
                mActivity.startActivity(intent)
            } else if (items[position].testStatusID == "5" && items[position].isDeclared == "True") {
                // Stores the tapped row in static fields shared across the app; these remain set
                // until the next tap overwrites them.
                TaskActivity.pos = position
                TaskFragment.pos = position
                val intent = Intent(mActivity, TaskDetailActivity::class.java)
                intent.putExtra("testName", items[position].testName.toString())
                intent.putExtra("testId", items[position].fKTestID.toString())
                intent.putExtra("testStudentID", items[position].pKTestStudentID.toString())
                intent.putExtra("testStatusID", items[position].testStatusID.toString())
                intent.putExtra("courseId", courseId)
                intent.putExtra("subjectId", subjectId)
                // selectedBelt is sent empty, and no isFrom or bandId extras are added on this
                // path.
                intent.putExtra("selectedBelt", "")
                mActivity.startActivity(intent)
            } else if (items[position].testStatusID == "2") {
                TaskActivity.pos = position
                TaskFragment.pos = position
                val intent = Intent(mActivity, InstructionActivity::class.java)
                intent.putExtra("testName", items[position].testName.toString())
                intent.putExtra("testId", items[position].fKTestID.toString())
                intent.putExtra("testStudentID", items[position].pKTestStudentID.toString())
                intent.putExtra("testStatusID", items[position].testStatusID.toString())
                intent.putExtra("courseId", courseId)
                intent.putExtra("subjectId", subjectId)
                intent.putExtra("bandId", "0")
                intent.putExtra("isFrom", "task")
                intent.putExtra("courseName", "")
                intent.putExtra("testtype", items[position].testType)
                mActivity.startActivity(intent)
            } else if (items[position].testStatusID == "1") {
                TaskActivity.pos = position
                TaskFragment.pos = position
                val intent = Intent(mActivity, InstructionActivity::class.java)
                intent.putExtra("testName", items[position].testName.toString())
                intent.putExtra("testId", items[position].fKTestID.toString())
                intent.putExtra("testStudentID", items[position].pKTestStudentID.toString())
                intent.putExtra("testStatusID", items[position].testStatusID.toString())
                intent.putExtra("courseId", courseId)
                intent.putExtra("subjectId", subjectId)
                intent.putExtra("bandId", "0")
                intent.putExtra("isFrom", "task")
                intent.putExtra("courseName", "")
                intent.putExtra("testtype", items[position].testType)
                mActivity.startActivity(intent)
            }

        }
    }


    /**
     * Returns at once when AppUtils reports no network. Otherwise it enqueues the request, and the
     * result arrives later on Retrofit's Android callback thread.
     */
    fun testStartCheck(context: Context, workModel: WorkModel.Datum, position: Int) {
        if (!AppUtils.isNetworkAvailable(context, true)) {
            return
        }
        // Kotlin's toString on a null id yields the text "null", which would be sent as the field
        // value.
        val map: MutableMap<String, String> = HashMap()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["TestID"] = workModel.fKTestID.toString()
        map["TestStudentID"] = workModel.pKTestStudentID.toString()

        // A new Retrofit service proxy is created on each call from ApiClient's shared client.
        val call = ApiClient.getClient().create(ApiInterface::class.java).testStartCheck(map)
        call.enqueue(object : Callback<InsertWatchedContentModel> {
            override fun onResponse(
                call: Call<InsertWatchedContentModel>,
                response: Response<InsertWatchedContentModel>,
            ) {
                try {
                    val model: InsertWatchedContentModel? = response.body()
                    // A null body, such as from a non-2xx response, or a null message makes this
                    // comparison false and leads to the toast. For example, "SUCCESS" passes
                    // because case is ignored.
                    if (model?.message.equals("Success", ignoreCase = true)) {
                        // Position is stored the same way as in the click handler so later screens
                        // see the same index.
                        TaskActivity.pos = position
                        TaskFragment.pos = position
                        val intent = Intent(mActivity, TaskDetailActivity::class.java)
                        intent.putExtra("testName", workModel.testName.toString())
                        intent.putExtra("testId", workModel.fKTestID.toString())
                        intent.putExtra("testStudentID", workModel.pKTestStudentID.toString())
                        intent.putExtra("testStatusID", workModel.testStatusID.toString())
                        intent.putExtra("courseId", courseId)
                        intent.putExtra("subjectId", subjectId)
                        intent.putExtra("bandId", "0")
                        // isFrom is "Work" here, unlike "task" on the click path.
                        intent.putExtra("isFrom", "Work")
                        intent.putExtra("courseName", "")
                        mActivity.startActivity(intent)
                    } else {
                        Toast.makeText(context, "Please Check Test Time.", Toast.LENGTH_SHORT)
                            .show()
                    }
                } catch (e: Exception) {
                    // Any exception from building or starting the Intent is only printed, so the
                    // user sees nothing.
                    e.printStackTrace()
                }
            }

            // Covers transport or conversion failures; HTTP error codes go to onResponse instead.
            override fun onFailure(call: Call<InsertWatchedContentModel>, t: Throwable) {
                Log.e("TAG", t.toString())
                Toast.makeText(
                    context,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })


    }
}
