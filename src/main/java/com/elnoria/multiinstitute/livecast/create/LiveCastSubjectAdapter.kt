/*
 * Lists subject names in a RecyclerView and reports the tapped row's position through the optional
 * myOnClick callback. It reuses the course row layout and its tvCourseName view.
 */
package com.elnoria.multiinstitute.livecast.create

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.test.selftest.SelfTestCourseSubjectNew

class LiveCastSubjectAdapter (val items: List<SelfTestCourseSubjectNew.Subject>, val context:Context): RecyclerView.Adapter<LiveCastSubjectAdapter.ViewHolder>(){


    /**
     * When this is null, taps on rows are ignored.
     */
    var myOnClick: MyOnClick? = null

    class ViewHolder(view: View):RecyclerView.ViewHolder(view)
    interface MyOnClick{
        fun onClick(pos: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveCastSubjectAdapter.ViewHolder {
        // Uses the same row layout as LiveCastCourseAdapter, so both dialogs show identical rows.
        val view= LayoutInflater.from(context).inflate(R.layout.livecast_course_child_item,parent,false)
        return LiveCastSubjectAdapter.ViewHolder(view)
    }

    override fun onBindViewHolder(holder: LiveCastSubjectAdapter.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvCourseName).text= items[position].subjectName

        // Passes the bound position, which indexes items.
        holder.itemView.setOnClickListener{ myOnClick?.onClick(position) }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
