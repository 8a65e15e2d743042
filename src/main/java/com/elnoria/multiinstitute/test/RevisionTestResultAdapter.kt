/*
 * Fills the small grid inside each revision row with one cell per past attempt. Each cell shows
 * the percentage on a circular gauge and the marks as obtained over total. Tapping a cell opens
 * RevisionOneByOneViewActivity in result mode for that attempt.
 */
package com.elnoria.multiinstitute.test

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import at.grabner.circleprogress.CircleProgressView

import com.elnoria.multiinstitute.R

class RevisionTestResultAdapter(val context: Context, val items: List<RevisionTestModel.Testresult>,
                                val title: String) : RecyclerView.Adapter<RevisionTestResultAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each view lookup is asserted non-null, so a layout lacking one of these ids fails when
         * the holder is created.
         */
        val circleView = view.findViewById<CircleProgressView>(R.id.circleView)!!
        val tvAttemptNumber = view.findViewById<TextView>(R.id.tvAttemptNumber)!!
        val tvAttemptResult = view.findViewById<TextView>(R.id.tvAttemptResult)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_revision_result_child, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // per must be a numeric string. Null throws on the assertion, and text such as "" throws
        // NumberFormatException from toFloat; "72.5" sets the gauge to 72.5.
        holder.circleView.setValue(items[position].per!!.toFloat())

        holder.tvAttemptNumber.text = "Attempt " + items[position].scnt
        holder.tvAttemptResult.text = items[position].omark + "/" + items[position].tmark

        holder.itemView.setOnClickListener {
            val intent = Intent(context, RevisionOneByOneViewActivity::class.java)
            // With scnt "2" and title "Unit 1", the screen title is "Attempt 2 - Unit 1".
            intent.putExtra("title", "Attempt " + items[position].scnt + " - " + title)
            intent.putExtra("isResult",  "true")
            intent.putExtra("revisionId", "${items[position].revisionId}")
            intent.putExtra("revisionStudentID", "${items[position].revisionStudentId}")
            context.startActivity(intent)
        }
    }
}
