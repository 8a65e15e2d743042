/*
 * Renders one header per ScheduleTest group. Each header shows the group name and a schedule
 * button, and the button opens GetTestScheduleActivity for that group. It also holds a nested
 * RecyclerView backed by a fresh ScheduleTestAdapter over the group's schedules. Taps that the
 * nested adapter passes on, which happens only for rows marked as today, come back through its
 * MyOnClick and show a snackbar telling the user to wait for the moderator.
 */
package com.elnoria.multiinstitute.test.scheduletest

import android.content.Context
import android.content.Intent
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.elnoria.multiinstitute.R

class ScheduleTestHeaderAdapter(val items: List<ScheduleTest>,
                                val context: Context,
                                val check: String) :
    RecyclerView.Adapter<ScheduleTestHeaderAdapter.ViewHolder>() {
    var myOnClick: MyOnClick? = null


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    interface MyOnClick {
        fun onClick(pos: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.activity_schedule_test_list_child_item_header,
                parent,
                false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder,
                                  position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvHeader).text = items[position].groupName

        // Only "1" shows the button. Any other value hides it with GONE, which also removes it
        // from the layout.
        if(items[position].isTestSchedule().equals("1")){
            holder.itemView.findViewById<LinearLayoutCompat>(R.id.ivScheduleTest).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<LinearLayoutCompat>(R.id.ivScheduleTest).visibility = View.GONE
        }

        // The listener is attached whatever the visibility, but a GONE view cannot be tapped.
        // "groupId" is the extra key GetTestScheduleActivity reads in onCreate.
        holder.itemView.findViewById<LinearLayoutCompat>(R.id.ivScheduleTest).setOnClickListener{
            val intent = Intent(context, GetTestScheduleActivity::class.java)
            intent.putExtra("groupId", items[position].groupID)
            context.startActivity(intent)
        }


        val schedules = items[position].schedules
        // Stays null when the group has no schedules. Assigning null below clears the nested list,
        // so a recycled header does not keep rows from an earlier group.
        var scheduleAdapter: ScheduleTestAdapter? =null
        if (schedules != null)
            scheduleAdapter =
                ScheduleTestAdapter(schedules,
                    context,
                    "")
        holder.itemView.findViewById<RecyclerView>(R.id.rvSchedule).adapter =
            scheduleAdapter

        if (scheduleAdapter != null) {
            // A new nested adapter is built on every bind, so the callback is attached again each
            // time. Attaching it after the adapter is set still works, because taps only arrive
            // later.
            scheduleAdapter.myOnClick = object : ScheduleTestAdapter.MyOnClick{
                override fun onClick(pos: Int) {
                    // Html.fromHtml turns the font tag into styled text, so the message is shown
                    // in the given color rather than the snackbar's default text color.
                    Snackbar.make(holder.itemView, Html.fromHtml("<font color=\"#ffffff\">" + "Wait for moderator to begin" + "</font>"), Snackbar.LENGTH_LONG).show()

                }

            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
