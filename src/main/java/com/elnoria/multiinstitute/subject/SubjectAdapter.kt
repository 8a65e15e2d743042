/*
 * Binds each Subject to a row that shows its name and a fixed launcher icon loaded through Glide.
 * Row taps go to the optional myOnClick listener with the row position and the item's
 * isCompetitive value as a string. With no listener set, taps do nothing. Row count and content
 * follow the list passed at construction.
 */
package com.elnoria.multiinstitute.subject

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.test.selftest.SelfTestCourseSubjectNew

class SubjectAdapter(val items: List<SelfTestCourseSubjectNew.Subject>, val context: Context) : RecyclerView.Adapter<SubjectAdapter.ViewHolder>() {

    var myOnClick: MyOnClick? = null

    interface MyOnClick {
        fun onClick(pos: Int, isCompetitive: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.selftest_subject, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvSubjectName).text=items.get(position).subjectName
        Glide.with(context).load(R.drawable.ic_launcher_round).into(holder.itemView.findViewById<ImageView>(R.id.ivSubjectIcon))

        holder.itemView.setOnClickListener {
            if (myOnClick != null) {
                // The position is the one captured when the row was bound, not re-read at tap
                // time.
                myOnClick!!.onClick(position, items.get(position).isCompetitive.toString())
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class ViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view)

}
