/*
 * Binds MySubjectTeacher.Datum items to RecyclerView rows inflated from
 * my_subject_teacher_child_item, showing each name in tvTeacherName. The ViewHolder keeps no view
 * references, so every bind looks the text view up again. The row count is items.size and the list
 * is used as given, without copying.
 */
package com.elnoria.multiinstitute.subject.fragment

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elnoria.multiinstitute.R

/**
 * Shows one teacher name per row from items.
 */
class TeacherAdapter(val items: List<MySubjectTeacher.Datum>, val activity: Activity) :
    RecyclerView.Adapter<TeacherAdapter.ViewHolder>() {

    var myOnClick : MyOnClick? = null

    class ViewHolder(view: View): RecyclerView.ViewHolder(view){

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(
            R.layout.my_subject_teacher_child_item,
            parent,
            false
        )
        return ViewHolder(
            view
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only the name is bound, and it is set on every bind, so recycled rows never keep an
        // older name.
        holder.itemView.findViewById<TextView>(R.id.tvTeacherName).text = items[position].name
    }

    override fun getItemCount(): Int {
        return items.size
    }

    interface MyOnClick{
        fun onClick(pos:Int)
    }

}
