/*
 * Binds each pending join request to a row showing institute name, code and request date. Rows are
 * inflated from the activity's layout inflater, and their text views are looked up by id on every
 * bind. The item count always equals the size of the list passed in.
 */
package com.elnoria.multiinstitute.joininstitute

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elnoria.multiinstitute.R

class PendingRequestAdapter(val items: List<JoinInstitutePendingRequest.Datum>, val activity: Activity) : RecyclerView.Adapter<PendingRequestAdapter.ViewHolder>() {
    var myOnClick: MyOnClick? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // Passing false for attachToRoot lets RecyclerView add the row itself while the parent's
        // layout params still apply.
        return ViewHolder(LayoutInflater.from(activity).inflate(R.layout.activity_pending_request_child_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // The views are found again on each bind because the ViewHolder caches no references.
        holder.itemView.findViewById<TextView>(R.id.tvName).text = items[position].instititeName
        // String concatenation turns a null code or date into the text "null" after the label.
        holder.itemView.findViewById<TextView>(R.id.tvCode).text = "Code : " + items[position].instititeCode
        holder.itemView.findViewById<TextView>(R.id.tvDate).text ="Request Date : " +  items[position].requestDate

    }

    override fun getItemCount(): Int {
        return items.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    interface MyOnClick {
        fun onClick(pos: Int)
    }
}
