/*
 * Binds a list of images to grid cells. Each cell inflates image_upload_child_item, Glide loads
 * the item's path into it and the remove icon is made visible. The class is abstract, so its owner
 * subclasses it to decide what onItemClick does, and the adapter itself never changes items.
 */
package com.elnoria.multiinstitute.test

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.test.imageUpload.ImageSectionList

/**
 * Grid of one section's images. Tapping an image's remove icon calls onItemClick with its position.
 */
abstract class ImageAdapter(val items: ArrayList<ImageSectionList.ImageList>, val context: Context) :
    RecyclerView.Adapter<ImageAdapter.ViewHolder>() {

    /**
     * Holds no cached views, so onBindViewHolder looks them up with findViewById on every bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    abstract fun onItemClick(position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.image_upload_child_item, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Glide.with(context).load(items[position].path).into(holder.itemView.findViewById<ImageView>(R.id.ivSelectedImage))
        val ivRemoveImage = holder.itemView.findViewById<ImageView>(R.id.ivRemoveImage)
        ivRemoveImage.visibility = View.VISIBLE
        // The listener captures the position given to this bind, so after removing an item the
        // owner must notify the adapter, letting the remaining cells rebind with their new
        // positions.
        ivRemoveImage.setOnClickListener { onItemClick(position) }
    }
}
