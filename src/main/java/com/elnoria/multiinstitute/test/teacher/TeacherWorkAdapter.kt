/*
 * Binds a list of InstituteTestList.Datum entries into RecyclerView rows, one inflated
 * teacher_work_list_child_item_new row per entry showing test name, subject, status, start date
 * and duration. The list is held as given, so getItemCount is simply its size. Each bind looks up
 * the row's views by id and shows or hides the date and duration groups to match the entry.
 */
package com.elnoria.multiinstitute.test.teacher

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elnoria.multiinstitute.R

class TeacherWorkAdapter(val items: List<InstituteTestList.Datum>,
                         val mActivity: Activity,
                         var courseId:String,
                         var subjectId:String,
                         var displayIcon: Boolean = false):
    RecyclerView.Adapter<TeacherWorkAdapter.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(mActivity).inflate(R.layout.teacher_work_list_child_item_new, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.itemView.findViewById<TextView>(R.id.txtName).text  =  items[position].testName
        holder.itemView.findViewById<TextView>(R.id.tvSubject).text  =  items[position].subject

        holder.itemView.findViewById<TextView>(R.id.tvExamStatus).text  =  items[position].status

        // A null or empty start date hides both the date text and the calendar icon and clears the
        // text. Both branches set visibility explicitly because a recycled row keeps whatever
        // state the previous entry left it in.
        if(items[position].startDate.isNullOrEmpty()){
            holder.itemView.findViewById<TextView>(R.id.tvTestDate).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.ivCalender).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tvTestDate).text = ""
        }
        else{
            holder.itemView.findViewById<ImageView>(R.id.ivCalender).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvTestDate).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvTestDate).text  =  items[position].startDate
        }

        // Only an exact empty string hides the duration and clock icon. The old text is not
        // cleared here, but it stays out of sight while the view is GONE.
        if(items[position].duration ==""){
            holder.itemView.findViewById<TextView>(R.id.tvTestTotalTime).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.ivClock).visibility = View.GONE
        }
        else {
            holder.itemView.findViewById<TextView>(R.id.tvTestTotalTime).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.ivClock).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvTestTotalTime).text  =  items[position].duration
        }

    }

    /**
     * Holds no view references, so onBindViewHolder runs findViewById for every field on each
     * bind.
     */
    class ViewHolder( view: View) :RecyclerView.ViewHolder(view){
    }

}
