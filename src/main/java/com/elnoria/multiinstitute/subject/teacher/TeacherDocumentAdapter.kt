/*
 * Shows the documents of one folder as a RecyclerView list and lets a teacher open, download,
 * delete or re-flag each one. onBindViewHolder fills each row from items and wires two click
 * paths. The option icon opens a dialog whose actions change items, refresh the list with
 * notifyDataSetChanged and send the change through delete, privacyUpdate or mobileOnlyUpdate. The
 * row itself picks a viewer activity or a download dialog from the item's ft code. The three
 * server helpers build the same session-based request map and send it asynchronously, so the list
 * shows the new state before the server answers.
 */
package com.elnoria.multiinstitute.subject.teacher

import android.Manifest
import android.annotation.SuppressLint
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

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.otp.NumberExistModel
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.SessionManager
import com.elnoria.multiinstitute.viewer.PDFWebviewActivity
import com.elnoria.multiinstitute.viewer.PhotoViewerActivity
import com.elnoria.multiinstitute.viewer.VideoPlayerActivity
import com.elnoria.multiinstitute.viewer.YoutubePlayerActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Lists the documents in one folder. Each row offers a viewer chosen by file type plus an options
 * dialog for delete, privacy and mobile-only. Edits change items in place.
 */
class TeacherDocumentAdapter(
    val items: MutableList<TeacherFolderViseDov.Datum>,
    val context: Context,
    val check: String
) : RecyclerView.Adapter<TeacherDocumentAdapter.ViewHolder>() {
    /**
     * Optional MyOnClick callback that stays null until a caller assigns one.
     */
    var myOnClick: MyOnClick? = null

    /**
     * Holds no view references, so onBindViewHolder looks up every child with findViewById on each
     * bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Callback contract that reports an adapter position.
     */
    interface MyOnClick {
        fun onClick(pos: Int)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the layout params are resolved.
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.fragment_teacher_document_child_item,
                parent,
                false
            )
        )
    }

    /**
     * The count comes straight from items, so the delete action's removeAt followed by
     * notifyDataSetChanged is what shrinks the list.
     */
    override fun getItemCount(): Int {
        return items.size
    }


    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvDocNAme).text = items[position].name
        holder.itemView.findViewById<TextView>(R.id.tvDate).text = "Added on " + items[position].date
        // The icon URL is the shared base URL plus "SubjectBanner/" plus the item's icon name, and
        // Glide loads it asynchronously into cbIns.
        Glide.with(context).load(AppUtils.QUE_CONTAIN_URL + "SubjectBanner/" + items[position].icon)
            .into(holder.itemView.findViewById<ImageView>(R.id.cbIns))

        // Only the exact string "1" shows the lock; any other value, null included, hides it. Both
        // branches set visibility because recycled rows would otherwise keep the icon state of the
        // item they showed before.
        if (items[position].privacy == "1") {
            holder.itemView.findViewById<ImageView>(R.id.ivIsPrivate).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.ivIsPrivate).visibility = View.GONE
        }
        // The same "1"-only rule and explicit reset apply to the mobile-only badge.
        if (items[position].mobileonly == "1") {
            holder.itemView.findViewById<ImageView>(R.id.ivIsMobileOnly).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.ivIsMobileOnly).visibility = View.GONE
        }

        // A new option dialog is built on each tap, so its state always starts from the item's
        // current fields.
        holder.itemView.findViewById<ImageView>(R.id.ivOption).setOnClickListener {
            val dialog = Dialog(context)
            // Back and outside taps are ignored, so the dialog closes only through the close icon
            // or one of the three actions.
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.dialog_teacher_doc_option)
            dialog.findViewById<TextView>(R.id.tvName).text = items[position].name

            // The lock icon starts out matching the item's privacy flag when the dialog opens.
            if (items[position].privacy == "1") {
                dialog.findViewById<ImageView>(R.id.ivLock).setImageResource(R.drawable.ic_lock_close)
            } else {
                dialog.findViewById<ImageView>(R.id.ivLock).setImageResource(R.drawable.ic_lock_open)
            }

            // These listeners read items[position] with the position captured when the row was
            // bound. They depend on every change in this dialog ending in notifyDataSetChanged(),
            // which rebinds and refreshes that index.
            dialog.findViewById<LinearLayoutCompat>(R.id.llDelete).setOnClickListener {
                dialog.dismiss()

                // The request reads fileid while the item is still in the list; after removeAt the
                // same index points at the next item.
                delete(context,items[position].fileid.toString())

                // removeAt shifts every later item down by one; for example, deleting index 2 of 5
                // leaves 4 items, and the old index 3 becomes index 2.
                items.removeAt(position)
                notifyDataSetChanged()
            }

            dialog.findViewById<LinearLayoutCompat>(R.id.llPrivacy).setOnClickListener {
                // This toggles the flag: "1" becomes "0" and any other value becomes "1". The
                // local field changes before the request is sent, so the rebind after
                // notifyDataSetChanged already shows the new lock state.
                if (items[position].privacy == "1") {
                    dialog.findViewById<ImageView>(R.id.ivLock).setImageResource(R.drawable.ic_lock_open)
                    items[position].privacy = "0"
                    privacyUpdate(context,items[position].fileid.toString(),"0")
                } else {
                    dialog.findViewById<ImageView>(R.id.ivLock).setImageResource(R.drawable.ic_lock_close)
                    items[position].privacy = "1"
                    privacyUpdate(context,items[position].fileid.toString(),"1")
                }

                dialog.dismiss()
                notifyDataSetChanged()
            }

            dialog.findViewById<LinearLayoutCompat>(R.id.llMobileOnly).setOnClickListener {
                // The mobile-only flag toggles the same way: "1" becomes "0" and anything else
                // becomes "1", locally first and then on the server.
                if (items[position].mobileonly == "1") {
                    items[position].mobileonly = "0"
                    mobileOnlyUpdate(context,items[position].fileid.toString(),"0")
                } else {
                    items[position].mobileonly = "1"
                    mobileOnlyUpdate(context,items[position].fileid.toString(),"1")
                }

                dialog.dismiss()
                notifyDataSetChanged()
            }

            dialog.findViewById<ImageView>(R.id.ivCloseDialog).setOnClickListener {
                dialog.dismiss()
            }

            // setLayout comes after show so the window exists and keeps the size; 90% of a
            // 1080x2340 screen gives a 972x2106 dialog. The transparent background lets the
            // layout's own shape show at the edges.
            dialog.show()
            val width = (context.resources.displayMetrics.widthPixels * 0.90).toInt()
            val height = (context.resources.displayMetrics.heightPixels * 0.90).toInt()
            dialog.window!!.setLayout(width, height)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        // The ft code picks the action: 1 image, 2 PDF, 3 video, 4 download dialog, 5 YouTube, 6
        // note page. Any other code does nothing on tap.
        holder.itemView.setOnClickListener {

            // Viewers 1 to 3 all get the base URL plus "Upload/" plus href, each under its own
            // extra key, along with the title.
            if (items[position].ft == "1") {
                val intent = Intent(context, PhotoViewerActivity::class.java)
                intent.putExtra(
                    "imagePath",
                    AppUtils.QUE_CONTAIN_URL + "Upload/" + items[position].href
                )
                intent.putExtra("title", items[position].name)
                context.startActivity(intent)
            } else if (items[position].ft == "2") {
                val intent = Intent(context, PDFWebviewActivity::class.java)
                intent.putExtra(
                    "pdfPath",
                    AppUtils.QUE_CONTAIN_URL + "Upload/" + items[position].href
                )
                intent.putExtra("title", items[position].name)
                context.startActivity(intent)
            } else if (items[position].ft == "3") {
                val intent = Intent(context, VideoPlayerActivity::class.java)
                intent.putExtra(
                    "videoPath",
                    AppUtils.QUE_CONTAIN_URL + "Upload/" + items[position].href
                )
                intent.putExtra("title", items[position].name)
                context.startActivity(intent)
            } else if (items[position].ft == "4") {
                // Type 4 files are saved to storage rather than opened in a viewer.
                val fileUrl = AppUtils.QUE_CONTAIN_URL + "Upload/" +items[position].href

                val dialog = Dialog(context)
                dialog.setCancelable(false)
                dialog.setContentView(R.layout.dialog_download_file)
                dialog.findViewById<TextView>(R.id.btn_dialog).setOnClickListener {
                    // Dexter asks for both storage permissions. The download dialog is dismissed
                    // right after check() is called, not when the result arrives. onSameThread
                    // delivers the listener callbacks on the thread that called check.
                    Dexter.withContext(context)
                        .withPermissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ).withListener(object : MultiplePermissionsListener {
                            override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                                // The download starts only when every requested permission is
                                // granted; a partial grant does nothing.
                                if (report.areAllPermissionsGranted()) {
                                    // Android 11+ saves into the public Downloads directory
                                    val path = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                            .toString() + "/Classpresso/Document"
                                    } else {
                                        Environment.getExternalStorageDirectory()
                                            .toString() + "/Classpresso/Document"
                                    }
                                    try {
                                        // The file name is the last "/" segment of the URL; for
                                        // example, ".../Upload/a/notes.docx" gives "notes.docx".
                                        val urlParts: Array<String> =
                                            fileUrl.split("/".toRegex()).toTypedArray()
                                        val fileName: String = urlParts[urlParts.size - 1]
                                        // The progress dialog is set up here but is shown only
                                        // when the download reports start or resume.
                                        val progressDialog =
                                            ProgressDialog(context)
                                        progressDialog.setCancelable(false)
                                        progressDialog.setMessage("File downloading ...")
                                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                                        progressDialog.progress = 0
                                        progressDialog.max = 100

                                        // PRDownloader writes to dirPath/fileName; the directory
                                        // string gets a trailing "/" here.
                                        PRDownloader.download(
                                            fileUrl,
                                            "$path/",
                                            fileName
                                        ).build()
                                            .setOnStartOrResumeListener {
                                                progressDialog.show()
                                                progressDialog.isIndeterminate = false
                                            }
                                            .setOnPauseListener { }
                                            .setOnCancelListener { }
                                            .setOnProgressListener { progress ->
                                                val progressPercent: Long =
                                                    progress.currentBytes * 100 / progress.totalBytes
                                                // The percent comes from currentBytes * 100 /
                                                // totalBytes in Long integer math, with the multiply
                                                // first so small ratios don't round to 0; 250,000 of
                                                // 1,000,000 bytes gives 25.
                                                progressDialog.progress = progressPercent.toInt()
                                            }
                                            .start(object : OnDownloadListener {
                                                override fun onDownloadComplete() {
                                                    // Rebuilds the same directory and file name handed
                                                    // to PRDownloader so the alert shows where the file
                                                    // landed.
                                                    val savedPath = "$path/$fileName"
                                                    progressDialog.dismiss()
                                                    val builder = AlertDialog.Builder(context)
                                                    builder.setTitle("Download Successfully.")
                                                    builder.setMessage("Path is :$savedPath")
                                                    builder.setPositiveButton(android.R.string.ok) { dialog, whichButton ->
                                                        dialog.dismiss()
                                                    }
                                                    builder.show()
                                                    Log.e("Alex-", "MY_FILE=>  $savedPath")
                                                }

                                                // A download error only closes the progress dialog
                                                // and logs the error; the user sees no message.
                                                override fun onError(error: com.downloader.Error) {
                                                    Log.e(
                                                        "jordan",
                                                        error.toString()
                                                    )
                                                    progressDialog.dismiss()
                                                }
                                            })
                                    } catch (e: Exception) {
                                        // This catch covers only exceptions thrown while building
                                        // and starting the request; later download errors arrive
                                        // in onError instead.
                                        e.printStackTrace()
                                    }
                                }
                                if (report.isAnyPermissionPermanentlyDenied) {
                                }
                            }

                            override fun onPermissionRationaleShouldBeShown(
                                permissions: MutableList<PermissionRequest>,
                                token: PermissionToken
                            ) {
                                // Asks again without showing any explanation to the user first.
                                token.continuePermissionRequest()
                            }
                        }).withErrorListener {
                            // Dexter's own errors, not denials, end in a short toast.
                            Toast.makeText(
                                context,
                                "Error occurred! ",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        .onSameThread()
                        .check()
                    dialog.dismiss()
                }
                dialog.findViewById<ImageView>(R.id.ivCloseDialog).setOnClickListener {
                    dialog.dismiss()
                }

                dialog.show()
                val width = (context.resources.displayMetrics.widthPixels * 0.90).toInt()
                val height = (context.resources.displayMetrics.heightPixels * 0.90).toInt()
                dialog.window!!.setLayout(width, height)
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


            } else if (items[position].ft == "5") {
                // The YouTube player gets the item's dataid instead of a file URL.
                val intent = Intent(context, YoutubePlayerActivity::class.java)
                intent.putExtra(
                    "VideoCode",
                    items[position].dataid
                )
                intent.putExtra("title", items[position].name)
                context.startActivity(intent)
            } else if (items[position].ft == "6") {
                // The note page URL carries fileid and the shared token as query parameters for
                // NoteActivity to load.
                val intent = Intent(context, NoteActivity::class.java)
                intent.putExtra("title", items[position].name)
                intent.putExtra(
                    "url",
                    AppUtils.QUE_CONTAIN_URL + "Mobile/StudyMaterialNote.aspx?ID=" + items[position].fileid + "&TokenId=" + AppUtils.TOKEN_ID
                )
                context.startActivity(intent)
            }
        }
    }

    /**
     * Sends a server delete for the file using the session's user, institute and user type. The
     * caller has already removed the item locally. A failed network call shows a toast, but the
     * list is not changed again.
     */
    private fun delete(context: Context,fileId: String) {
        val manager = SessionManager(context)
        val apiService =
            ApiClient.client.create(ApiInterface::class.java)
        val map = HashMap<String, String>()
        map.put("TokenId", AppUtils.TOKEN_ID)
        map.put(
            "UserID",
            manager.getFromPref("userid")
        )
        map.put(
            "InstituteID",
            manager.getFromPref("INSTITUTE_ID")
        )
        map.put(
            "UserTypeID",
            manager.getFromPref("usertype")
        )
        map.put("FileID", fileId)


        // Retrofit's enqueue runs the call off the main thread and delivers callbacks on the main
        // thread on Android, so the toast can be shown directly.
        apiService.documentFolderDocumentDelete(map).enqueue(object :
            Callback<NumberExistModel?> {
            override fun onResponse(
                call: Call<NumberExistModel?>,
                response: Response<NumberExistModel?>
            ) {

            }

            override fun onFailure(
                call: Call<NumberExistModel?>,
                t: Throwable
            ) {
                Toast.makeText(
                    context,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    /**
     * Sends the new privacy value ("0" or "1") for one file using the same session fields as
     * delete. The item's flag has already been changed by the caller before this runs.
     */
    private fun privacyUpdate(context: Context,fileId: String,privacy:String) {
        val manager = SessionManager(context)
        val apiService =
            ApiClient.client.create(ApiInterface::class.java)
        val map = HashMap<String, String>()
        map.put("TokenId", AppUtils.TOKEN_ID)
        map.put(
            "UserID",
            manager.getFromPref("userid")
        )
        map.put(
            "InstituteID",
            manager.getFromPref("INSTITUTE_ID")
        )
        map.put(
            "UserTypeID",
            manager.getFromPref("usertype")
        )
        map.put("FileID", fileId)
        map.put("Privacy", privacy)

        apiService.documentFolderDocumentSetPrivate(map).enqueue(object :
            Callback<NumberExistModel?> {
            override fun onResponse(
                call: Call<NumberExistModel?>,
                response: Response<NumberExistModel?>
            ) {

            }

            override fun onFailure(
                call: Call<NumberExistModel?>,
                t: Throwable
            ) {
                Toast.makeText(
                    context,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    /**
     * Sends the mobile-only flag under the request key "Privacy", like privacyUpdate but to the
     * set-mobile-only endpoint. The parameter named privacy carries the mobile-only value here.
     */
    private fun mobileOnlyUpdate(context: Context,fileId: String,privacy:String) {
        val manager = SessionManager(context)
        val apiService =
            ApiClient.client.create(ApiInterface::class.java)
        val map = HashMap<String, String>()
        map.put("TokenId", AppUtils.TOKEN_ID)
        map.put(
            "UserID",
            manager.getFromPref("userid")
        )
        map.put(
            "InstituteID",
            manager.getFromPref("INSTITUTE_ID")
        )
        map.put(
            "UserTypeID",
            manager.getFromPref("usertype")
        )
        map.put("FileID", fileId)
        map.put("Privacy", privacy)

        // The response body is not read, so only transport failures reach the user through the
        // toast below.
        apiService.documentFolderDocumentSetMobileOnly(map).enqueue(object :
            Callback<NumberExistModel?> {
            override fun onResponse(
                call: Call<NumberExistModel?>,
                response: Response<NumberExistModel?>
            ) {

            }

            override fun onFailure(
                call: Call<NumberExistModel?>,
                t: Throwable
            ) {
                Toast.makeText(
                    context,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }
}
