/*
 * Lists course names in a RecyclerView and reports the tapped row's position through the optional
 * myOnClick callback. The caller then uses that position to index its own list.
 */
package com.elnoria.multiinstitute.livecast.create

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.test.selftest.SelfTestCourseSubjectNew

class LiveCastCourseAdapter (val items: List<SelfTestCourseSubjectNew.Datum>, val activity:Activity): RecyclerView.Adapter<LiveCastCourseAdapter.ViewHolder>(){


    /**
     * When this is null, taps on rows are ignored.
     */
    var myOnClick: MyOnClick? = null

    class ViewHolder(view: View):RecyclerView.ViewHolder(view)
    interface MyOnClick{
        fun onClick(pos: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveCastCourseAdapter.ViewHolder {
        val view= LayoutInflater.from(activity).inflate(R.layout.livecast_course_child_item,parent,false)
        return LiveCastCourseAdapter.ViewHolder(view)
    }

    override fun onBindViewHolder(holder: LiveCastCourseAdapter.ViewHolder, position: Int) {
        // courseName of the item at this position fills the row's text view.
        holder.itemView.findViewById<TextView>(R.id.tvCourseName).text= items[position].courseName

        // Passes the bound position, which indexes items, and so indexes the caller's list that
        // items refers to.
        holder.itemView.setOnClickListener{ myOnClick?.onClick(position) }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
