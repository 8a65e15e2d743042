/*
 * Binds each student entry to a my_batch_student_child_item row, showing the name in tvName and
 * the uid in tvCode. Binding sets no click listener on the rows.
 */
package com.elnoria.multiinstitute.mybatch

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elnoria.multiinstitute.R

class MyBatchStudentAdapter(
    val items: List<MyBatchListGetStudent.Datum>,
    val context: Context
) : RecyclerView.Adapter<MyBatchStudentAdapter.ViewHolder>()

{
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

     var myOnClick:MyOnClick?=null
    interface MyOnClick{
        fun onClick(pos: Int,isCompetitive:String )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.my_batch_student_child_item, parent, false)
        )
    }

    /**
     * tvCode, which holds the code in the batch row, shows the student's uid here.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.itemView.findViewById<TextView>(R.id.tvName).text = items[position].name
        holder.itemView.findViewById<TextView>(R.id.tvCode).text = items[position].uid

    }

    /**
     * The activity only creates this adapter when the list is non-empty and shows noDataFound
     * otherwise.
     */
    override fun getItemCount(): Int {
        return items.size
    }
}
