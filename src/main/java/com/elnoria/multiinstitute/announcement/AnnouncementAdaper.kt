/*
 * Binds each Announcement's title and date into a row. Tapping a row serialises that announcement
 * to JSON with Gson and starts AnnouncementDetailActivity with it in the "announcementPojo" extra.
 * items is held by reference, so the owning activity's additions appear after it calls
 * notifyDataSetChanged.
 */
package com.elnoria.multiinstitute.announcement

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.announcement.AnnouncementPojo.Announcement

import kotlinx.android.synthetic.main.announcement_child_item.view.*

class AnnouncementAdaper(
    var mActivity: Activity,
    val items: List<Announcement>,
    val context: Context
) : RecyclerView.Adapter<AnnouncementAdaper.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnnouncementAdaper.ViewHolder =
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.announcement_child_item, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: AnnouncementAdaper.ViewHolder, position: Int) {

        holder.itemView.tvSubject?.text = items[position].title
        holder.itemView.tvTime?.text = items[position].date

        // The lambda reads items[position] when the row is tapped. The extra key must match the
        // one AnnouncementDetailActivity reads.
        holder.itemView.setOnClickListener {
            val announcementJson = Gson().toJson(items[position])
            val intent = Intent(mActivity, AnnouncementDetailActivity::class.java)
            intent.putExtra("announcementPojo", announcementJson)
            mActivity.startActivity(intent)


        }
    }


}
