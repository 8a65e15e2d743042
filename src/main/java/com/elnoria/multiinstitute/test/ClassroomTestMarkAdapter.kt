/*
 * Shows a test result's mark breakup as rows, each holding one entry's name and mark, read by
 * index from the list as given.
 */
package com.elnoria.multiinstitute.test

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.learning.asimov.work.workmodel.TestResultSummary
import com.elnoria.multiinstitute.R

/**
 * The row layout is inflated from context, and the shown code never reads mActivity.
 */
class ClassroomTestMarkAdapter(var mActivity: Activity, val items: List<TestResultSummary.Markbreakup>, val context: Context) : RecyclerView.Adapter<ClassroomTestMarkAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_result_review_classroomtest_obtainmarks, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The safe calls skip setText when the layout has no view with that ID, instead of throwing.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val tvName = holder.itemView.findViewById<TextView>(R.id.tvName)
        tvName?.setText(items.get(position).name)
        val tvMarks = holder.itemView.findViewById<TextView>(R.id.tvMarks)
        tvMarks?.setText(items.get(position).mark)

    }
}
