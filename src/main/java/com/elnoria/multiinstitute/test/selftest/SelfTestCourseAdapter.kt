/*
 * Lists courses, each row showing the course name above a nested list of its subjects. Each bind
 * builds a fresh SelfTestSubjectAdapter for that course and hooks its click callback. Tapping a
 * subject opens one of two screens, chosen by the isCompetitive flag the subject adapter reports.
 * Both screens receive the same course and subject ids and names as string extras, and the hosting
 * activity is then finished, which takes it off the back stack.
 */
package com.elnoria.multiinstitute.test.selftest

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elnoria.multiinstitute.R

class SelfTestCourseAdapter (
    val items: List<SelfTestCourseSubjectNew.Datum>,
    val activity: Activity
) :
    RecyclerView.Adapter<SelfTestCourseAdapter.ViewHolder>() {
    var myOnClick: MyOnClick? = null


    interface MyOnClick {
        fun onClick(pos: Int)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(activity).inflate(R.layout.activity_create_self_test_step_one_course_child_item, parent, false)

        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {


        holder.itemView.findViewById<TextView>(R.id.tvCourseName).text = items[position].courseName


        // Each course must carry a non-null subject list, or this throws.
        val subjects = items[position].subjects!!
        // The callback is set after the adapter is attached, which works because clicks can only
        // come later.
        val adapter = SelfTestSubjectAdapter(subjects, activity)
        holder.itemView.findViewById<RecyclerView>(R.id.rvSelfTestSubject).adapter=adapter


        adapter.myOnClick = object : SelfTestSubjectAdapter.MyOnClick {
            override fun onClick(pos: Int, isCompetitive: String) {
                // Only "1" opens the competitive exam template screen; any other value goes to
                // chapter selection.
                if (isCompetitive=="1"){
                    val intent = Intent(activity,SelfTestCompititiveExamTemplateActivity::class.java)
                    // pos indexes the nested subject list, while position picks the course row; a
                    // null id becomes the string "null".
                    intent.putExtra("course",items[position].subjects?.get(pos)?.courseID.toString() )
                    intent.putExtra("subject",items[position].subjects?.get(pos)?.subjectID.toString())
                    intent.putExtra("subjectName",items[position].subjects?.get(pos)?.subjectName.toString())
                    intent.putExtra("courseName",items[position].courseName)

                  activity.startActivity(intent)
                    // Called after startActivity, so the new screen is already launched when this
                    // one closes.
                    activity.finish()

                }else{

                    // The extras match those of the competitive branch, so both screens read the
                    // same keys.
                    val intent = Intent(activity,CreateSelfTestSelectChapterActivity::class.java)
                    intent.putExtra("course",items[position].subjects?.get(pos)?.courseID.toString() )
                    intent.putExtra("subject",items[position].subjects?.get(pos)?.subjectID.toString())
                    intent.putExtra("subjectName",items[position].subjects?.get(pos)?.subjectName.toString())
                    intent.putExtra("courseName",items[position].courseName)

                    activity.startActivity(intent)
                    activity.finish()

                }
            }
        }
    }

    /**
     * There is one row per course in items.
     */
    override fun getItemCount(): Int {

        return items.size

    }


}
