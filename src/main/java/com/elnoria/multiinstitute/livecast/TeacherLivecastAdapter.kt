/*
 * Shows a list of livecast sessions and turns taps on them into server requests. Each row shows
 * the start time, name, subject and a status icon. Tapping a row posts a start request. On a
 * success status, the returned data is opened in a browser as a recording or, once audio and
 * camera permissions are granted, in LivecastStreamingWebActivity. Tapping the info icon fetches
 * the session's description and shows it as HTML in a full-screen dialog. Both requests check the
 * network, show a progress dialog, enqueue a Retrofit call and dismiss the dialog in every
 * callback path.
 */
package com.elnoria.multiinstitute.livecast

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.CustomProgressBar
import com.elnoria.multiinstitute.utils.SessionManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Rows follow the order of items, and mActivity serves as the inflater context, the Glide context,
 * the activity that starts intents and the activity that permission checks run against.
 */
class TeacherLivecastAdapter(val items : List<LivecastPojo>, val mActivity: Activity, internal var courseId: String, internal var subjectId: String , var displayIcon : Boolean = false) : RecyclerView.Adapter<TeacherLivecastAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        val v = LayoutInflater.from(mActivity).inflate(R.layout.teacher_livecast_list_child_item, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.itemView.findViewById<TextView>(R.id.tvDateTime).text = items[position].startTime
        holder.itemView.findViewById<TextView>(R.id.tvName).text = items[position].name
        holder.itemView.findViewById<TextView>(R.id.tvStatus).text = items[position].isStartName
        holder.itemView.findViewById<TextView>(R.id.tvSubject).text = items[position].subject

        // Every optional view is hidden and the status text shown before the status branch,
        // because a recycled holder keeps the visibility set for its previous row; without this
        // reset, a pending row could still show the running or recording layout.
        holder.itemView.findViewById<ImageView>(R.id.ivPlay).visibility = View.GONE
        holder.itemView.findViewById<LinearLayout>(R.id.llRec).visibility = View.GONE
        holder.itemView.findViewById<LinearLayout>(R.id.llRunning).visibility = View.GONE
        holder.itemView.findViewById<TextView>(R.id.tvStatus).visibility = View.VISIBLE
        // Status is matched without regard to case. For example, "Closed" with playback "1" shows
        // the recording icon and llRec and hides the status text, while "Closed" with playback "0"
        // keeps the text. A closed row with any other playback value, or any unknown status, gets
        // the generic icon.
        if (items[position].isStartName.equals("running", ignoreCase = true)) {
            Glide.with(mActivity).load(R.drawable.aa_runnig_livecast_status).into(holder.itemView.findViewById(R.id.ivIcon) as ImageView)
            holder.itemView.findViewById<LinearLayout>(R.id.llRunning).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvStatus).visibility = View.GONE
        } else if (items[position].isStartName.equals("pending", ignoreCase = true)) {
            Glide.with(mActivity).load(R.drawable.aa_livecast_pending_status).into(holder.itemView.findViewById(R.id.ivIcon) as ImageView)
        } else if (items[position].isStartName.equals("closed", ignoreCase = true) && items[position].playback == "0") {
            Glide.with(mActivity).load(R.drawable.aaa_licecast_closed).into(holder.itemView.findViewById(R.id.ivIcon) as ImageView)
        } else if (items[position].isStartName.equals("closed", ignoreCase = true) && items[position].playback == "1") {
            Glide.with(mActivity).load(R.drawable.aa_comple_rec_yes_status).into(holder.itemView.findViewById(R.id.ivIcon) as ImageView)
            holder.itemView.findViewById<LinearLayout>(R.id.llRec).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvStatus).visibility = View.GONE
        } else {
            Glide.with(mActivity).load(R.drawable.ic_livecast).into(holder.itemView.findViewById(R.id.ivIcon) as ImageView)
        }

        // The click lambdas capture the position from this bind and read items[position] when the
        // tap happens.
        holder.itemView.findViewById<ImageView>(R.id.ivInfo).setOnClickListener {
            liveCastDetail(mActivity, items[position])
        }
        holder.itemView.setOnClickListener {
            // This check is case-sensitive: only the exact text "Pending" shows the wait message
            // and sends no request.
            if (items[position].isStartName == "Pending") {
                Snackbar.make(holder.itemView,Html.fromHtml("<font color=\"#ffffff\">Wait for moderator to begin</font>") , Snackbar.LENGTH_SHORT).show()
            }else {

                // A start request is sent for isStart "1" or "0", or for "2" with playback "1".
                // Any other pair, such as isStart "2" with playback "0", makes the tap do nothing.
                if (items[position].isStart == "1") {
                    startLivecast(mActivity, items[position], items[position].id, AppUtils.getIp(mActivity))
                } else if (items[position].isStart == "2" && items[position].playback == "1") {
                    startLivecast(mActivity, items[position], items[position].id, AppUtils.getIp(mActivity))
                } else if (items[position].isStart == "0") {
                    startLivecast(mActivity, items[position], items[position].id, AppUtils.getIp(mActivity))

                }
            }
        }
    }

    /**
     * Posts the token id, the user id and name stored in the session, the livecast id and the
     * device IP. It then opens the returned data according to the row's own status, not according
     * to anything in the reply besides its status field.
     */
    private fun startLivecast(context: Context, pojo : LivecastPojo, liveCastID: String, ip: String) {
        val session = SessionManager(context)
        val service: ApiInterface = ApiClient.client.create(ApiInterface::class.java)
        // The network check runs before the progress dialog is created, so no dialog is left open
        // when the request is never made.
        if (!AppUtils.isNetworkAvailable(context, true)) return
        val progress = CustomProgressBar()
        progress.show(context, "Start Livecast...")
        val map = HashMap<String, String>()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["UserID"] = session.getFromPref("userid")
        map["Name"] = session.getFromPref("username")
        map["LiveCastID"] = liveCastID
        map["IP"] = ip

        val call = service.startLiveCast(map)
        call.enqueue(object : Callback<LiveCastStartPojo> {
            override fun onResponse(call: Call<LiveCastStartPojo>, response: Response<LiveCastStartPojo>) {
                try {
                    // A missing body throws a NullPointerException here. The outer catch swallows
                    // it, and the progress dialog is still dismissed below.
                    val body = response.body()!!
                    // Status is compared as text, so any status type whose string form is "1"
                    // counts as success. Any other status only dismisses the dialog.
                    if (response.body()!!.status.toString() == "1") {
                        // A closed session that has a recording is opened with a generic VIEW
                        // intent, which treats the data string as a URL for whatever app handles
                        // it.
                        if (pojo.isStartName.equals("closed", ignoreCase = true) && pojo.playback == "1") {
                            try {
                                val viewIntent = Intent("android.intent.action.VIEW", Uri.parse(body.data.toString()))
                                mActivity.startActivity(viewIntent)
                                progress.dialog.dismiss()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Toast.makeText(mActivity, "Browser not installed in your mobile.Install Chrome", Toast.LENGTH_LONG).show()
                                progress.dialog.dismiss()
                            }
                            // This return skips the shared dismiss at the end of onResponse, which
                            // is why both the success path and the catch path dismiss the dialog
                            // themselves.
                            return
                        } else {
                            // Dexter checks the permissions asynchronously, so execution falls
                            // through and the progress dialog is dismissed while the permission
                            // prompt may still be on screen. The streaming screen opens only if
                            // all three permissions are granted.
                            Dexter.withActivity(mActivity)
                                .withPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CAMERA)
                                .withListener(object : MultiplePermissionsListener {
                                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                                        if (report.areAllPermissionsGranted()) {
                                            val intent = Intent(mActivity, LivecastStreamingWebActivity::class.java)
                                            intent.putExtra("url", body.data.toString())
                                            mActivity.startActivity(intent)
                                        } else {
                                            Toast.makeText(mActivity, "Please Allow Permission", Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                    override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken) {
                                        // Continuing without a custom rationale lets the system
                                        // prompt appear again directly.
                                        token.continuePermissionRequest()
                                    }
                                }).check()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                progress.dialog.dismiss()
            }

            // Called for network or conversion failures, not for HTTP error codes. Those reach
            // onResponse with a null body.
            override fun onFailure(call: Call<LiveCastStartPojo>, t: Throwable) {
                Log.e("TAG", "" + t.toString())
                Toast.makeText(context, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
                progress.dialog.dismiss()
            }

        })
    }

    /**
     * Sends only the token id and the livecast id. A status of "1" with a non-empty description
     * opens the dialog. A status of "1" with no description shows a toast. Any other status just
     * closes the progress dialog.
     */
    private fun liveCastDetail(context: Context, pojo: LivecastPojo) {
        val session = SessionManager(context)
        val service: ApiInterface = ApiClient.client.create(ApiInterface::class.java)
        if (!AppUtils.isNetworkAvailable(context, true)) return
        val progress = CustomProgressBar()
        progress.show(context, "Livecast Description...")
        val map = HashMap<String, String>()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["LiveCastID"] = pojo.id
        val call = service.liveCastDetail(map)
        call.enqueue(object : Callback<LiveCastDetail> {
            override fun onResponse(call: Call<LiveCastDetail>, response: Response<LiveCastDetail>) {
                try {
                    val body = response.body()!!
                    if (response.body()!!.status.toString() == "1") {
                        // The description is read through safe calls, so a null data object counts
                        // as empty and leads to the "No Detail Found." toast.
                        if (!body.data?.description.isNullOrEmpty()) {

                            val dialog = Dialog(context, R.style.FullScreenDialogProfile)
                            dialog.setCancelable(true)
                            dialog.setContentView(R.layout.dialog_descriptive_anskey)
                            dialog.findViewById<TextView>(R.id.tvTitle).text = body.data?.name.toString()
                            val ivClose = dialog.findViewById<ImageView>(R.id.ivCloseDialog)
                            ivClose.setOnClickListener { dialog.dismiss() }
                            val webview = dialog.findViewById<WebView>(R.id.wvAns)
                            // The base URL lets relative links and image paths inside the
                            // description HTML resolve against AppUtils.QUE_CONTAIN_URL.
                            webview.loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, body.data?.description.toString(), "text/html", "UTF-8", null)
                            dialog.show()
                        } else {
                            Toast.makeText(context, "No Detail Found.", Toast.LENGTH_SHORT).show()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // This dismiss runs after the success path, the status mismatch and a caught
                // exception alike, so the progress dialog never outlives the response.
                progress.dialog.dismiss()
            }

            override fun onFailure(call: Call<LiveCastDetail>, t: Throwable) {
                Log.e("TAG", "" + t.toString())
                Toast.makeText(context, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
                progress.dialog.dismiss()
            }

        })
    }

    /**
     * The holder keeps no view references, so onBindViewHolder looks up each view with
     * findViewById on every bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
