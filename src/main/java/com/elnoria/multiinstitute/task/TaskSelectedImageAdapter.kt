/*
 * Shows a list of image entries as cells that preview, open or remove an image, with an optional
 * leading cell that asks for storage permission and opens a photo picker. onBindViewHolder decides
 * per cell, from testStatus and the entry's tag, which of the add, image and remove views are
 * visible, and wires their click handlers. Entries tagged "new" are removed from the list
 * directly, while others go through removeImages, which asks the server first and removes the
 * entry only on success. The items list is changed in place, so any other holder of the same list
 * sees the removals.
 */
package com.elnoria.multiinstitute.task

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.otp.NumberExistModel
import com.elnoria.multiinstitute.test.imageUpload.ImageSectionList
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.viewer.PhotoViewerActivity

import droidninja.filepicker.FilePickerBuilder

import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * testStatus is compared only against the strings "1", "2" and "5", and items is read by adapter
 * position and shrunk by both removal paths.
 */
class TaskSelectedImageAdapter(
    val testStudentId: String,
    val testStatus: String,
    val items: ArrayList<ImageSectionList.ImageList>,
    val activity: Activity
) :RecyclerView.Adapter<TaskSelectedImageAdapter.ViewHolder>() {
    var myOnClick: MyOnClick? = null
    /**
     * Each adapter builds its own Retrofit service from ApiClient when it is created, and only
     * removeImages uses it.
     */
    internal var apiService: ApiInterface = ApiClient.getClient().create(ApiInterface::class.java)

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val root = LayoutInflater.from(activity).inflate(
            R.layout.task_image_upload_child_item,
            parent,
            false
        )
        return ViewHolder(root)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Unless the status is "5", the first cell acts as the "add image" button
        if (testStatus!="5"){
            // Row 0 still maps to items[0], so while this cell serves as the add button the list
            // needs an entry at index 0 for it: the empty entry that section "0" holds. A section
            // without it starts with its images.
            if (position == 0 && items[0].tag == "") {
                holder.itemView.findViewById<ImageView>(R.id.ivAdd).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.ivSelectedImage).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.ivRemoveImage).visibility = View.GONE
            } else {
                holder.itemView.findViewById<ImageView>(R.id.ivAdd).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.ivSelectedImage).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.ivRemoveImage).visibility =
                    View.VISIBLE
            }
        }else{
            holder.itemView.findViewById<ImageView>(R.id.ivAdd).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.ivSelectedImage).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.ivRemoveImage).visibility = View.VISIBLE
        }
        // The listener is attached in every cell, but it can only be tapped where the add view was
        // made visible above.
        holder.itemView.findViewById<ImageView>(R.id.ivAdd).setOnClickListener {
            Dexter.withActivity(activity)
                .withPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {

                        if (report != null) {
                            if (report.areAllPermissionsGranted()) {
                                // At most 10 photos, no camera, videos or GIFs. The result goes
                                // back to the activity under request code 111, so the code that
                                // handles the picked files must use that same code.
                                FilePickerBuilder.getInstance()
                                    .setMaxCount(10) //optional
                                    .enableCameraSupport(false)
                                    .enableVideoPicker(false)
                                    .showGifs(false)
                                    .pickPhoto(activity, 111)
                            }
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(
                        permissions: MutableList<PermissionRequest>?,
                        token: PermissionToken?
                    ) {
                        // Continuing the request without showing a rationale lets the system
                        // permission dialog appear again.
                        token?.continuePermissionRequest()
                    }
                }).withErrorListener {

                }
                .check()
        }
        // This runs after the branches above and decides the remove icon for every row but the add
        // button, including status "5": only statuses "1" and "2" show it.
        if ((testStatus=="1"|| testStatus=="2") && items[position].tag != ""){
            holder.itemView.findViewById<ImageView>(R.id.ivRemoveImage).visibility=View.VISIBLE
        }else{
            holder.itemView.findViewById<ImageView>(R.id.ivRemoveImage).visibility=View.GONE
        }
        holder.itemView.findViewById<ImageView>(R.id.ivRemoveImage).setOnClickListener {
            // Entries tagged "new" exist only on this list, so they need no server call. For
            // example, removing position 2 of 5 leaves 4 entries, and the full refresh rebinds
            // every cell so each handler gets its new position.
            if (items[position].tag=="new"){
                items.removeAt(position)
                notifyDataSetChanged()
            }else {
                // The position is passed along but not used for the removal, which later matches
                // by id instead.
                removeImages(items[position].id.toString(), testStudentId, position)
            }
        }
        // This runs for the add cell too, loading the empty entry's path into its hidden image
        // view.
        Glide.with(activity)
            .load(items[position].path)
            .into(holder.itemView.findViewById<ImageView>(R.id.ivSelectedImage))

        holder.itemView.findViewById<ImageView>(R.id.ivSelectedImage).setOnClickListener {
            // The title uses the zero-based adapter position, so when an add cell is at 0 the
            // first image is titled "File 1".
            val intent = Intent(activity, PhotoViewerActivity::class.java)
            intent.putExtra("imagePath", items[position].path)
            intent.putExtra("title", "File $position")
            activity.startActivity(intent)
        }
    }
    override fun getItemCount(): Int {
        // The count includes the empty entry behind the add cell when the list has one.
        return items.size
    }
    interface MyOnClick {
        fun onClick(pos: Int)
    }

    /**
     * When no network is available it returns before building the request, and the list stays as
     * it was.
     */
    private fun removeImages(imageId: String, testStudentId: String, position: Int) {
        if (!AppUtils.isNetworkAvailable(activity, true)) {
            return
        }

        // The token, the test-student id and the image id are the form fields the server's removal
        // call is sent with.
        val params = HashMap<String, String>()
        params["TokenId"] = AppUtils.TOKEN_ID
        params["TestStudentID"] = testStudentId
        params["ID"] = imageId

        // The call runs asynchronously, so the list can change before the reply arrives.
        apiService.removeTestLiteImage(params).enqueue(object : Callback<NumberExistModel> {
            // A failed call only logs and shows a toast, and the entry stays in the list.
            override fun onFailure(call: Call<NumberExistModel>, t: Throwable) {
                Log.e("TAG", t.toString())
                Toast.makeText(activity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
            }

            @SuppressLint("NotifyDataSetChanged")
            override fun onResponse(call: Call<NumberExistModel>, response: Response<NumberExistModel>) {
                // Any exception while reading the reply is caught and ignored, so the list is left
                // unchanged.
                try {
                    val body = response.body()
                    if (body != null && body.status == "1") {
                        // Only a server status of "1" removes the row; any other reply leaves the
                        // list unchanged. The image is found by its id, as the list may have
                        // changed since the click. The full refresh rebinds every row, so each
                        // click handler picks up its shifted position.
                        items.removeAll { it.id == imageId }
                        notifyDataSetChanged()

                    }
                } catch (e: Exception) {

                }
            }

        })
    }
}
