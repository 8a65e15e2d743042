/*
 * Binds one row per test section. Each row shows the section name and holds a nested five-column
 * grid of that section's questions, driven by NavQuestionAdapter. Sections with instructions also
 * get an info icon and a click handler. A click reaches the host activity only if it implements
 * SectionAdapterCallback. The status string and the section position are passed down to each
 * nested question adapter.
 */
package com.elnoria.multiinstitute.test

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elnoria.multiinstitute.R

class NavSectionAdapter(
    internal var mActivity: Activity, val status: String,
    items: List<TestDetailModel.SectionList>
) : RecyclerView.Adapter<NavSectionAdapter.ViewHolder>() {

    private var items: ArrayList<TestDetailModel.SectionList> = ArrayList()

    init {
        // The cast requires callers to pass an ArrayList; any other List type throws
        // ClassCastException. The same list object is kept, so later changes to it show up here.
        this.items = items as ArrayList<TestDetailModel.SectionList>
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.work_nav_test_child_item, viewGroup, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.txtSectionName.text = items[position].name

        // Sections with instructions show an info icon and are clickable
        if (items[position].instruction.isNullOrEmpty()) {
            // Holders are recycled, so the icon must be cleared here or a row could keep the icon
            // from an earlier section that had instructions.
            holder.txtSectionName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            holder.txtSectionName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info, 0)

            holder.itemView.setOnClickListener {
                // The position reported is the one captured when this row was bound.
                if (mActivity is SectionAdapterCallback) {
                    (mActivity as SectionAdapterCallback)
                        .onSectionAdapterCallbackMethodCallback(position)
                }
            }
        }

        val gridLayoutManager = GridLayoutManager(mActivity, 5, GridLayoutManager.VERTICAL, false)
        holder.rcvQuestions.layoutManager = gridLayoutManager

        // Every section must have a non-null secQueList, or binding throws NullPointerException.
        val questionList = items[position].secQueList!!
        val questionAdapter = NavQuestionAdapter(mActivity, status, position, questionList)
        holder.rcvQuestions.adapter = questionAdapter
    }

    override fun getItemCount(): Int {
        return items.size
    }

    interface SectionAdapterCallback {
        fun onSectionAdapterCallbackMethodCallback(secPos:Int)
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        val txtSectionName: TextView = v.findViewById(R.id.txtSectionName)
        val rcvQuestions: RecyclerView = v.findViewById(R.id.rcvQuestions)
    }
}
