/*
 * Shows a subject's document folders, and each row offers three actions: open the folder's
 * document list, delete the folder after a confirmation, or share it with batches. Sharing takes
 * two requests. documentBatchListForShare fetches the folder's batches and shows them in a dialog
 * backed by BatchListForShareFolderAdapter, whose checkboxes write isSelected into that same list.
 * Tapping share then collects the selected ids and passes them to documentFolderShare. User and
 * institute ids come from SessionManager, and course and subject ids are read from
 * TeacherSubjectDetailActivity.course and .subject, so those must be set before any request runs.
 */
package com.elnoria.multiinstitute.subject.teacher

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.otp.NumberExistModel
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.SessionManager

import retrofit2.Call
import retrofit2.Response

class FolderAdapter(val items: MutableList<DocumentFolderListGet.Datum>, val context: Context) : RecyclerView.Adapter<FolderAdapter.ViewHolder>() {
    var myOnClick: MyOnClick? = null
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.folder_child_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvFoldername).text = items[position].name
        // Opens the folder's documents, passing its id and name as the "folderid" and "foldername"
        // extras.
        holder.itemView.setOnClickListener {
            val intent = Intent(context, TeacherDocumentListActivity::class.java)
            intent.putExtra("folderid", items[position].id)
            intent.putExtra("foldername", items[position].name)
            context.startActivity(intent)
        }
        holder.itemView.findViewById<ImageView>(R.id.ivDelete).setOnClickListener {
            val builder = AlertDialog.Builder(context)
            builder.setMessage("Are you sure want to Delete Folder?")
            // On Yes the delete request is queued, then the row is dropped from items and the
            // whole list rebinds at once; the local removal does not depend on the reply, since
            // delete's onResponse ignores the body.
            builder.setPositiveButton("Yes") { _, _ ->
                delete(context, items[position].id.toString())
                items.removeAt(position)
                notifyDataSetChanged()
            }
            builder.setNegativeButton("No") { _, _ ->
            }
            val deleteDialog = builder.create()
            deleteDialog.setCanceledOnTouchOutside(false)
            // Not cancelable, so the dialog closes only through Yes or No.
            deleteDialog.setCancelable(false)
            deleteDialog.show()
        }
        holder.itemView.findViewById<ImageView>(R.id.ivShare).setOnClickListener {
            // Calling toString() on a null id or name gives the text "null" rather than throwing.
            documentBatchListForShare(context,items[position].id.toString(),items[position].name.toString())
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Fetches the batches for folderId and, when the body is non-null, opens a dialog listing
     * them; a null data list still opens the dialog, just empty. Both lists are created fresh on
     * each call, so selections from an earlier dialog do not carry over.
     */
    private fun documentBatchListForShare(context: Context, folderId: String,folderName:String){
        val sessionManager = SessionManager(context)
        val apiService = ApiClient.client.create(ApiInterface::class.java)
        var listOfBatches: MutableList<DocumentBatchListForShare.Datum> =
            mutableListOf()
        var listOfGroupId: MutableList<String?> = mutableListOf()
        val param = HashMap<String, String>()
        param["TokenId"] = AppUtils.TOKEN_ID
        param["UserID"] = sessionManager.getFromPref("userid")
        param["InstituteID"] = sessionManager.getFromPref("INSTITUTE_ID")
        param["UserTypeID"] = sessionManager.getFromPref("usertype")
        param["CourseID"] = TeacherSubjectDetailActivity.course
        param["SubjectID"] = TeacherSubjectDetailActivity.subject
        param["FolderID"] = folderId
        apiService.documentBatchListForShare(param).enqueue(object : retrofit2.Callback<DocumentBatchListForShare?> {
            override fun onResponse(
                call: Call<DocumentBatchListForShare?>,
                response: Response<DocumentBatchListForShare?>
            ) {
                try {
                    val responseModel = response.body()
                    // A null body, as Retrofit gives for a non-2xx reply, shows nothing; such
                    // replies arrive here rather than in onFailure.
                    if (responseModel != null) {
                        if (responseModel.data != null) {
                            listOfBatches.addAll(responseModel.data!!)
                        }
                        val dialog = Dialog(context)
                        dialog.setCancelable(false)
                        dialog.setContentView(R.layout.dialog_share_folder_batch_list)
                        dialog.findViewById<TextView>(R.id.tvName).text = folderName
                        dialog.findViewById<RecyclerView>(R.id.rvBatchList).adapter =
                            BatchListForShareFolderAdapter(listOfBatches, context)
                        val tvShare = dialog.findViewById<TextView>(R.id.tvShare)
                        tvShare.setOnClickListener {
                            // Collects the ids of every batch whose isSelected is "1", as set by
                            // the adapter's checkboxes; with none checked the share request is
                            // still sent, carrying no ids.
                            for (i in 0..listOfBatches.size-1) {
                                if (listOfBatches[i].isSelected == "1") {
                                    listOfGroupId.add(listOfBatches[i].id.toString())
                                }
                            }
                            // For example, selected ids 4 and 9 give "4,9".
                            val groupIds: String = TextUtils.join(",", listOfGroupId)
                            Log.d("GROUP ID-->", groupIds)
                            documentFolderShare(context, folderId,groupIds)
                            dialog.dismiss()
                        }
                        dialog.findViewById<ImageView>(R.id.ivCloseDialog)
                            .setOnClickListener {
                                dialog.dismiss()
                            }
                        // The window size is set after show(), at 90% of the screen in each
                        // direction; on a 1080x2400 screen that is 972x2160 pixels.
                        dialog.show()
                        val dialogHeight = (context.resources.displayMetrics.heightPixels * 0.90).toInt()
                        val dialogWidth = (context.resources.displayMetrics.widthPixels * 0.90).toInt()
                        dialog.getWindow()!!
                            .setLayout(dialogWidth, dialogHeight)
                        // Clears the default window background so only the layout's own views
                        // draw.
                        dialog.getWindow()!!
                            .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    }
                } catch (e: Exception) {
                }
            }

            // Only failed calls (no reply received) reach here, and they show a generic toast.
            override fun onFailure(call: Call<DocumentBatchListForShare?>, t: Throwable) {
                Toast.makeText(context, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Sends the folder with the comma-joined batch ids; a toast confirms only when the body's
     * status is "1", and any other status or a null body shows nothing.
     */
    fun documentFolderShare(context: Context, folderId: String,groupIds:String){
        val sessionManager = SessionManager(context)
        val apiService = ApiClient.client.create<ApiInterface>(ApiInterface::class.java)
        val param = HashMap<String, String>()
        param["TokenId"] = AppUtils.TOKEN_ID
        param["UserID"] = sessionManager.getFromPref("userid")
        param["InstituteID"] = sessionManager.getFromPref("INSTITUTE_ID")
        param["FolderID"] = folderId
        param["GroupIds"] = groupIds
        apiService.documentFolderShare(param).enqueue(object : retrofit2.Callback<NumberExistModel?> {
            override fun onResponse(
                call: Call<NumberExistModel?>,
                response: Response<NumberExistModel?>
            ) {
                try {
                    val responseModel: NumberExistModel? = response.body()
                    if (responseModel != null && responseModel.status == "1") {
                        Toast.makeText(context, "Share Folder Successfully", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                }
            }

            override fun onFailure(call: Call<NumberExistModel?>, t: Throwable) {
                Toast.makeText(context, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
            }
        })
    }

    interface MyOnClick {
        fun onClick(pos: Int, isCompetitive: String?)
    }
    /**
     * The `!!` throws before the request is built if the folder id is null.
     */
    private fun delete(context: Context, folderId: String?) {
        val prefs = SessionManager(context)
        val apiService = ApiClient.client.create(ApiInterface::class.java)
        val param = HashMap<String, String>()
        param.put("TokenId", AppUtils.TOKEN_ID)
        param.put("UserID", prefs.getFromPref("userid"))
        param.put("InstituteID", prefs.getFromPref("INSTITUTE_ID"))
        param.put("FolderID", folderId!!)
        // Unlike documentFolderShare, the delete request also sends CourseID and SubjectID.
        param.put("CourseID", TeacherSubjectDetailActivity.course)
        param.put("SubjectID", TeacherSubjectDetailActivity.subject)
        // The reply is ignored; only a failed call shows a toast, and by then the row has already
        // left the list.
        apiService.documentFolderDelete(param).enqueue(object : retrofit2.Callback<NumberExistModel?> {
            override fun onResponse(
                call: Call<NumberExistModel?>,
                response: Response<NumberExistModel?>
            ) {

            }

            override fun onFailure(call: Call<NumberExistModel?>, t: Throwable) {
                Toast.makeText(context,"Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
