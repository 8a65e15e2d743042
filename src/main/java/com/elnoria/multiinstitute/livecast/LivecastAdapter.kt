/*
 * Adapts a list of livecast sessions into RecyclerView rows, choosing each row's icon and status
 * layout from its status text and playback flag. Tapping a row calls startLivecast, which posts to
 * the start endpoint and then either opens a recorded session's URL in a browser or asks for
 * camera and audio permissions before opening LivecastStreamingWebActivity. The info icon calls
 * liveCastDetail, which fetches the description and shows it as HTML in a full-screen dialog. Both
 * network paths show a CustomProgressBar first and dismiss it inside their Retrofit callbacks.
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

import kotlinx.android.synthetic.main.dialog_descriptive_anskey.*
import kotlinx.android.synthetic.main.livecast_list_child_item.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Rows are read from items by adapter position, so the list must not change size without the
 * adapter being notified.
 */
class LivecastAdapter(
    val items: List<LivecastPojo>,
    val mActivity: Activity,
    internal var courseId:String,
    internal var subjectId:String,
    var displayIcon:Boolean=false
) : RecyclerView.Adapter<LivecastAdapter.ViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mActivity).inflate(R.layout.livecast_list_child_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.tvDateTime.text=items[position].startTime
        holder.itemView.tvName.text=items[position].name
        holder.itemView.tvStatus.text=items[position].isStartName
        holder.itemView.tvSubject.text=items[position].subject
        // Holders are recycled, so every optional view is reset here before the status branches
        // below; without this, a reused row could keep the running or recording layout of an
        // earlier item.
        holder.itemView.ivPlay.visibility=View.GONE
        holder.itemView.llRec.visibility=View.GONE
        holder.itemView.llRunning.visibility=View.GONE
        holder.itemView.tvStatus.visibility=View.VISIBLE
        //check status
        if("running".equals(items[position].isStartName,true)){
            // The status match ignores case, so "Running" and "RUNNING" both land here, where the
            // text status is swapped for the running layout.
            Glide.with(mActivity).load(R.drawable.aa_runnig_livecast_status).into((holder.itemView.ivIcon))
            holder.itemView.llRunning.visibility=View.VISIBLE
            holder.itemView.tvStatus.visibility=View.GONE
        }else if("pending".equals(items[position].isStartName,true)) {
            Glide.with(mActivity).load(R.drawable.aa_livecast_pending_status).into((holder.itemView.ivIcon))
        } else if("closed".equals(items[position].isStartName,true) && items[position].playback=="0") {
            // A closed session splits on playback: "0" gets the closed icon, "1" the recording
            // layout below, and any other playback value falls through to the generic icon.
            Glide.with(mActivity).load(R.drawable.aaa_licecast_closed).into((holder.itemView.ivIcon))
        } else if("closed".equals(items[position].isStartName,true) && items[position].playback=="1"){
            Glide.with(mActivity).load(R.drawable.aa_comple_rec_yes_status).into((holder.itemView.ivIcon))
            holder.itemView.llRec.visibility=View.VISIBLE
            holder.itemView.tvStatus.visibility=View.GONE
        } else {
            Glide.with(mActivity).load(R.drawable.ic_livecast).into((holder.itemView.ivIcon))
        }

        // The listener captures the bind-time position and reads items[position] when it is
        // clicked.
        holder.itemView.ivInfo.setOnClickListener { liveCastDetail(mActivity,items[position]) }

        // Unlike the icon choice, this check is case-sensitive on "Pending". Otherwise isStart "1"
        // or "0" always starts the session, while "2" starts it only when playback is "1"; for
        // example isStart "2" with playback "0" does nothing on tap.
        holder.itemView.setOnClickListener {
            if(items[position].isStartName=="Pending"){
                Snackbar.make(holder.itemView, Html.fromHtml("<font color=\"#ffffff\">Wait for moderator to begin</font>"), Snackbar.LENGTH_LONG).show()
            } else if(items[position].isStart=="1"){
                startLivecast(mActivity,items[position],items[position].id, AppUtils.getIp(mActivity))
            }
            else if(items[position].isStart=="2" && items[position].playback=="1"){
                startLivecast(mActivity,items[position],items[position].id, AppUtils.getIp(mActivity))
            } else if(items[position].isStart=="0"){
                startLivecast(mActivity,items[position],items[position].id, AppUtils.getIp(mActivity))
            }

        }
    }

    /**
     * Returns before any loader appears when there is no network. Otherwise it posts the user and
     * session details and routes on the response, using the pojo only to choose between playback
     * and live streaming.
     */
    private fun startLivecast(context: Context,pojo: LivecastPojo,liveCastID:String,ip:String) {
        val sessionManager= SessionManager(context)
        val apiService = ApiClient.getClient().create(ApiInterface::class.java)
        if(!AppUtils.isNetworkAvailable(context,true)){
            return
        }

        //show Loader
        val progressBar=CustomProgressBar()
        progressBar.show(context,"Start Livecast...")

        val map=HashMap<String,String>()
        // User id and name come from saved preferences, so the request reflects whoever is stored
        // in the session.
        map["TokenId"]=AppUtils.TOKEN_ID
        map["UserID"]=sessionManager.getFromPref("userid")
        map["Name"]=sessionManager.getFromPref("username")
        map["LiveCastID"]=liveCastID
        map["IP"]=ip

        // enqueue runs asynchronously; on Android, Retrofit delivers these callbacks on the main
        // thread, which the toasts and startActivity calls rely on.
        val call = apiService.startLiveCast(map)
        call.enqueue(object : Callback<LiveCastStartPojo> {
            override fun onResponse(call: Call<LiveCastStartPojo>, response: Response<LiveCastStartPojo>) {
                try{
                    // A null body makes the !! throw, which the outer catch absorbs, so the loader
                    // is still dismissed at the end.
                    val body = response.body()!!
                    val status = response.body()!!.status

                    // Comparing through toString accepts a status sent as either a number or a
                    // string 1; any other status only dismisses the loader.
                    if (status.toString() == "1") {
                        // A closed session with playback "1" is a recording, so its returned URL
                        // goes to an ACTION_VIEW intent instead of the in-app streaming screen.
                        if("closed".equals(pojo.isStartName,true) && pojo.playback=="1"){
                            try {
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.data = Uri.parse(body.data.toString())
                                mActivity.startActivity(intent)
                                progressBar.dialog.dismiss()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Toast.makeText(mActivity, "Browser not installed in your mobile.Install Chrome", Toast.LENGTH_LONG).show()
                                progressBar.dialog.dismiss()
                            }
                            // Returning here skips the dismiss at the end of onResponse, which is
                            // why both branches above dismiss the loader themselves.
                            return
                        }else{
                            // Live sessions need microphone, audio settings and camera access
                            // before the streaming screen opens.
                            Dexter.withActivity(mActivity)
                                .withPermissions(
                                    Manifest.permission.RECORD_AUDIO,Manifest.permission.MODIFY_AUDIO_SETTINGS,
                                    Manifest.permission.CAMERA
                                )
                                .withListener(object : MultiplePermissionsListener{
                                    // This runs after the permission prompt finishes, by which
                                    // time onResponse has already dismissed the loader.
                                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                                        // The streaming screen opens only when every requested
                                        // permission is granted; a partial grant only shows the
                                        // toast.
                                        if (report.areAllPermissionsGranted()) {
                                            val intent = Intent(mActivity, LivecastStreamingWebActivity::class.java)
                                            intent.putExtra("url", body.data.toString())
                                            mActivity.startActivity(intent)
                                        }else{
                                            Toast.makeText(mActivity,"Please Allow Permission",Toast.LENGTH_SHORT).show()

                                        }
                                    }

                                    override fun onPermissionRationaleShouldBeShown(
                                        permissions: List<PermissionRequest>,
                                        token: PermissionToken
                                    ) {
                                        // Continuing the request without a custom rationale lets
                                        // the system prompt appear again.
                                        token.continuePermissionRequest()

                                    }

                                })
                                .check()
                        }

                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }

                progressBar.dialog.dismiss()
            }

            // Covers transport and conversion failures; HTTP error responses still arrive in
            // onResponse.
            override fun onFailure(call: Call<LiveCastStartPojo>, t: Throwable) {
                Log.e("TAG", t.toString())
                Toast.makeText(context, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
                progressBar.dialog.dismiss()
            }
        })
    }


    /**
     * Holds no view references; rows reach their child views through the synthetic properties on
     * itemView.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Sends only the token and the session id, then shows the description in a dialog when one
     * exists.
     */
    private fun liveCastDetail(context: Context,pojo: LivecastPojo) {
        val sessionManager=SessionManager(context)
        val apiService = ApiClient.getClient().create(ApiInterface::class.java)
        if(!AppUtils.isNetworkAvailable(context,true)){
            return
        }

        //show Loader
        val progressBar=CustomProgressBar()
        progressBar.show(context,"Livecast Description...")

        val map= java.util.HashMap<String, String>()
        map["TokenId"]=AppUtils.TOKEN_ID
        map["LiveCastID"]=pojo.id

        val call = apiService.liveCastDetail(map)
        call.enqueue(object : Callback<LiveCastDetail> {
            override fun onResponse(call: Call<LiveCastDetail>, response: Response<LiveCastDetail>) {
                try{
                    val body = response.body()!!
                    val status = response.body()!!.status

                    if (status.toString() == "1") {
                        val desc=body.data?.description

                        // A null or empty description shows a toast instead of the dialog.
                        if(!desc.isNullOrEmpty()){
                            val dialog= Dialog(context,R.style.FullScreenDialogProfile)
                            dialog.setCancelable(true)
                            dialog.setContentView(R.layout.dialog_descriptive_anskey)
                            dialog.tvTitle.text=body.data?.name.toString()
                            //image dialog cancel
                            dialog.ivCloseDialog.setOnClickListener { dialog.dismiss() }
                            // Using QUE_CONTAIN_URL as the base lets relative links and images in
                            // the description HTML resolve against it.
                            dialog.wvAns.loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL,desc.toString(),"text/html","UTF-8",null)
                            dialog.show()
                        }else{
                            Toast.makeText(context,"No Detail Found.",Toast.LENGTH_SHORT).show()
                        }

                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
                // Runs after both the dialog and the toast branches, and after a caught exception,
                // so the loader never outlives the response.
                progressBar.dialog.dismiss()
            }

            override fun onFailure(call: Call<LiveCastDetail>, t: Throwable) {
                Log.e("TAG", t.toString())
                Toast.makeText(context, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
                progressBar.dialog.dismiss()
            }
        })

    }
}
