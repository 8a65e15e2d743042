/*
 * Turns each solution file entry into a thumbnail tile. onBindViewHolder loads the image with
 * Glide from QUE_CONTAIN_URL plus "TestSolutionFiles/" plus the entry's filename. Tapping a tile
 * opens PhotoViewerActivity with that same URL and a 1-based title. The items list belongs to the
 * activity that creates the adapter, and the adapter reads it only by position.
 */
package com.elnoria.multiinstitute.test.offlinetest

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.viewer.PhotoViewerActivity

class TestSolutionImageAdapter(val items: ArrayList<TestSolutionFile.Datum>,
                               val activity: Activity)
    : RecyclerView.Adapter<TestSolutionImageAdapter.ViewHolder>() {


    var myOnClick: TestSolutionImageAdapter.MyOnClick? = null

    interface MyOnClick {
        fun onClick(pos: Int)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    /**
     * The view is inflated against the parent with attachToRoot false, because RecyclerView
     * attaches it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(activity)
                .inflate(R.layout.test_solution_image_child_item,
                    parent,
                    false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder,
                                  position: Int) {

        // The URL is plain concatenation: a filename of "a.jpg" becomes QUE_CONTAIN_URL +
        // "TestSolutionFiles/a.jpg". The tap handler rebuilds the same string.
        Glide.with(activity)
            .load(AppUtils.QUE_CONTAIN_URL + "TestSolutionFiles/" +
                    items[position].filename)
            .into(holder.itemView.findViewById<ImageView>(R.id.ivFiles))
        holder.itemView.setOnClickListener {
            val i = Intent(activity,
                PhotoViewerActivity::class.java)
            i.putExtra("imagePath",
                AppUtils.QUE_CONTAIN_URL + "TestSolutionFiles/" + items[position].filename)
            // Titles count from 1, so the tile at position 0 is titled "File 1".
            i.putExtra("title", "File " + (position + 1))
            activity.startActivity(i)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
