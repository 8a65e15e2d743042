/*
 * Binds each GetTestSchedule in items to an inflated child-item row, showing its name, its course
 * and subject, and its date. getItemCount returns items.size, so rows map one-to-one to entries in
 * list order.
 */
package com.elnoria.multiinstitute.test.scheduletest

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnoria.multiinstitute.R

/**
 * Shows one row per GetTestSchedule entry in items.
 */
class ScheduleTestListAdapter(val items: List<GetTestSchedule>, val context: Context, val check: String) :
    RecyclerView.Adapter<ScheduleTestListAdapter.ViewHolder>() {
    interface MyOnClick {
        fun onClick(pos: Int)
    }

    var myOnClick: MyOnClick? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.activity_schedule_test_child_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvDay).text = items.get(position).name
        // Course and subject are joined with a single space. If either is a nullable value holding
        // null, Kotlin string concatenation prints it as the text "null".
        holder.itemView.findViewById<TextView>(R.id.tvTestName).text = items.get(position).course + " " + items.get(position).subject
        holder.itemView.findViewById<TextView>(R.id.tvTime).text = items.get(position).date
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The holder keeps no view references, so onBindViewHolder looks up each TextView through
     * itemView on every bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }
}
