/*
 * Shows one row per ImageSectionList with its name, and fills that row's inner RecyclerView with a
 * TaskSelectedImageAdapter over the section's imageList. It passes the same testStudentId,
 * testStatus and activity to every inner adapter.
 */
package com.elnoria.multiinstitute.task

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.test.imageUpload.ImageSectionList

class TaskSectionNameAdapter(val testStudentId: String,val testStatus: String,val items: ArrayList<ImageSectionList>, val activity: Activity): RecyclerView.Adapter<TaskSectionNameAdapter.ViewHolder>(){
    var myOnClick : MyOnClick? = null

    interface MyOnClick{
        fun onClick(pos : Int)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(activity).inflate(R.layout.task_section_name_child_item, parent, false)
        return ViewHolder(view)


    }


    /**
     * A new inner adapter is built on each bind, so a recycled row never keeps the previous
     * section's images; the cost is one fresh adapter per bound row.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
       holder.itemView.findViewById<TextView>(R.id.tvSectionName).text =items.get(position).name
        val taskSelectedImageAdapter = TaskSelectedImageAdapter(testStudentId,testStatus,items.get(position).imageList,activity)
        holder.itemView.findViewById<RecyclerView>(R.id.rvSelectedImage).adapter = taskSelectedImageAdapter
    }

    /**
     * Rows match items one-to-one; an empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return items.size
    }
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
