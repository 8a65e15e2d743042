/*
 * Shows a task's attachments as a list of rows labelled "File 1", "File 2" and so on, with an
 * image or generic file icon chosen by each item's extention. Tapping a row builds the file URL
 * from AppUtils.QUE_CONTAIN_URL, "TestFiles/" and the item's imgurl. Images open in
 * PhotoViewerActivity and ".pdf" files in PDFWebviewActivity. Any other type opens a download
 * dialog. It asks for storage permissions through Dexter, then downloads the file with
 * PRDownloader into a device folder, showing a progress dialog and then the saved path.
 */
package com.elnoria.multiinstitute.task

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
import com.downloader.Progress
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.viewer.PDFWebviewActivity
import com.elnoria.multiinstitute.viewer.PhotoViewerActivity
import java.io.File

/**
 * Row order follows the order of items, and context is used for inflating, Glide loading, starting
 * activities and building dialogs, so it must be able to do all of these.
 */
class TaskAttachmentAdapter(val items: List<TaskDetailModel.ImageFile>, val context: Context) :
    RecyclerView.Adapter<TaskAttachmentAdapter.ViewHolder>() {
    var myOnClick: MyOnClick? = null
    /**
     * attachToRoot is false because RecyclerView attaches the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.task_attachment_child_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Labels are one-based, so position 0 shows "File 1". The viewer's title below uses the
        // same text, so the row and the screen it opens match.
        holder.itemView.findViewById<TextView>(R.id.tvName).text = "File " + (position + 1)
        val imageIcon: Int = R.drawable.ic_image
        // Extensions are compared exactly, with the leading dot and case-sensitive: ".png", ".jpg"
        // and ".jpeg" get the image icon, while ".PNG" or "png" fall through to the file icon.
        if (items[position].extention.equals(".png")) {
            Glide.with(context).load(imageIcon).into(holder.itemView.findViewById(R.id.ivFile))
        } else if (items[position].extention.equals(".jpg")) {
            Glide.with(context).load(imageIcon).into(holder.itemView.findViewById(R.id.ivFile))
        } else if (items[position].extention.equals(".jpeg")) {
            Glide.with(context).load(imageIcon).into(holder.itemView.findViewById(R.id.ivFile))
        } else {
            // Everything not matched above, ".pdf" included, gets the generic file icon, even
            // though a ".pdf" opens in a viewer when tapped.
            Glide.with(context).load(R.drawable.ic_file)
                .into(holder.itemView.findViewById(R.id.ivFile))
        }

        // The handler reads items[position] using the position captured when this row was bound.
        holder.itemView.setOnClickListener {
            // All three image extensions send the same URL and title to PhotoViewerActivity under
            // the "imagePath" and "title" keys.
            if (items[position].extention.equals(".png")) {
                val intent = Intent(context, PhotoViewerActivity::class.java)
                intent.putExtra("imagePath", AppUtils.QUE_CONTAIN_URL + "TestFiles/" + items[position].imgurl)
                intent.putExtra("title", "File " + (position + 1))
                context.startActivity(intent)
            } else if (items[position].extention.equals(".jpg")) {
                val intent = Intent(context, PhotoViewerActivity::class.java)
                intent.putExtra("imagePath", AppUtils.QUE_CONTAIN_URL + "TestFiles/" + items[position].imgurl)
                intent.putExtra("title", "File " + (position + 1))
                context.startActivity(intent)
            } else if (items[position].extention.equals(".jpeg")) {
                val intent = Intent(context, PhotoViewerActivity::class.java)
                intent.putExtra("imagePath", AppUtils.QUE_CONTAIN_URL + "TestFiles/" + items[position].imgurl)
                intent.putExtra("title", "File " + (position + 1))
                context.startActivity(intent)
            } else if (items[position].extention.equals(".pdf")) {
                // PDFs go to a separate viewer, which reads the URL from the "pdfPath" key instead
                // of "imagePath".
                val intent = Intent(context, PDFWebviewActivity::class.java)
                intent.putExtra("pdfPath", AppUtils.QUE_CONTAIN_URL + "TestFiles/" + items[position].imgurl)
                intent.putExtra("title", "File " + (position + 1))
                context.startActivity(intent)
            } else {
                // The URL of an attachment that is neither an image nor a ".pdf".
                val fileUrl = AppUtils.QUE_CONTAIN_URL + "TestFiles/" + items[position].imgurl
                // Back presses and outside taps can't close this dialog. Only the close icon or
                // the download button dismiss it.
                var dialog = Dialog(context)
                dialog.setCancelable(false)
                dialog.setContentView(R.layout.dialog_download_file)
                val btnDownload =
                    dialog.findViewById<TextView>(R.id.btn_dialog)
                // Both storage permissions are requested together, and the download starts only
                // from the listener's result callback.
                btnDownload.setOnClickListener {
                    Dexter.withContext(context)
                        .withPermissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                        .withListener(

                            object : MultiplePermissionsListener {
                                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                                    // The download runs only when every requested permission is
                                    // granted. If any is refused, nothing further happens here.
                                    if (report.areAllPermissionsGranted()) {
                                        var path: String = ""
                                        // On API 30 (R) and above the folder sits under the public
                                        // Downloads directory. Below that it sits at the root of
                                        // external storage.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                            path =
                                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                                    .toString() + "/Classpresso/Document"
                                        } else {
                                            path =
                                                Environment.getExternalStorageDirectory().toString() + "/Classpresso/Document"
                                        }
                                        try {
                                            // The saved name is the last "/" segment of the URL:
                                            // ".../TestFiles/notes/week1.docx" is saved as
                                            // "week1.docx".
                                            val segments = fileUrl.split("/")
                                            val fileName = segments[segments.size - 1]
                                            val file = File(path + "/" + fileName)
                                            // The progress dialog is determinate with a range of 0
                                            // to 100, and it only appears once the download
                                            // actually starts or resumes.
                                            val progressDialog = ProgressDialog(context)
                                            progressDialog.setCancelable(false)
                                            progressDialog.setMessage("File downloading ...")
                                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                                            progressDialog.progress = 0
                                            progressDialog.max = 100
                                            // PRDownloader writes to the folder path plus the file
                                            // name, and its callbacks drive the progress dialog
                                            // below.
                                            PRDownloader.download(fileUrl, "$path/", fileName)
                                                .build()
                                                .setOnStartOrResumeListener {
                                                    progressDialog.show()
                                                    progressDialog.isIndeterminate = false
                                                }
                                                .setOnPauseListener { }
                                                .setOnCancelListener { }
                                                .setOnProgressListener { progress: Progress ->
                                                    val progressPercent: Long =
                                                        progress.currentBytes * 100 / progress.totalBytes
                                                    // The percentage is computed in Long integer math,
                                                    // so it truncates: 512000 of 2048000 bytes gives
                                                    // 512000*100/2048000 = 25.
                                                    progressDialog.progress = progressPercent.toInt()
                                                }

                                                .start(object : OnDownloadListener {
                                                    // On success the progress dialog is closed and an
                                                    // alert shows the full saved path, built from the
                                                    // same path and fileName as the download target.
                                                    override fun onDownloadComplete() {
                                                        val filePath = "$path/$fileName"
                                                        progressDialog.dismiss()
                                                        val builder =
                                                            AlertDialog.Builder(
                                                                context
                                                            )
                                                        builder.setTitle("Download Successfully.")
                                                        builder.setMessage("Path is :" + filePath);
                                                        builder.setPositiveButton(android.R.string.ok) { dialog, which ->
                                                            dialog.dismiss()
                                                        }
                                                        builder.show()

                                                        Log.e("Tessa-", "MY_FILE=>  " + filePath)
                                                    }

                                                    // On failure only the progress dialog is closed. The
                                                    // user sees no message, and the error goes to the
                                                    // log.
                                                    override fun onError(error: com.downloader.Error) {
                                                        Log.e("marlo", error.toString())
                                                        progressDialog.dismiss()
                                                    }
                                                })
                                        } catch (e: Exception) {
                                            // Exceptions thrown while setting up the download are
                                            // printed and swallowed, so the tap has no visible
                                            // effect.
                                            e.printStackTrace()
                                        }
                                    }
                                    if (report.isAnyPermissionPermanentlyDenied()) {
                                    }
                                }

                                // Continuing the token lets the system permission prompt show
                                // again, with no custom explanation first.
                                override fun onPermissionRationaleShouldBeShown(
                                    permissions: MutableList<PermissionRequest>,
                                    token: PermissionToken
                                ) {
                                    token.continuePermissionRequest()
                                }
                            }
                        )
                        .withErrorListener {
                            // Runs when Dexter itself reports an error while processing the
                            // request, which is separate from the user denying permissions.
                            Toast.makeText(
                                context,
                                "Error occurred! ",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        .onSameThread()
                        .check()
                    // The download dialog closes as soon as the request is issued. The progress
                    // and result dialogs come later from the callbacks and don't depend on it.
                    dialog.dismiss()

                }

                // Closing through this icon dismisses the dialog without requesting permissions or
                // downloading.
                val ivClose = dialog.findViewById(R.id.ivCloseDialog) as ImageView
                ivClose.setOnClickListener {
                    dialog.dismiss()
                }

                dialog.show()
                // The window is sized to 90% of the screen after show(): on a 1080x2340 display
                // that is 972x2106. The transparent window background lets the layout's own
                // background show through.
                val width = (context.getResources().getDisplayMetrics().widthPixels * 0.9)
                val height = (context.getResources().getDisplayMetrics().heightPixels * 0.9)
                dialog.getWindow()!!.setLayout(width.toInt(), height.toInt());
                dialog.getWindow()!!
                    .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

        }
    }


    /**
     * The count always equals the size of items, so the row count only changes if the list passed
     * in changes.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The holder keeps no view references, which is why binding looks up tvName and ivFile by id
     * on every call.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
    /**
     * Takes the adapter position of the row as pos.
     */
    interface MyOnClick {
        fun onClick(pos: Int)
    }
}
