/*
 * Lists the general instructions of a test by title, inflating each row with the activity's
 * inflater, with a nullable click callback field exposed next to it.
 */
package com.elnoria.multiinstitute.test

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnoria.multiinstitute.R
import java.util.ArrayList

/**
 * One row per general instruction. Only its title is shown, and items is read as given with no
 * copy or filtering.
 */
class GeneralInstructionAdapter(val items:ArrayList<TestInstructionModel.GeneralInstruction>, val activity: Activity) : RecyclerView.Adapter<GeneralInstructionAdapter.ViewHolder>() {
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * This field is null until a caller assigns it, and binding attaches no listener to rows.
     */
    var myOnClick: MyOnClick? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.general_instruction_child_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Each bind replaces the row's title, so a recycled row never keeps the previous instruction's
     * text.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
     holder.itemView.findViewById<TextView>(R.id.tvName).setText(items[position].title)
    }



    /**
     * The count is read live from items, so entries added to that list appear only once
     * RecyclerView is notified of the change.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    interface MyOnClick {
        fun onClick(pos: Int)
    }

}
