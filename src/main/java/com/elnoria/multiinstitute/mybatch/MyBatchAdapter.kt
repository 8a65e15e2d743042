/*
 * Binds each batch entry to a my_batch_child_item row, filling in the name, code, student count
 * and start and end dates. Tapping a row opens MyBatchStudentActivity for that batch. The adapter
 * reads the list reference it was given, so rows show whatever that list holds when they are
 * bound.
 */
package com.elnoria.multiinstitute.mybatch

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elnoria.multiinstitute.R

import unnamed.MyBatchListGet

class MyBatchAdapter(
    val items: List<MyBatchListGet.Datum>,
    val context: Context
) : RecyclerView.Adapter<MyBatchAdapter.ViewHolder>()

{
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

     var myOnClick:MyOnClick?=null
    interface MyOnClick{
        fun onClick(pos: Int,isCompetitive:String )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.my_batch_child_item, parent, false)
        )
    }

    /**
     * Views are looked up by id on every bind because ViewHolder keeps no references to them.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.itemView.findViewById<TextView>(R.id.tvName).text = items[position].name
        holder.itemView.findViewById<TextView>(R.id.tvCode).text = items[position].code
        holder.itemView.findViewById<TextView>(R.id.tvStudents).text = items[position].student
        holder.itemView.findViewById<TextView>(R.id.tvStartDate).text = items[position].startdate
        holder.itemView.findViewById<TextView>(R.id.tvEndDate).text = items[position].enddate

        holder.itemView.setOnClickListener {
            // title and groupId are the extras MyBatchStudentActivity reads to label its header
            // and to request this batch's students.
            val intent = Intent(context, MyBatchStudentActivity::class.java)
            intent.putExtra("title",items[position].name)
            intent.putExtra("groupId",items[position].id)
            context.startActivity(intent)
        }

    }

    override fun getItemCount(): Int {
        return items.size
    }
}
