/*
 * Lists courses, each row showing the course name above a nested list of its subjects built by
 * SubjectAdapter. Tapping a subject opens SubjectDetailActivity. It passes the course and subject
 * ids, the subject name and the course name as string extras, taken from the row the tap came
 * from.
 */
package com.elnoria.multiinstitute.subject

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.test.selftest.SelfTestCourseSubjectNew

class CourseAdapter(val items: List<SelfTestCourseSubjectNew.Datum>, val activity: Activity) :
    RecyclerView.Adapter<CourseAdapter.ViewHolder>() {
    var myOnClick: MyOnClick? = null

    /**
     * Caches no views, so each bind finds the name TextView and the subject RecyclerView again by
     * id.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseAdapter.ViewHolder {
        val view: View = LayoutInflater.from(activity)
            .inflate(R.layout.activity_create_self_test_step_one_course_child_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: CourseAdapter.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvCourseName).text = items[position].CourseName
        // Throws if a course has no subject list, so every course in the list must carry one, even
        // an empty one.
        val subjects = items[position].Subjects!!
        // A new SubjectAdapter is built on every bind, so a recycled row always shows the subjects
        // of the course now bound to it.
        val adapter = SubjectAdapter(subjects, activity)
        holder.itemView.findViewById<RecyclerView>(R.id.rvSelfTestSubject).adapter = adapter
        adapter.myOnClick = object : SubjectAdapter.MyOnClick {
            override fun onClick(pos: Int, isCompetitive: String) {
                val intent = Intent(activity, SubjectDetailActivity::class.java)
                // Calling toString on a null id puts the text "null" into the extra rather than
                // leaving it out. Here position is the course row captured when this row was
                // bound.
                intent.putExtra("course", items[position].Subjects?.get(pos)?.CourseID.toString())
                intent.putExtra("subject", items[position].Subjects?.get(pos)?.SubjectID.toString())
                intent.putExtra("subjectName", items[position].Subjects?.get(pos)?.SubjectName.toString())
                intent.putExtra("courseName", items[position].CourseName)
                activity.startActivity(intent)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    interface MyOnClick {
        fun onClick(pos: Int)
    }
}
