/*
 * Binds a list of notification records into a RecyclerView and, when a row is tapped, routes the
 * user to a screen chosen by the record's moduleid. A moduleid of "3" opens AnnouncementActivity
 * directly. Test, task and live-cast ids first go through getNotificationDetail, whose Retrofit
 * callback reads status, at, statusid and isDeclared from the server reply to choose between a
 * result screen, a confirmation dialog, a list screen or startLiveCast. startLiveCast sends a
 * second request and, once Dexter reports that audio and camera permissions are granted, opens a
 * web streaming screen with the returned URL. Every request is asynchronous, so all navigation
 * happens later inside a callback, not during the click itself.
 */
package com.elnoria.multiinstitute.notification

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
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
import com.elnoria.multiinstitute.announcement.AnnouncementActivity
import com.elnoria.multiinstitute.livecast.LiveCastStartPojo
import com.elnoria.multiinstitute.livecast.LivecastStreamingWebActivity
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.task.TaskActivity
import com.elnoria.multiinstitute.task.TaskDetailActivity
import com.elnoria.multiinstitute.test.InsertWatchedContentModel
import com.elnoria.multiinstitute.test.InstructionActivity
import com.elnoria.multiinstitute.test.ResultReviewActivity
import com.elnoria.multiinstitute.test.WorkActivity
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.CustomProgressBar
import com.elnoria.multiinstitute.utils.SessionManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.HashMap

/**
 * The adapter only reads items and never changes it, so the rows shown are whatever list the
 * caller passed in. mActivity is declared as a var but is never reassigned here. It is used for
 * finishing, for the Dexter permission request and for the result, detail and streaming launches.
 * context serves the layout inflater, Glide, toasts and the remaining launches.
 */
class NotificationAdaper(var mActivity: Activity, val items: List<NotificationModel.Notification>, val context: Context) : RecyclerView.Adapter<NotificationAdaper.ViewHolder>() {

    /**
     * The holder keeps no child references, so onBindViewHolder calls findViewById for every child
     * on every bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * attachToRoot is false because RecyclerView adds the returned view to the parent itself;
     * attaching it here as well would give the row two parents and throw.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context)
            .inflate(R.layout.notification_child_item, parent, false)
        return ViewHolder(v)
    }

    /**
     * An empty list shows no rows, so no tap can ever reach getNotificationDetail.
     */
    override fun getItemCount(): Int {

        return items.size
    }

