/*
 * Renders one row per schedule entry, showing the weekday, course with subject, and time. Whether
 * isToday() returns "1" picks the dark or light play icon and also decides whether a tap is passed
 * on. Taps are passed to myOnClick, which the owner sets after creating the adapter.
 * ScheduleTestHeaderAdapter uses this adapter for the nested list inside each group header.
 */
package com.elnoria.multiinstitute.test.scheduletest

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elnoria.multiinstitute.R

class ScheduleTestAdapter(val items: List<ScheduleTest.Schedule>,
                          val context: Context,
                          val check: String) :
    RecyclerView.Adapter<ScheduleTestAdapter.ViewHolder>() {
    /**
     * Null until the owner assigns it. While it is null, taps on today's rows do nothing.
     */
    var myOnClick: MyOnClick? = null


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    interface MyOnClick {
        fun onClick(pos: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.activity_schedule_test_list_child_item,
                parent,
                false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder,
                                  position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvDay).text = items[position].weekDay
        // Joined with one space: course "X" and subject "Y" show as "X Y".
        holder.itemView.findViewById<TextView>(R.id.tvTestName).text =
            items[position].course + " " + items[position].subject
        holder.itemView.findViewById<TextView>(R.id.tvTime).text = items[position].time

        // Compared as a string. Any value other than "1", including null, gets the light icon.
        if (items[position].isToday() == "1") {
            holder.itemView.findViewById<ImageView>(R.id.ivPlay).setImageResource(R.drawable.ic_play_button);
        } else {

            holder.itemView.findViewById<ImageView>(R.id.ivPlay).setImageResource(R.drawable.ic_play_button_light);
        }
        // The listener keeps the position from this bind and passes that index to myOnClick. Rows
        // not marked as today ignore taps entirely.
        holder.itemView.setOnClickListener {
            if (items[position].isToday() == "1") {
                if (myOnClick != null) {
                    myOnClick!!.onClick(position)
                }
            }

        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
