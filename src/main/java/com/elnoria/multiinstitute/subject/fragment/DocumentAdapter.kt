/*
 * Shows each study-material item as a row with its name, date and banner icon, and on tap sends
 * the item to a viewer screen or a download dialog based on its type code. Codes "1" to "3" open
 * the image, PDF and video viewers with a URL made from AppUtils.QUE_CONTAIN_URL, "Upload/" and
 * the item's href. Codes "5" and "6" pass dataid to the YouTube and web screens instead. Code "4"
 * opens a dialog whose button asks for storage permissions through Dexter, then downloads the file
 * with PRDownloader, showing progress and the saved path. Any other code leaves the tap with no
 * effect.
 */
package com.elnoria.multiinstitute.subject.fragment

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.subject.MySubjectStudyMaterial
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.viewer.PDFWebviewActivity
import com.elnoria.multiinstitute.viewer.PhotoViewerActivity
import com.elnoria.multiinstitute.viewer.VideoPlayerActivity
import com.elnoria.multiinstitute.viewer.WebviewActivity
import com.elnoria.multiinstitute.viewer.YoutubePlayerActivity

/**
 * items is read by index on every bind and every tap, so its order and size decide which rows
 * appear and what each tap opens.
 */
class DocumentAdapter(
    val items: List<MySubjectStudyMaterial>,
    val context: Context,
    val check: String
) : RecyclerView.Adapter<DocumentAdapter.ViewHolder>() {
    var myOnClick: MyOnClick? = null

    interface MyOnClick{
        fun onClick(pos: Int)
    }
    /**
     * Holds no view references, so every bind looks up its views again with findViewById on
     * itemView.
     */
    class ViewHolder(view: View): RecyclerView.ViewHolder(view)
    /**
     * attachToRoot is false because the RecyclerView attaches the row itself; passing parent still
     * lets the layout params of the row layout apply.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_document_child_item, parent,false)
        return ViewHolder(view)
    }

    /**
     * Each bind sets a new click listener on the row, replacing the previous one, so a recycled
     * row does not keep the handler of the item it showed before.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvDocNAme).text = items[position].name
        // The date is shown exactly as the server sends it, after a fixed prefix.
        holder.itemView.findViewById<TextView>(R.id.tvDate).text = "Added on ${items[position].date}"
        // Glide loads the icon in the background from the base URL plus "SubjectBanner/" and the
        // item's icon name, then sets it on the image view.
        Glide.with(context).load(AppUtils.QUE_CONTAIN_URL+"SubjectBanner/"+items[position].icon).into(holder.itemView.findViewById(R.id.cbIns))
        holder.itemView.setOnClickListener {
            // type is compared as a string, so only the exact texts "1" to "6" select a branch.
            if(items[position].type.equals("1"))
            {
                val intent = Intent(context, PhotoViewerActivity::class.java)
                // The viewer gets the full file URL under imagePath and the item name under title,
                // so it needs nothing else from this list.
                intent.putExtra("imagePath",  AppUtils.QUE_CONTAIN_URL+"Upload/"+items[position].href)
                intent.putExtra("title",items[position].name)
                context.startActivity(intent)
            }
            else if(items[position].type.equals("2"))
            {
                val intent = Intent(context, PDFWebviewActivity::class.java)
                intent.putExtra("pdfPath", AppUtils.QUE_CONTAIN_URL+"Upload/"+ items[position].href)
                intent.putExtra("title", items[position].name)
                context.startActivity(intent)
            }
            else if(items[position].type.equals("3"))
            {
                val intent = Intent(context, VideoPlayerActivity::class.java)
                intent.putExtra("videoPath", AppUtils.QUE_CONTAIN_URL+"Upload/"+ items[position].href)
                intent.putExtra("title", items[position].name)
                context.startActivity(intent)
            }
            else if(items[position].type.equals("4"))
            {
                // Built once per tap; its last path segment later becomes the name of the saved
                // file.
                val fileUrl=AppUtils.QUE_CONTAIN_URL+"Upload/"+items[position].href
                val dialog = Dialog(context)
                // Not cancelable, so the dialog closes only through the close icon or the download
                // button.
                dialog.setCancelable(false)
                dialog.setContentView(R.layout.dialog_download_file)

                dialog.findViewById<TextView>(R.id.btn_dialog).setOnClickListener {
                    // Dexter asks for both storage permissions together, and the listener starts
                    // the download only when every requested permission is granted.
                    Dexter.withContext(context)
                        .withPermissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                        .withListener(object : MultiplePermissionsListener {
                            override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                                if (report.areAllPermissionsGranted()) {
                                    // On API 30 (R) and higher the base is the public Downloads
                                    // directory, and below that it is the root of external
                                    // storage; the same fixed subfolder path is added to either
                                    // one.
                                    val fullpath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        Environment.getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_DOWNLOADS
                                        ).toString() + "/Classpresso/Document"
                                    } else {
                                        Environment.getExternalStorageDirectory().toString() + "/Classpresso/Document"
                                    }
                                    try {
                                        // Example: a fileUrl ending in "/Upload/ch1.pdf" splits on
                                        // "/" and keeps the last piece, "ch1.pdf", as fileName.
                                        val separatedStringFileName =
                                            fileUrl.split("/".toRegex()).toTypedArray()
                                        val fileName =
                                            separatedStringFileName[separatedStringFileName.size - 1]
                                        // A horizontal bar from 0 to 100 that is shown only when
                                        // PRDownloader reports a start or resume.
                                        val progressDialog = ProgressDialog(context)
                                        progressDialog.setCancelable(false)
                                        progressDialog.setMessage("File downloading ...")
                                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                                        progressDialog.progress = 0
                                        progressDialog.max = 100

                                        // The percentage is computed as currentBytes * 100 /
                                        // totalBytes in whole numbers. Multiplying first keeps
                                        // small fractions: 512 of 2048 bytes gives 25, while
                                        // dividing first would give 0.
                                        PRDownloader.download(
                                            fileUrl,
                                            "$fullpath/",
                                            fileName
                                        )
                                            .build()
                                            .setOnStartOrResumeListener {
                                                progressDialog.show()
                                                // Makes the bar determinate once it is visible, so
                                                // it shows the percentage instead of an endless
                                                // animation.
                                                progressDialog.isIndeterminate = false
                                            }
                                            .setOnPauseListener { }
                                            .setOnCancelListener { }
                                            .setOnProgressListener { progress ->
                                                progressDialog.progress =
                                                    (progress.currentBytes * 100 / progress.totalBytes).toInt()
                                            }
                                            .start(object : OnDownloadListener {
                                                // selectedPath is the same directory and file name
                                                // given to PRDownloader, so the alert shows where
                                                // the file was written.
                                                override fun onDownloadComplete() {
                                                    val selectedPath = "$fullpath/$fileName"
                                                    progressDialog.dismiss()
                                                    val builder = AlertDialog.Builder(context)
                                                    builder.setTitle("Download Successfully.")
                                                    builder.setMessage("Path is :$selectedPath")
                                                    builder.setPositiveButton(android.R.string.ok) { dialog, _ ->
                                                        dialog.dismiss()
                                                    }
                                                    builder.show()
                                                    Log.e("Mara-", "MY_FILE=>  $selectedPath")
                                                }

                                                // On failure the error is logged and the progress
                                                // dialog is closed. No alert is shown.
                                                override fun onError(error: com.downloader.Error) {
                                                    Log.e("jorin", error.toString())
                                                    progressDialog.dismiss()
                                                }
                                            })
                                    } catch (e: Exception) {
                                        // Exceptions thrown while setting up the download are
                                        // printed and otherwise ignored, so the tap simply ends.
                                        e.printStackTrace()
                                    }
                                }

                                // check for permanent denial of any permission
                                if (report.isAnyPermissionPermanentlyDenied) {
                                }
                            }

                            // Continues the request without a rationale, so the system prompt
                            // appears at once.
                            override fun onPermissionRationaleShouldBeShown(
                                permissions: List<PermissionRequest>,
                                token: PermissionToken
                            ) {
                                token.continuePermissionRequest()
                            }
                        })
                        .withErrorListener {
                            // Handles errors raised by Dexter while making the request, showing
                            // only a short toast.
                            Toast.makeText(
                                context,
                                "Error occurred! ",
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        }
                        .onSameThread()
                        .check()
                    // Closes the choice dialog as soon as the permission request is issued. The
                    // download goes on from the permission listener.
                    dialog.dismiss()

                }
                dialog.findViewById<ImageView>(R.id.ivCloseDialog).setOnClickListener {
                    dialog.dismiss()
                }
                dialog.show()
                // Sizes the dialog to 90% of the screen in each direction. For example, a
                // 1080×2340 screen gives a 972×2106 window.
                val width = (context.resources.displayMetrics.widthPixels * 0.9).toInt()
                val height = (context.resources.displayMetrics.heightPixels * 0.9).toInt()
                dialog.window!!.setLayout(width, height)
                // A transparent window background lets only the dialog layout's own background
                // show, without the default window frame.
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            else if(items[position].type.equals("5"))
            {
                // The YouTube screen gets the raw dataid as VideoCode, not a URL built from href.
                val intent = Intent(context, YoutubePlayerActivity::class.java)
                intent.putExtra("VideoCode", items[position].dataid)
                intent.putExtra("title",items[position].name)
                context.startActivity(intent)
            }
            else if(items[position].type.equals("6"))
            {
                // The web screen also gets dataid rather than a file URL, under the key dataId.
                val intent = Intent(context, WebviewActivity::class.java)
                intent.putExtra("dataId", items[position].dataid)
                intent.putExtra("title", items[position].name)
                context.startActivity(intent)
            }
        }
    }

    /**
     * An empty items list gives zero rows, so no binding or taps happen.
     */
    override fun getItemCount(): Int {
        return items.size
    }
}