    /**
     * Fills the subject, text and time views, sets the icon and installs the click handler for the
     * row at position. Each text view is null-checked, so a layout without one of these ids leaves
     * that field blank instead of crashing.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val tvSubject = holder.itemView.findViewById<TextView>(R.id.tvSubject)
        if (tvSubject != null) {
            tvSubject.text = items[position].title
        }

        val tvText = holder.itemView.findViewById<TextView>(R.id.tvText)
        if (tvText != null) {
            tvText.text = items[position].text
        }

        val tvTime = holder.itemView.findViewById<TextView>(R.id.tvTime)
        if (tvTime != null) {
            tvTime.text = items[position].time
        }

        // Icons are chosen by exact string equality on moduleid. For example, "6" matches this
        // first branch and loads ic_test, "8" loads ic_livecast, "11" loads ic_institute, and any
        // id not listed, including a null one, falls through to ic_dot_blue. A value such as "06"
        // therefore gets the default icon. Every branch loads an image, so a recycled row never
        // keeps the icon from its previous item.
        if (items[position].moduleid == "4" || items[position].moduleid == "6" || items[position].moduleid == "10"){
            Glide.with(context)
                .load(R.drawable.ic_test)
                .into(holder.itemView.findViewById<ImageView>(R.id.ivIcon))
        }
        else if (items[position].moduleid == "7" || items[position].moduleid == "8"){
            Glide.with(context)
                .load(R.drawable.ic_livecast)
                .into(holder.itemView.findViewById<ImageView>(R.id.ivIcon))
        }
        else if (items[position].moduleid == "3"){
            Glide.with(context)
                .load(R.drawable.ic_annou)
                .into(holder.itemView.findViewById<ImageView>(R.id.ivIcon))
        }else if (items[position].moduleid == "11"){
            Glide.with(context)
                .load(R.drawable.ic_institute)
                .into(holder.itemView.findViewById<ImageView>(R.id.ivIcon))
        }
        else if (items[position].moduleid == "13" || items[position].moduleid == "14"){
            Glide.with(context)
                .load(R.drawable.ic_task)
                .into(holder.itemView.findViewById<ImageView>(R.id.ivIcon))
        }
        else{
            Glide.with(context)
                .load(R.drawable.ic_dot_blue)
                .into(holder.itemView.findViewById<ImageView>(R.id.ivIcon))
        }
        // The lambda captures position from this bind and reads items[position] again when it is
        // clicked.
        holder.itemView.setOnClickListener {
            // Announcement rows open AnnouncementActivity at once, with no extras and no network
            // call.
            if (items[position].moduleid == "3"){
                val intent= Intent(context, AnnouncementActivity::class.java)
                context.startActivity(intent)
            }else {
                // For "11" the only effect of the tap is to finish the host activity, because "11"
                // is not in the request list below.
                if (items[position].moduleid == "11") {
                    mActivity.finish()
                }
                // Only these seven ids send a detail request. Any other id, such as "11" or an
                // unknown value, does nothing more on tap.
                if (items[position].moduleid == "4" || items[position].moduleid == "6"
                    || items[position].moduleid == "10" || items[position].moduleid == "13"
                    || items[position].moduleid == "14" || items[position].moduleid == "7"
                    || items[position].moduleid == "8"
                ) {
                    getNotificationDetail(context, items[position])
                }
            }
        }
    }

    /**
     * Returns before building any request when AppUtils.isNetworkAvailable returns false.
     * Otherwise it sends TokenId, NotificationID and ModuleID as strings; id and moduleid are
     * converted with toString. The reply is handled in onResponse below, which uses notiPojo's
     * moduleid again to decide which branch to follow.
     */
    fun getNotificationDetail(context:Context, notiPojo: NotificationModel.Notification) {
        if (!AppUtils.isNetworkAvailable(context, true))
            return
        val map = HashMap<String, String>()
        map.put("TokenId", AppUtils.TOKEN_ID)
        map.put("NotificationID", notiPojo.id.toString())
        map.put("ModuleID", notiPojo.moduleid.toString())

        // enqueue does not block the caller. On Android, Retrofit delivers onResponse and
        // onFailure on the main thread, which is why the dialog and startActivity calls inside
        // them can touch the UI.
        ApiClient.getClient().create(ApiInterface::class.java).getNotificationDetail(map)
            .enqueue(object : Callback<NotificationDetail> {
                // A reply leads somewhere only when its body is non-null and its status is "1". A
                // null body, as Retrofit returns for an HTTP error code, or any other status does
                // nothing visible. Any exception raised while building intents or the dialog is
                // caught and only printed.
                override fun onResponse(call: Call<NotificationDetail>, response: Response<NotificationDetail>) {
                    try {
                        val body = response.body()
                        if (body != null) {
                            if (body.status == "1") {
                                // Live-cast ids skip all dialog logic. data.tid is passed to
                                // startLiveCast as the live-cast id. If data is null, the safe
                                // call turns tid into the text "null", because toString on a null
                                // value yields "null".
                                if (notiPojo.moduleid == "7" || notiPojo.moduleid == "8"){
                                    val liveCastID=body.data?.tid.toString()
                                    // The IP address is read from AppUtils.getIp at the moment the
                                    // response arrives, not when the row was tapped.
                                    val ip=AppUtils.getIp(mActivity)
                                    startLiveCast(context, liveCastID, ip)
                                }else {
                                    // When data.at equals "1", statusid and isDeclared decide
                                    // between an immediate result screen and a confirmation
                                    // dialog. Any other value, including a null data, goes to the
                                    // else branch that opens a list screen.
                                    if (body.data?.at == "1") {
                                        // startDialog is lateinit because the button lambdas refer
                                        // to it before builder.create() assigns it. The lambdas
                                        // only run after show(), by which time it is set. The
                                        // early returns below leave it unassigned, which never
                                        // matters because no lambda runs on those paths.
                                        lateinit var startDialog: AlertDialog
                                        val builder = AlertDialog.Builder(context)
                                        // The test wording is the default. The task branch below
                                        // replaces it, because a later setMessage call overwrites
                                        // the earlier text.
                                        builder.setMessage("Are you sure want to Start Test?")

                                        // A test id with statusid "5" or "6" and isDeclared equal
                                        // to "True" skips the dialog: ResultReviewActivity opens
                                        // and return ends the callback. For example, moduleid
                                        // "10", statusid "6" and isDeclared "True" ends here. With
                                        // isDeclared "False" the code goes on to build the dialog,
                                        // but the show logic at the end never displays it for that
                                        // combination. The comparison is case-sensitive, so "true"
                                        // does not match.
                                        if (notiPojo.moduleid.toString() == "4" || notiPojo.moduleid.toString() == "6" || notiPojo.moduleid.toString() == "10") {
                                            if (body.data?.statusid.toString() == "5" || body.data?.statusid.toString() == "6") {
                                                // isDeclared is converted with toString, so a null
                                                // value becomes "null" and fails this check.
                                                if (body.data?.isDeclared.toString() == "True") {
                                                    val intent =
                                                        Intent(mActivity, ResultReviewActivity::class.java)
                                                    intent.putExtra("testName", body.data?.tname)
                                                    intent.putExtra("testId", body.data?.tid.toString())
                                                    intent.putExtra(
                                                        "testStudentID",
                                                        body.data?.tsid.toString()
                                                    )
                                                    intent.putExtra(
                                                        "testStatusID",
                                                        body.data?.statusid.toString()
                                                    )
                                                    intent.putExtra("per", "")
                                                    intent.putExtra("courseId", body.data?.cid.toString())
                                                    intent.putExtra("subjectId", body.data?.sid.toString())
                                                    intent.putExtra("bandId", "0")
                                                    intent.putExtra("isFrom", "Work")
                                                    intent.putExtra("courseName", "")
                                                    intent.putExtra("testtype", body.data?.ttid.toString())
                                                    // The result screen is started from mActivity.
                                                    // return leaves onResponse, so no dialog is built
                                                    // for this case.
                                                    mActivity.startActivity(intent)
                                                    return
                                                }
                                            }
                                        }
                                        // Task ids take the same shortcut, but to
                                        // TaskDetailActivity and without a testtype extra. The
                                        // task message is set first, although the return means it
                                        // is never shown on this path.
                                        if (notiPojo.moduleid.toString() == "13" || notiPojo.moduleid.toString() == "14") {
                                            builder.setMessage("Are you sure want to Start Task?")
                                            if (body.data?.statusid.toString() == "5" || body.data?.statusid.toString() == "6") {
                                                if (body.data?.isDeclared.toString() == "True") {
                                                    val intent =
                                                        Intent(mActivity, TaskDetailActivity::class.java)
                                                    intent.putExtra(
                                                        "testName",
                                                        body.data?.tname.toString()
                                                    )
                                                    intent.putExtra(
                                                        "testId",
                                                        body.data?.tid.toString()
                                                    )
                                                    intent.putExtra(
                                                        "testStudentID",
                                                        body.data?.tsid.toString()
                                                    )
                                                    intent.putExtra(
                                                        "testStatusID",
                                                        body.data?.statusid.toString()
                                                    )
                                                    intent.putExtra("courseId", body.data?.cid.toString())
                                                    intent.putExtra("subjectId", body.data?.sid.toString())
                                                    intent.putExtra("bandId", "0")
                                                    intent.putExtra("isFrom", "Work")
                                                    intent.putExtra("courseName", "")
                                                    mActivity.startActivity(intent)
                                                    return
                                                }
                                            }
                                        }
                                        // A non-cancelable dialog ignores back presses and outside
                                        // touches, so the user can only leave it through Yes or
                                        // No.
                                        builder.setCancelable(false)
                                        // Yes checks statusid again on the same body captured from
                                        // the response. For "1" or "2", task ids open
                                        // InstructionActivity with isFrom "task" and test ids open
                                        // it with isFrom "Work" plus testtype. testId is put here
                                        // without toString, so the extra keeps tid's own type,
                                        // unlike the other launches that pass a string.
                                        builder.setPositiveButton("Yes") { dialog, which ->
                                            if (notiPojo.moduleid.toString() == "13" || notiPojo.moduleid.toString() == "14") {
                                                if (body.data?.statusid.toString() == "1" || body.data?.statusid.toString() == "2") {
                                                    val intent = Intent(context, InstructionActivity::class.java)
                                                    intent.putExtra("testName", body.data?.tname)
                                                    intent.putExtra("testId", body.data?.tid)
                                                    intent.putExtra(
                                                        "testStudentID",
                                                        body.data?.tsid.toString()
                                                    )
                                                    intent.putExtra(
                                                        "testStatusID",
                                                        body.data?.statusid.toString()
                                                    )
                                                    intent.putExtra("courseId", body.data?.cid.toString())
                                                    intent.putExtra("subjectId", body.data?.sid.toString())
                                                    intent.putExtra("bandId", "0")
                                                    intent.putExtra("isFrom", "task")
                                                    intent.putExtra("courseName", "")
                                                    intent.putExtra("testtype", body.data?.ttid.toString())
                                                    context.startActivity(intent)
                                                }
                                                // Tasks with statusid "5" or "6" and isDeclared
                                                // "True" have already been sent to
                                                // TaskDetailActivity by the early return, before
                                                // this dialog was built.
                                                if (body.data?.statusid.toString() == "5" || body.data?.statusid.toString() == "6") {
                                                    if (body.data?.isDeclared.toString() == "True") {
                                                        val intent =
                                                            Intent(mActivity, TaskDetailActivity::class.java)
                                                        intent.putExtra(
                                                            "testName",
                                                            body.data?.tname.toString()
                                                        )
                                                        intent.putExtra(
                                                            "testId",
                                                            body.data?.tid.toString()
                                                        )
                                                        intent.putExtra(
                                                            "testStudentID",
                                                            body.data?.tsid.toString()
                                                        )
                                                        intent.putExtra(
                                                            "testStatusID",
                                                            body.data?.statusid.toString()
                                                        )
                                                        intent.putExtra(
                                                            "courseId",
                                                            body.data?.cid.toString()
                                                        )
                                                        intent.putExtra(
                                                            "subjectId",
                                                            body.data?.sid.toString()
                                                        )
                                                        intent.putExtra("bandId", "0")
                                                        intent.putExtra("isFrom", "Work")
                                                        intent.putExtra("courseName", "")
                                                        mActivity.startActivity(intent)
                                                    }
                                                }
                                            } else {
                                                // Mirrors the task branch for test ids: statusid "1"
                                                // or "2" opens the instructions, and "5" or "6" with
                                                // a declared result opens the result review.
                                                if (notiPojo.moduleid.toString() == "4" || notiPojo.moduleid.toString() == "6" || notiPojo.moduleid.toString() == "10") {
                                                    if (body.data?.statusid.toString() == "1" || body.data?.statusid.toString() == "2") {
                                                        val intent = Intent(context, InstructionActivity::class.java)
                                                        intent.putExtra("testName", body.data?.tname)
                                                        intent.putExtra("testId", body.data?.tid)
                                                        intent.putExtra(
                                                            "testStudentID",
                                                            body.data?.tsid.toString()
                                                        )
                                                        intent.putExtra(
                                                            "testStatusID",
                                                            body.data?.statusid.toString()
                                                        )
                                                        intent.putExtra("courseId", body.data?.cid.toString())
                                                        intent.putExtra("subjectId", body.data?.sid.toString())
                                                        intent.putExtra("bandId", "0")
                                                        intent.putExtra("isFrom", "Work")
                                                        intent.putExtra("courseName", "")
                                                        intent.putExtra(
                                                            "testtype",
                                                            body.data?.ttid.toString()
                                                        )
                                                        context.startActivity(intent)
                                                    }
                                                    // Like the task case, this combination is caught by
                                                    // the early return for test ids before the dialog
                                                    // exists.
                                                    if (body.data?.statusid.toString() == "5" || body.data?.statusid.toString() == "6") {
                                                        if (body.data?.isDeclared.toString() == "True") {
                                                            val intent =
                                                                Intent(
                                                                    mActivity,
                                                                    ResultReviewActivity::class.java
                                                                )
                                                            intent.putExtra("testName", body.data?.tname)
                                                            intent.putExtra(
                                                                "testId",
                                                                body.data?.tid.toString()
                                                            )
                                                            intent.putExtra(
                                                                "testStudentID",
                                                                body.data?.tsid.toString()
                                                            )
                                                            intent.putExtra(
                                                                "testStatusID",
                                                                body.data?.statusid.toString()
                                                            )
                                                            intent.putExtra("per", "")
                                                            intent.putExtra(
                                                                "courseId",
                                                                body.data?.cid.toString()
                                                            )
                                                            intent.putExtra(
                                                                "subjectId",
                                                                body.data?.sid.toString()
                                                            )
                                                            intent.putExtra("bandId", "0")
                                                            intent.putExtra("isFrom", "Work")
                                                            intent.putExtra("courseName", "")
                                                            intent.putExtra(
                                                                "testtype",
                                                                body.data?.ttid.toString()
                                                            )
                                                            mActivity.startActivity(intent)
                                                        }
                                                    }
                                                }
                                                // Buttons set through AlertDialog.Builder already
                                                // close the dialog after their listener returns, so
                                                // this call and the one under No only dismiss it
                                                // explicitly.
                                                startDialog.dismiss()
                                            }
                                        }
                                        // No closes the dialog without any navigation.
                                        builder.setNegativeButton("No") { dialog, which ->
                                            startDialog.dismiss()
                                        }

                                        // create runs after both buttons are set, so startDialog
                                        // is assigned before any click can reach the listeners.
                                        startDialog = builder.create()

                                        // For ids routed here from the click handler, the dialog
                                        // is shown for statusid "1" or "2". It would be shown for
                                        // "5" or "6" only with isDeclared "True", but that case
                                        // already returned above. Any other status, such as "3",
                                        // builds the dialog and never shows it, so the tap has no
                                        // visible effect.
                                        if (body.data?.statusid.toString() == "1" || body.data?.statusid.toString() == "2") {
                                            startDialog.show()
                                        } else if (body.data?.statusid.toString() == "5" || body.data?.statusid.toString() == "6") {
                                            if (body.data?.isDeclared.toString() == "True") {
                                                startDialog.show()
                                            }
                                        }
                                    } else {
                                        // When data.at is not "1", test ids open WorkActivity and
                                        // task ids open TaskActivity, both without extras.
                                        if (notiPojo.moduleid.toString() == "4" || notiPojo.moduleid.toString() == "6" || notiPojo.moduleid.toString() == "10") {
                                            val intent = Intent(context, WorkActivity::class.java)
                                            context.startActivity(intent)
                                        }
                                        if (notiPojo.moduleid.toString() == "13" || notiPojo.moduleid.toString() == "14") {
                                            val intent = Intent(context, TaskActivity::class.java)
                                            context.startActivity(intent)
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        // Only printed, so a malformed reply leaves the user with no feedback.
                        e.printStackTrace()
                    }
                }

                // Retrofit calls onFailure for network errors and for failures while reading or
                // converting the response. The user sees a generic toast, and the throwable is
                // logged under the tag "TAG".
                override fun onFailure(call: Call<NotificationDetail>, t: Throwable) {
                    Log.e("TAG", "" + t.toString())
                    Toast.makeText(context, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Reads userid and username through SessionManager.getFromPref, shows a progress dialog and
     * posts the live-cast start request. The network check comes before the progress dialog is
     * created, so no dialog is left open when the request is never sent. Every route through
     * onResponse and onFailure ends by dismissing that dialog.
     */
    fun startLiveCast(context: Context, liveCastID:String, ip:String) {
        val sessionManager = SessionManager(context)
        val apiInterface = ApiClient.getClient().create(ApiInterface::class.java)
        if (!AppUtils.isNetworkAvailable(context, true))
            return
        val progressDialog = CustomProgressBar()
        progressDialog.show(context, "Start Livecast...")

        val map = HashMap<String, String>()
        // The same shared AppUtils.TOKEN_ID is sent with every request made by this class.
        map.put("TokenId", AppUtils.TOKEN_ID)
        map.put("UserID", sessionManager.getFromPref("userid"))
        map.put("Name", sessionManager.getFromPref("username"))
        map.put("LiveCastID", liveCastID)
        map.put("IP", ip)

        apiInterface.startLiveCast(map).enqueue(object : Callback<LiveCastStartPojo> {
            override fun onResponse(call: Call<LiveCastStartPojo>, response: Response<LiveCastStartPojo>) {
                try {
                    // The !! turns a null body, such as one from an HTTP error, into a
                    // NullPointerException. The catch below absorbs it, and the progress dialog is
                    // still closed.
                    val pojo = response.body()!!
                    if (pojo.status.toString() == "1") {
                        // Dexter requests all three permissions together and calls
                        // onPermissionsChecked once with a combined report. The streaming screen
                        // opens only when every permission is granted, with pojo.data converted to
                        // a string as its url. If any single permission is denied, a toast asks
                        // the user to allow permissions instead.
                        Dexter.withActivity(mActivity)
                            .withPermissions(
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                                Manifest.permission.CAMERA
                            ).withListener(object : MultiplePermissionsListener {
                                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                                    if (report.areAllPermissionsGranted()) {
                                        val intent= Intent(mActivity, LivecastStreamingWebActivity::class.java)
                                        intent.putExtra("url",pojo.data.toString())
                                        mActivity.startActivity(intent)
                                    }else {
                                        Toast.makeText(mActivity, "Please Allow Permission", Toast.LENGTH_SHORT).show()
                                    }
                                }

                                override fun onPermissionRationaleShouldBeShown(
                                    permissions: List<PermissionRequest?>,
                                    token: PermissionToken
                                ) {
                                    // Dexter keeps the request pending until the token is
                                    // continued or cancelled. Continuing here goes straight to the
                                    // system prompt without showing any custom rationale.
                                    token.continuePermissionRequest()
                                }

                            }).check()
                    } else {
                        // A status other than "1" shows the server's msg as a toast, and no
                        // permissions are requested.
                        Toast.makeText(mActivity, pojo.msg, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // This runs after the try/catch, so the progress dialog closes even when the body
                // was null. Dexter's check returns before the user answers, so the progress dialog
                // closes while the permission prompt may still be on screen.
                progressDialog.dialog.dismiss()
            }

            // A transport failure shows the generic toast and dismisses the progress dialog, the
            // same as a completed response does.
            override fun onFailure(call: Call<LiveCastStartPojo>, t: Throwable) {
                Log.e("TAG", "" + t.toString())
                Toast.makeText(context, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
                progressDialog.dialog.dismiss()
            }
        })
    }

    /**
     * Asks the server whether the task in workModel can start, sending its tid and tsid along with
     * the token. Returns early, without a request, when no network is available.
     * TaskDetailActivity opens only on a positive reply, with the same extras as the detail
     * shortcut in getNotificationDetail.
     */
    fun testStartCheck(context: Context, workModel: NotificationDetail.Data) {

        if (!AppUtils.isNetworkAvailable(context, true)) {
            return
        }

        val map = HashMap<String, String>()
        map.put("TokenId", AppUtils.TOKEN_ID)
        map.put("TestID", workModel.tid.toString())
        map.put("TestStudentID",workModel.tsid.toString())

        ApiClient.getClient().create(ApiInterface::class.java).testStartCheck(map)
            .enqueue(object : Callback<InsertWatchedContentModel> {
                override fun onResponse(
                    call: Call<InsertWatchedContentModel>,
                    response: Response<InsertWatchedContentModel>
                ) {
                    try {
                        val pojo = response.body()
                        // equals with ignoreCase true accepts "success" in any letter case. If the
                        // body or message is null, the nullable equals compares null with
                        // "Success" and returns false, so that reply shows the "Please Check Task
                        // Time." toast.
                        if (pojo?.message.equals("Success", true)) {
                            val intent = Intent(mActivity, TaskDetailActivity::class.java)
                            intent.putExtra("testName", workModel.tname.toString())
                            intent.putExtra("testId", workModel.tid.toString())
                            intent.putExtra("testStudentID", workModel.tsid.toString())
                            intent.putExtra("testStatusID", workModel.statusid.toString())
                            intent.putExtra("courseId", workModel.cid.toString())
                            intent.putExtra("subjectId", workModel.sid.toString())
                            intent.putExtra("bandId", "0")
                            intent.putExtra("isFrom", "Work")
                            intent.putExtra("courseName", "")
                            mActivity.startActivity(intent)
                        } else {
                            Toast.makeText(
                                context,
                                "Please Check Task Time.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } catch (e: java.lang.Exception) {
                        // An exception here is only printed, so the user sees neither the screen
                        // nor a toast.
                        e.printStackTrace()
                    }
                }

                // Transport and conversion failures show the same generic toast as the other two
                // requests.
                override fun onFailure(call: Call<InsertWatchedContentModel>, t: Throwable) {
                    Log.e("TAG", "" + t.toString())
                    Toast.makeText(
                        context,
                        "Something went wrong.Please try again later !!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }
}
