/*
 * Lists batches as checkbox rows for choosing which ones a folder is shared with. Each Datum's
 * isSelected string holds the choice. On bind the checkbox shows it, and a checkbox change writes
 * "1" or "0" back into the same list the caller passed in. After writing, the change reports the
 * row position to myOnClick, so the caller can read the selection straight from its own list.
 */
package com.elnoria.multiinstitute.subject.teacher

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elnoria.multiinstitute.R

class BatchListForShareFolderAdapter(val items: MutableList<DocumentBatchListForShare.Datum>, val context: Context) : RecyclerView.Adapter<BatchListForShareFolderAdapter.ViewHolder>() {
    /**
     * Optional; when null, checkbox changes still update isSelected but notify no one.
     */
    var myOnClick: MyOnClick? = null
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context)
            .inflate(R.layout.batch_list_for_folder_share_child_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvBatchName).text = items[position].name
        // Detach the recycled view's old listener so setting the state doesn't update another item
        holder.itemView.findViewById<CheckBox>(R.id.cbBatch).setOnCheckedChangeListener(null)
        // Only the exact string "1" counts as selected; null or any other value shows the box
        // unchecked.
        if (items[position].isSelected == "1") {
            holder.itemView.findViewById<CheckBox>(R.id.cbBatch).isChecked = true
        } else {
            holder.itemView.findViewById<CheckBox>(R.id.cbBatch).isChecked = false
        }
        holder.itemView.findViewById<CheckBox>(R.id.cbBatch).setOnCheckedChangeListener { _ , isChecked ->
            if (isChecked) {
                items[position].isSelected = "1"
            } else {
                items[position].isSelected = "0"
            }
            myOnClick?.onClick(position)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    interface MyOnClick {
        fun onClick(pos: Int)
    }
}
