/*
 * Lists courses, each with its own nested subject list. Binding a course row builds a fresh
 * DashbaordSubjectAdapter for that course's subjects and gives it a listener that opens a subject
 * detail screen. The screen is chosen from the stored "usertype" preference, read through
 * SessionManager at tap time. Both screens get the same four extras: course id, subject id,
 * subject name and course name.
 */
package com.elnoria.multiinstitute.dashboard

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.subject.SubjectDetailActivity
import com.elnoria.multiinstitute.subject.teacher.TeacherSubjectDetailActivity
import com.elnoria.multiinstitute.test.selftest.SelfTestCourseSubjectNew
import com.elnoria.multiinstitute.utils.SessionManager

class DashboardCourseAdapter(val items: List<SelfTestCourseSubjectNew.Datum>, val activity: Activity) :
    RecyclerView.Adapter<DashboardCourseAdapter.ViewHolder>() {

    var myOnClick: MyOnClick? = null
    /**
     * Created once per adapter but read on every tap, so a changed usertype takes effect at the
     * next tap without rebuilding the list.
     */
    val mSessionManager = SessionManager(activity)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.activity_drawer_course_child_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.itemView.findViewById<TextView>(R.id.tvCourseName).text = items[position].courseName

        // Each bind replaces the nested adapter, so a recycled row never keeps another course's
        // subjects; subjects must be non-null, or the !! throws.
        holder.itemView.findViewById<RecyclerView>(R.id.rvDashSubject).adapter = DashbaordSubjectAdapter(items[position].subjects!!,activity)
        (holder.itemView.findViewById<RecyclerView>(R.id.rvDashSubject).adapter as DashbaordSubjectAdapter).myOnClick = object : DashbaordSubjectAdapter.MyOnClick{
            override fun onClick(pos: Int) {

                // Usertypes "2" and "3" open the teacher screen; any other value opens
                // SubjectDetailActivity.
                if (mSessionManager.getFromPref("usertype") == "2" || mSessionManager.getFromPref("usertype") == "3") {

                    val intent = Intent(activity, TeacherSubjectDetailActivity::class.java)
                    // Calling toString on a nullable result gives the text "null" when the subject
                    // or its id is null, so the extra is never left out.
                    intent.putExtra("course", items[position].subjects?.get(pos)?.courseID.toString())
                    intent.putExtra("subject", items[position].subjects?.get(pos)?.subjectID.toString())
                    intent.putExtra("subjectName", items[position].subjects?.get(pos)?.subjectName.toString())
                    intent.putExtra("courseName", items[position].courseName)
                    activity.startActivity(intent)
                } else {

                    val intent = Intent(activity, SubjectDetailActivity::class.java)
                    intent.putExtra("course", items[position].subjects?.get(pos)?.courseID.toString())
                    intent.putExtra("subject", items[position].subjects?.get(pos)?.subjectID.toString())
                    intent.putExtra("subjectName", items[position].subjects?.get(pos)?.subjectName.toString())
                    intent.putExtra("courseName", items[position].courseName)
                    activity.startActivity(intent)
                }
            }

        }

    }

    override fun getItemCount(): Int {
        return items.size;
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    interface MyOnClick{
        fun onClick(pos: Int)
    }

}
