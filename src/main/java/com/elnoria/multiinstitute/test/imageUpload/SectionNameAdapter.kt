/*
 * Shows one row per image section: a section title and, beneath it, a nested list of that
 * section's images. Each bind builds a fresh SelectedImageAdapter and passes it the test student
 * id, test status and activity given to this adapter, so every nested list behaves the same way.
 */
package com.elnoria.multiinstitute.test.imageUpload

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnoria.multiinstitute.R

class SectionNameAdapter(val testStudentId:String,val testStatus:String,val items:ArrayList<ImageSectionList>,val activity: Activity) : RecyclerView.Adapter<SectionNameAdapter.ViewHolder>() {

    var myOnClick: MyOnClick? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =LayoutInflater.from(activity).inflate(R.layout.section_name_child_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =  with(holder){

        // The title shows only when the section holds at least one image, so an empty section
        // shows no heading over its empty nested list.
        if (items[position].imageList.size>0){
            itemView.findViewById<TextView>(R.id.tvSectionName).visibility=View.VISIBLE
        }else{
            itemView.findViewById<TextView>(R.id.tvSectionName).visibility=View.GONE
        }

        itemView.findViewById<TextView>(R.id.tvSectionName).text=items[position].name

        // The child adapter gets the section's own imageList object, not a copy, so any image it
        // removes is also gone from this adapter's data.
        val adapter = SelectedImageAdapter(testStudentId,testStatus,items[position].imageList,activity)
        holder.itemView.findViewById<RecyclerView>(R.id.rvSelectedImage).adapter=adapter

    }

    override fun getItemCount(): Int {
        return items.size
    }

    interface MyOnClick{
        fun onClick(pos: Int)
    }

}
