/*
 * Shows each institute as a row with its name and code, and marks the row whose active flag is "1"
 * with a checked radio image and a visible view. A tap rewrites the flags on the list's items so
 * that only the tapped item holds "1", redraws every row, then reports the tapped position to the
 * listener. The items are changed in place, so whoever owns them sees the new selection after a
 * tap.
 */
package com.elnoria.multiinstitute.dashboard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elnoria.multiinstitute.R

class DashbaordInstituteAdapter(val items: List<DashboardInstituteList.Datum>, val context: Context) :
    RecyclerView.Adapter<DashbaordInstituteAdapter.ViewHolder>() {

    /**
     * Set by the owner; while it is null, a tap still moves the selection but reports nothing.
     */
    var myOnClick: MyOnClick? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.activity_drawer_institute_child_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.itemView.findViewById<TextView>(R.id.tvInstituteName).text = items[position].instititeName
        holder.itemView.findViewById<TextView>(R.id.tvInstituteCode).text = "Institute Code: " + items[position].instititeCode

        // This is a string comparison, so any other value, including null, is drawn as unselected.
        if (items[position].active == "1"){
            holder.itemView.findViewById<ImageView>(R.id.cbIns).setImageResource(R.drawable.ic_radio_checked)
            holder.itemView.findViewById<View>(R.id.view).visibility = View.VISIBLE
        }else{
            holder.itemView.findViewById<ImageView>(R.id.cbIns).setImageResource(R.drawable.ic_radio_unchecked)
            holder.itemView.findViewById<View>(R.id.view).visibility = View.GONE
        }

        holder.itemView.setOnClickListener {
            // Clearing every flag before setting one keeps at most one item marked as active.
            items.forEach{
                it.active = "0"
            }
            items[position].active = "1"
            // A full refresh is needed because the row that was selected before may be anywhere in
            // the list and must be rebound as unchecked.
            notifyDataSetChanged()
            myOnClick?.onClick(position)
        }

    }

    override fun getItemCount(): Int {
        return items.size;
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    interface MyOnClick{
        fun onClick(pos: Int)
    }

}
