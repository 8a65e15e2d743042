/*
 * Lists subjects by name, with an icon that Glide loads from a URL built out of
 * AppUtils.QUE_CONTAIN_URL, the "SubjectBanner/" folder and the item's icon value. A tap only
 * forwards the position to myOnClick, and the adapter keeps no selection state.
 */
package com.elnoria.multiinstitute.dashboard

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
import com.elnoria.multiinstitute.utils.AppUtils

class DashbaordSubjectAdapter(val items: List<SelfTestCourseSubjectNew.Subject>, val context: Context) :
    RecyclerView.Adapter<DashbaordSubjectAdapter.ViewHolder>() {

    var myOnClick: MyOnClick? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.dashboard_subject_child_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.itemView.findViewById<TextView>(R.id.tvSubjectName).text = items[position].subjectName

        // The URL is plain concatenation with no separator added after the base, so for an icon
        // "a.png" the URL is the base followed by "SubjectBanner/a.png".
        Glide.with(context).load(AppUtils.QUE_CONTAIN_URL+"SubjectBanner/"+items[position].icon
        ).into(holder.itemView.findViewById<ImageView>(R.id.ivSubjectIcon))

        // The owner decides what a tap means; with no listener set, a tap does nothing.
        holder.itemView.setOnClickListener {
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
