/*
 * Lists the subjects by name, each with an icon, and reports a tapped row to the host. The host
 * sets myOnClick after construction. A click passes the row position and that subject's
 * isCompetitive value as a string, so the receiver can choose what to do next.
 */
package com.elnoria.multiinstitute.test.selftest

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.elnoria.multiinstitute.R

class SelfTestSubjectAdapter(
    val items: List<SelfTestCourseSubjectNew.Subject>,
    val context: Context
) :
    RecyclerView.Adapter<SelfTestSubjectAdapter.ViewHolder>() {

    interface MyOnClick {
        /**
         * isCompetitive arrives as text, so the receiver compares strings rather than a typed
         * value.
         */
        fun onClick(pos: Int, isCompetitive: String)
    }

    var myOnClick: MyOnClick? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(
                context
            ).inflate(
                R.layout.selftest_subject,
                parent,
                false
            )
        )
    }

    @SuppressLint("SetTextI18n", "UseCompatLoadingForDrawables")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {


        holder.itemView.findViewById<TextView>(R.id.tvSubjectName)
            .setText(items.get(position).subjectName)
        // Every row loads the same launcher drawable, so the icon does not vary by subject.
        Glide.with(context)
            .load(R.drawable.ic_launcher_round)
            .into(holder.itemView.findViewById<ImageView>(R.id.ivSubjectIcon))



        holder.itemView.setOnClickListener {
            // The listener is set again on each bind, so a recycled view reports the position it
            // was last bound to.
            myOnClick?.onClick(position, items.get(position).isCompetitive.toString())

        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
