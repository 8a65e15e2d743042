/*
 * Runs the dashboard screen for a signed-in student: a navigation drawer of shortcuts, a header
 * with the user's name and photo, and sections filled from the server with subjects, institutes,
 * announcements, a notification count, today's live sessions, tests and tasks. Each loader checks
 * connectivity, builds a string map of request fields from the session store and enqueues a
 * Retrofit call. Its callback fills a list field, attaches a new adapter and toggles the section's
 * visibility. onCreate wires the views and starts the one-off loads, and onResume reloads the
 * time-sensitive lists and the count each time the screen returns. Notification extras in the
 * launching intent go through onNewIntent, and logout removes the device push token before
 * clearing the session.
 */
package com.elnoria.multiinstitute.dashboard

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.tasks.Task
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import com.karumi.dexter.Dexter
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.announcement.AnnouncementActivity
import com.elnoria.multiinstitute.joininstitute.InstituteDetailActivity
import com.elnoria.multiinstitute.joininstitute.JoinInstituteActivity
import com.elnoria.multiinstitute.livecast.LiveCastStartPojo
import com.elnoria.multiinstitute.livecast.LivecastActivity
import com.elnoria.multiinstitute.livecast.LivecastAdapter
import com.elnoria.multiinstitute.livecast.LivecastPojo
import com.elnoria.multiinstitute.login.LoginActivity
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.notification.NotificationActivity
import com.elnoria.multiinstitute.notification.NotificationCount
import com.elnoria.multiinstitute.notification.NotificationDetail
import com.elnoria.multiinstitute.profile.ProfileActivity
import com.elnoria.multiinstitute.registration.PrivacyPolicyActivity
import com.elnoria.multiinstitute.subject.SubjectActivity
import com.elnoria.multiinstitute.task.TaskActivity
import com.elnoria.multiinstitute.task.TaskAdapter
import com.elnoria.multiinstitute.task.TaskDetailActivity
import com.elnoria.multiinstitute.test.InsertWatchedContentModel
import com.elnoria.multiinstitute.test.WorkActivity
import com.elnoria.multiinstitute.test.WorkAdapter
import com.elnoria.multiinstitute.test.WorkModel
import com.elnoria.multiinstitute.test.scheduletest.ScheduleTestListActivity
import com.elnoria.multiinstitute.test.selftest.SelfTestCourseSubjectNew
import com.elnoria.multiinstitute.test.selftest.SelfTestListActivity
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.CustomProgressBar
import com.elnoria.multiinstitute.utils.SessionManager
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Section data lives in mutable list fields. Each loader clears or refills the same list instance
 * and builds a new adapter around it, rather than notifying an existing adapter.
 */
class DrawerActivity : AppCompatActivity() {
    /**
     * The first back press sets this, and a handler clears it 2000 ms later. While it is true, the
     * next back press leaves the screen.
     */
    var doubleBackToExitPressedOnce = false
    /**
     * Assigned in onCreate only after onNewIntent has already run, so the notification routing
     * path must not read it. Every loader that runs afterwards depends on it.
     */
    internal lateinit var mSessionManager: SessionManager
    /**
     * Built once when the activity object is constructed and shared by most loaders.
     * getNotificationDetail, startLiveCast and testStartCheck each create their own client
     * instead.
     */
    internal var apiService = ApiClient.getClient().create(ApiInterface::class.java)
    /**
     * Backing list for the subjects row. It is cleared before each request, so the row shows
     * nothing while the reply is pending.
     */
    var getSelfTestCourseSubject: MutableList<SelfTestCourseSubjectNew.Datum> = ArrayList()
    /**
     * Filled from the institute response. Its entries also decide which institute name appears in
     * the header.
     */
    var getInstituteList: MutableList<DashboardInstituteList.Datum> = ArrayList()
    /**
     * Backing list for today's tests row. It is cleared before each request, and its size after
     * the reply decides whether the row is shown.
     */
    var getWorkListArr: MutableList<WorkModel.Datum> = ArrayList()
    /**
     * Backing list for the tasks row. It holds the same Datum type as the tests list, because both
     * replies use WorkModel.
     */
    var getTaskListArr: MutableList<WorkModel.Datum> = ArrayList()
    /**
     * Backing list for today's live sessions row. Its size after the reply decides whether the row
     * is shown.
     */
    var getLivecastArr: MutableList<LivecastPojo> = ArrayList()
    /**
     * Log tag taken from the runtime class name and used by most failure callbacks. Some callbacks
     * log with the literal "TAG" instead.
     */
    var TAG = javaClass.name
    /**
     * Kept as a field so the dialog shown in updateInstitute outlives that method while its
     * callback runs. startLiveCast makes its own local dialog.
     */
    val progressBar=CustomProgressBar()

    /**
     * Routes a notification tap. Extras arrive as strings, and appending "" turns a missing extra
     * into the text "null", so an intent without "isFrom" never equals "Notif" and is ignored.
     * Module id "3" opens the announcements screen directly and "11" is accepted but does nothing.
     * The other listed ids ask the server for details through getNotificationDetail, and any
     * unlisted id falls through with no action. Exceptions are printed and swallowed, so a
     * malformed intent does not crash the screen.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        try {
            val bundle: Bundle? = intent?.getExtras()
            if (bundle != null) {
                val strIsFromIntent = bundle.getString("isFrom") + ""
                val strModuleID = bundle.getString("moduleId") + ""
                val strNotificationID = bundle.getString("notiId") + ""

                Log.e("NOTI-->", "$strIsFromIntent--M-->${strModuleID}N-->${strNotificationID}")

                if (strIsFromIntent.equals("Notif")) {
                    when (strModuleID) {
                        "6" -> {getNotificationDetail(this,strModuleID,strNotificationID)}
                        "7" -> {getNotificationDetail(this,strModuleID,strNotificationID)}
                        "8" -> {getNotificationDetail(this,strModuleID,strNotificationID)}
                        "10" -> {getNotificationDetail(this,strModuleID,strNotificationID)}
                        "11" -> {}
                        "13" -> {getNotificationDetail(this,strModuleID,strNotificationID)}
                        "14" -> {getNotificationDetail(this,strModuleID,strNotificationID)}
                        "3" -> {
                            // This local intent shadows the parameter. It only starts the
                            // announcements screen and leaves the dashboard on the back stack.
                            val intent= Intent(this, AnnouncementActivity::class.java)
                            startActivity(intent)
                        }
                        "4" -> {getNotificationDetail(this,strModuleID,strNotificationID)}
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android requires requestWindowFeature to be called before setContentView, so the window
        // is configured before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_drawer)
        // Sends the launching intent through the same routing, because onNewIntent itself only
        // fires for intents delivered to an existing instance. It runs before mSessionManager is
        // set, which works only because the routing path reads just the intent and
        // AppUtils.TOKEN_ID.
        onNewIntent(intent)

        mSessionManager = SessionManager(this)
        // The toolbar icon opens the drawer from the start edge, which is the left edge in
        // left-to-right layouts.
        findViewById<ImageView>(R.id.ivDrawer).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).openDrawer(GravityCompat.START)
        }

        // Clearing the tint list lets each menu icon keep its own colours instead of the view's
        // default tint.
        findViewById<NavigationView>(R.id.navigation).itemIconTintList = null
        // The header is inflated at runtime, so its views must be found through headerView rather
        // than through the activity.
        val headerView: View =
            findViewById<NavigationView>(R.id.navigation).inflateHeaderView(R.layout.navigation_header)
        val navUserTxtView = headerView.findViewById<TextView>(R.id.tvUsername)
        val navProfileView = headerView.findViewById<ImageView>(R.id.ivProfilePic)
        // Tapping the header opens the profile and finishes the dashboard, so pressing back from
        // the profile does not return here.
        headerView.setOnClickListener {
            startActivity(Intent(this, ProfileActivity::class.java))
            finish()
        }
        // The name appears in two places, the dashboard and the drawer header, and both pass
        // through getCapsSentences. onResume refreshes only the dashboard copy.
        findViewById<TextView>(R.id.tvUsernmDashboard).text =
            getCapsSentences(mSessionManager.getFromPref(SessionManager.KEY_USER_NAME))
        navUserTxtView.text =
            getCapsSentences(mSessionManager.getFromPref(SessionManager.KEY_USER_NAME))
        // The photo URL is the shared base URL, then "Upload/", then the stored file name. The
        // avatar drawable shows while the image loads. Passing the activity to Glide ties the
        // request to this screen's lifecycle.
        Glide.with(this)
            .load(AppUtils.QUE_CONTAIN_URL + "Upload/" + mSessionManager.getFromPref("userphoto"))
            .placeholder(R.drawable.ic_header_avtar).into(navProfileView)

        // Each branch opens one screen and closes the drawer, and the dashboard stays underneath.
        // Returning true marks the tapped item as selected, and ids not listed do nothing but
        // still return true.
        findViewById<NavigationView>(R.id.navigation)
            .setNavigationItemSelectedListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.action_join_institute -> {
                        startActivity(Intent(this, JoinInstituteActivity::class.java))
                        findViewById<DrawerLayout>(R.id.drawer).closeDrawers()
                    }
                    R.id.action_liveCast -> {
                        startActivity(Intent(this, LivecastActivity::class.java))
                        findViewById<DrawerLayout>(R.id.drawer).closeDrawers()
                    }
                    R.id.action_schedule -> {
                        startActivity(Intent(this, ScheduleTestListActivity::class.java))
                        findViewById<DrawerLayout>(R.id.drawer).closeDrawers()
                    }
                    R.id.action_news -> {
                        startActivity(Intent(this, AnnouncementActivity::class.java))
                        findViewById<DrawerLayout>(R.id.drawer).closeDrawers()
                    }
                    R.id.action_self_test -> {
                        startActivity(Intent(this, SelfTestListActivity::class.java))
                        findViewById<DrawerLayout>(R.id.drawer).closeDrawers()
                    }
                    R.id.action_subject -> {
                        startActivity(Intent(this, SubjectActivity::class.java))
                        findViewById<DrawerLayout>(R.id.drawer).closeDrawers()
                    }
                    R.id.action_task -> {
                        startActivity(Intent(this, TaskActivity::class.java))
                        findViewById<DrawerLayout>(R.id.drawer).closeDrawers()
                    }
                    R.id.action_test -> {
                        startActivity(Intent(this, WorkActivity::class.java))
                        findViewById<DrawerLayout>(R.id.drawer).closeDrawers()
                    }
                    R.id.action_my_institute -> {
                        startActivity(Intent(this, InstituteDetailActivity::class.java))
                        findViewById<DrawerLayout>(R.id.drawer).closeDrawers()
                    }
                    R.id.action_tandc -> {
                        startActivity(Intent(this, PrivacyPolicyActivity::class.java))
                        findViewById<DrawerLayout>(R.id.drawer).closeDrawers()
                    }
                    // Logout waits for confirmation. Nothing is removed or cleared until the user
                    // taps Yes.
                    R.id.action_logout -> {
                        val alertDialog = AlertDialog.Builder(this)
                        alertDialog.setTitle("Logout")
                        alertDialog.setMessage("Are you sure want to logout?")
                        alertDialog.setPositiveButton(
                            "Yes"
                        ) { _, _ ->
                            removeFcmToken()
                            // removeFcmToken has already read the user id and the stored FCM id
                            // synchronously into its request map, so clearing the session now does
                            // not change that request. Swapping the two lines would build the
                            // request from a cleared session.
                            mSessionManager.clearData()
                            val intent =
                                Intent(this, LoginActivity::class.java)
                            // Starting login and then finishing the dashboard means pressing back
                            // from login does not return to this screen.
                            startActivity(intent)
                            finish()
                        }
                        alertDialog.setNegativeButton(
                            "No"
                        ) { dialog, _ -> }
                        val alert = alertDialog.create()
                        // With both outside touch and back cancellation turned off, the dialog
                        // closes only through Yes or No.
                        alert.setCanceledOnTouchOutside(false)
                        alert.setCancelable(false)
                        alert.show()
                    }
                }
                true
            }

        // Tapping the dimmed overlay clicks the close icon, so both ways of closing play the same
        // slide-out animation.
        findViewById<LinearLayout>(R.id.cardInstitute).setOnClickListener(View.OnClickListener {
            findViewById<ImageView>(R.id.ivCloseInstituteCard).performClick()
        })
        // The empty listener makes the inner card clickable, so a tap on it is consumed there and
        // never reaches the overlay, which would close it.
        findViewById<CardView>(R.id.cardRemoveClick).setOnClickListener(View.OnClickListener {
        })
        // Opens the join screen without finishing the dashboard.
        findViewById<LinearLayout>(R.id.llLearnFromNewInstitute).setOnClickListener {
            startActivity(Intent(this, JoinInstituteActivity::class.java))
        }
        // Shows the overlay first so the card is visible, then slides the card down over 500 ms.
        // repeat(0) plays the animation once.
        findViewById<LinearLayout>(R.id.llChangeInstitute).setOnClickListener(View.OnClickListener {
            findViewById<LinearLayout>(R.id.cardInstitute).visibility = View.VISIBLE
            YoYo.with(Techniques.SlideInDown)
                .duration(500)
                .repeat(0)
                .playOn(findViewById<CardView>(R.id.cardRemoveClick))
        })
        // Slides the card up over 500 ms. InstituteCardAnimatorListener receives the animation
        // events, so any step that must wait until the card has left belongs there.
        findViewById<ImageView>(R.id.ivCloseInstituteCard).setOnClickListener(View.OnClickListener {

            YoYo.with(Techniques.SlideOutUp)
                .duration(500)
                .repeat(0)
                .withListener(InstituteCardAnimatorListener(this))
                .playOn(findViewById<CardView>(R.id.cardRemoveClick))
        }
        )
        // The notification bell opens the full notification list. Its badge is set by
        // getNotificationCount.
        findViewById<FrameLayout>(R.id.ivNotification).setOnClickListener(View.OnClickListener {
            startActivity(Intent(this, NotificationActivity::class.java))
        })
        // The mic animation opens announcements. getAnnouncementGetForDashboard hides it and shows
        // it again only when the server reports status "1".
        findViewById<LottieAnimationView>(R.id.lottieMic).setOnClickListener {
            startActivity(Intent(this, AnnouncementActivity::class.java))
        }
        // These loads run only on creation, while the lists that change during the day reload in
        // onResume. getNotificationCount runs in both places, so it fires twice on the first
        // start.
        insertFcmToken()
        getSubjectFromCourse()
        getInstituteList()
        getAnnouncementGetForDashboard()
        getNotificationCount()
    }

    /**
     * Asks the server for the details of one notification. The connectivity check uses the given
     * context and returns early with no request when it fails. NotificationDetailCallback receives
     * the module id, this activity and the context, and handles the reply.
     */
    fun getNotificationDetail(context: Context,moduleId :String,notiId:String) {
        if (!AppUtils.isNetworkAvailable(context, true))
            return

        val jsonObject = HashMap<String, String>()
        jsonObject["TokenId"] = AppUtils.TOKEN_ID
        jsonObject["NotificationID"] = notiId
        jsonObject["ModuleID"] = moduleId
        ApiClient.getClient().create(ApiInterface::class.java)
            .getNotificationDetail(jsonObject).enqueue(NotificationDetailCallback(moduleId,this,context))
    }

    /**
     * Starts a live session for the given id and address. Local session and API objects shadow the
     * fields and are built from the given context before the connectivity check. A progress dialog
     * is shown before the request. On success it is dismissed after the try block, so a null body,
     * which throws at the !!, still closes it. On failure it is dismissed after the toast.
     */
    internal fun startLiveCast(context: Context, liveCastID:String, IP:String) {
        val mSessionManager = SessionManager(context)
        val apiService = ApiClient.getClient().create(ApiInterface::class.java)
        if (!AppUtils.isNetworkAvailable(context, true))
            return
        val progressDialog = CustomProgressBar()
        progressDialog.show(context,"Start Livecast...")
        val jsonObject = HashMap<String, String>()
        jsonObject["TokenId"] = AppUtils.TOKEN_ID
        jsonObject["UserID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID)
        jsonObject["Name"] = mSessionManager.getFromPref(SessionManager.KEY_USER_NAME)
        jsonObject["LiveCastID"] = liveCastID
        jsonObject["IP"] = IP
        apiService.startLiveCast(jsonObject).enqueue(object : Callback<LiveCastStartPojo> {
            @SuppressLint("LogNotTimber")
            override fun onResponse(call: Call<LiveCastStartPojo>, response: Response<LiveCastStartPojo>) {
                try {
                    val statusResponse = response.body()!!
                    // The status is compared as text, so a numeric 1 and the string "1" both pass.
                    // Only then does Dexter request the audio, audio-settings and camera
                    // permissions. LiveCastPermissionListener receives the response for whatever
                    // follows.
                    if (statusResponse.status.toString()=="1") {
                        Dexter.withActivity(this@DrawerActivity)
                            .withPermissions(
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                                Manifest.permission.CAMERA)
                            .withListener(LiveCastPermissionListener(this@DrawerActivity,statusResponse) ).check()
                    } else {
                        // Any other status shows the server's own message.
                        Toast.makeText(this@DrawerActivity, statusResponse.msg, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                progressDialog.dialog.dismiss()
            }

            override fun onFailure(call: Call<LiveCastStartPojo>, t: Throwable) {
                Log.e("TAG", t.toString())
                // The failure toast uses the passed context, while the non-"1" toast uses this
                // activity.
                Toast.makeText(context, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
                progressDialog.dialog.dismiss()
            }
        })
    }

    /**
     * Loads the course subjects for the stored user, institute and user type. The list is cleared
     * and an empty adapter attached before the request, so old subjects disappear at once.
     */
    fun getSubjectFromCourse() {
        if (!AppUtils.isNetworkAvailable(this, true))
            return
        getSelfTestCourseSubject.clear()
        findViewById<RecyclerView>(R.id.rvDashboardSubject)
            .setAdapter(DashboardCourseAdapter(getSelfTestCourseSubject, this))
        val jsonObject = HashMap<String, String>()
        jsonObject["TokenId"] = AppUtils.TOKEN_ID
        jsonObject["UserID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID)
        jsonObject["InstituteID"] = mSessionManager.getFromPref(SessionManager.INSTITUTE_ID)
        jsonObject["UserTypeID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_TYPE)

        apiService.getDashboardSubjectList(jsonObject).enqueue(object :
            Callback<SelfTestCourseSubjectNew> {
            override fun onResponse(call: Call<SelfTestCourseSubjectNew>, response: Response<SelfTestCourseSubjectNew>) {
                try {
                    val statusResponse = response.body()!!
                    val courseSubject: List<SelfTestCourseSubjectNew.Datum>? = statusResponse.data
                    // The status is read through a string template, so it matches whether the
                    // model holds it as a number or as text. For any other status, the row and the
                    // empty view keep whatever visibility they had.
                    if ("${statusResponse.status}" == "1") {
                        if (!courseSubject.isNullOrEmpty()) {
                            getSelfTestCourseSubject.clear()
                            getSelfTestCourseSubject.addAll(courseSubject)
                            if (getSelfTestCourseSubject.size > 0) {
                                findViewById<RecyclerView>(R.id.rvDashboardSubject)
                                    .setAdapter(DashboardCourseAdapter(getSelfTestCourseSubject, this@DrawerActivity))
                                findViewById<RecyclerView>(R.id.rvDashboardSubject).visibility=View.VISIBLE
                                findViewById<LinearLayoutCompat>(R.id.tvNoFoundCourse).visibility=View.GONE
                            }else{
                                findViewById<RecyclerView>(R.id.rvDashboardSubject).visibility=View.GONE
                                findViewById<LinearLayoutCompat>(R.id.tvNoFoundCourse).visibility=View.VISIBLE
                            }
                        } else {
                            findViewById<RecyclerView>(R.id.rvDashboardSubject).visibility=View.GONE
                            findViewById<LinearLayoutCompat>(R.id.tvNoFoundCourse).visibility=View.VISIBLE
                        }
                    }
                } catch (e: Exception) {
                    // A null body throws at the !! and lands here, which also shows the empty
                    // view.
                    e.printStackTrace()
                    findViewById<RecyclerView>(R.id.rvDashboardSubject).visibility=View.GONE
                    findViewById<LinearLayoutCompat>(R.id.tvNoFoundCourse).visibility=View.VISIBLE
                }
            }

            // A network failure also shows the empty view, so the subjects area is never left
            // blank without a message.
            override fun onFailure(call: Call<SelfTestCourseSubjectNew>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(this@DrawerActivity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
                findViewById<RecyclerView>(R.id.rvDashboardSubject).visibility=View.GONE
                findViewById<LinearLayoutCompat>(R.id.tvNoFoundCourse).visibility=View.VISIBLE
            }
        })
    }

    fun getAnnouncementGetForDashboard() {
        if (!AppUtils.isNetworkAvailable(this, true))
            return
        // The mic is hidden before the request, so it appears only when the latest reply reports
        // status "1". No network, a failure or any other status all leave it hidden.
        findViewById<LottieAnimationView>(R.id.lottieMic).visibility=View.GONE
        val jsonObject = HashMap<String, String>()
        jsonObject["TokenId"] = AppUtils.TOKEN_ID
        jsonObject["UserID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID)
        jsonObject["InstituteID"] = mSessionManager.getFromPref(SessionManager.INSTITUTE_ID)

        apiService.getAnnouncementGetForDashboard(jsonObject).enqueue(object :
            Callback<AnnouncementGetForDashboard> {
            override fun onResponse(call: Call<AnnouncementGetForDashboard>, response: Response<AnnouncementGetForDashboard>) {
                try {
                    val statusResponse = response.body()!!
                    if ("${statusResponse.status}" == "1") {
                        findViewById<LottieAnimationView>(R.id.lottieMic).visibility=View.VISIBLE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<AnnouncementGetForDashboard>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(this@DrawerActivity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
            }
        })
    }

    fun getNotificationCount() {
        // The badge is reset to "0" before the connectivity check, so it reads 0 offline rather
        // than showing an old count.
        findViewById<TextView>(R.id.tvNotificationCount).text="0"
        if (!AppUtils.isNetworkAvailable(this, true))
            return
        val jsonObject = HashMap<String, String>()
        jsonObject["TokenId"] = AppUtils.TOKEN_ID
        jsonObject["UserID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID)
        jsonObject["InstituteID"] = mSessionManager.getFromPref(SessionManager.INSTITUTE_ID)

        apiService.getNotificationCount(jsonObject).enqueue(object :
            Callback<NotificationCount?> {
            override fun onResponse(call: Call<NotificationCount?>, response: Response<NotificationCount?>) {
                try {
                    val statusResponse = response.body()!!
                    if ("${statusResponse.status}" == "1") {
                        // The badge shows data.toString() from the reply only when status is "1".
                        // Otherwise it stays at "0".
                        findViewById<TextView>(R.id.tvNotificationCount).text=response.body()!!.data.toString()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<NotificationCount?>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(this@DrawerActivity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Loads the user's institutes. When data is null or empty, the previous list, adapter and
     * header name are all left unchanged.
     */
    fun getInstituteList() {
        if (!AppUtils.isNetworkAvailable(this, true))
            return
        val jsonObject = HashMap<String, String>()
        jsonObject["TokenId"] = AppUtils.TOKEN_ID
        jsonObject["UserID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID)

        apiService.getStudentInstituteList(jsonObject).enqueue(object :
            Callback<DashboardInstituteList> {
            override fun onResponse(call: Call<DashboardInstituteList>, response: Response<DashboardInstituteList>) {
                try {
                    val statusResponse = response.body()!!
                    val instList: List<DashboardInstituteList.Datum>? = statusResponse.data
                    if ("${statusResponse.status}" == "1") {
                        if (!instList.isNullOrEmpty()) {
                            getInstituteList.clear()
                            getInstituteList.addAll(instList)
                            if (getInstituteList.size > 0) {
                                // Every entry whose active is "1" writes its name to the header,
                                // so when several are active the last one wins. For example, with
                                // A "0", B "1" and C "1", the header shows C. With none active,
                                // the header keeps its previous text.
                                for (item in getInstituteList.indices) {
                                    if (getInstituteList[item].active=="1"){
                                        findViewById<TextView>(R.id.tvInstName).text = "${getInstituteList[item].instititeName}"
                                    }
                                }
                                val instituteAdapter=DashbaordInstituteAdapter(getInstituteList, this@DrawerActivity)
                                findViewById<RecyclerView>(R.id.rvInstitute).setAdapter(instituteAdapter)
                                // The click handler is assigned to the adapter after the adapter
                                // is attached to the list.
                                instituteAdapter.myOnClick = InstituteClickListener(this@DrawerActivity)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<DashboardInstituteList>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(this@DrawerActivity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Loads today's live sessions. The list is cleared and an empty adapter attached before the
     * request.
     */
    fun getLivecastList() {
        if (!AppUtils.isNetworkAvailable(this, true))
            return
        getLivecastArr.clear()
        findViewById<RecyclerView>(R.id.rvDashboardLivecast)
            .setAdapter(LivecastAdapter(getLivecastArr, this, "0", "0", true))
        val jsonObject = HashMap<String, String>()
        jsonObject["TokenId"] = AppUtils.TOKEN_ID
        jsonObject["UserID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID)
        jsonObject["InstituteID"] = mSessionManager.getFromPref(SessionManager.INSTITUTE_ID)
        apiService.getTodayStudentLivecast(
            jsonObject
        ).enqueue(object : Callback<List<LivecastPojo>> {
            override fun onResponse(call: Call<List<LivecastPojo>>, response: Response<List<LivecastPojo>>) {
                try {
                    val statusResponse = response.body()!!
                    // An empty reply leaves the list empty, so the row is hidden by the size check
                    // below. A null body throws before that check, so the row keeps its earlier
                    // visibility over an empty adapter.
                    if (statusResponse.isNotEmpty()) {
                        getLivecastArr.clear()
                        getLivecastArr.addAll(statusResponse)
                        findViewById<RecyclerView>(R.id.rvDashboardLivecast)
                            .setAdapter(LivecastAdapter(getLivecastArr, this@DrawerActivity, "0", "0", true))
                    }
                    if (getLivecastArr.size>0){
                        findViewById<RecyclerView>(R.id.rvDashboardLivecast).visibility=View.VISIBLE
                    }else{
                        findViewById<RecyclerView>(R.id.rvDashboardLivecast).visibility=View.GONE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<List<LivecastPojo>>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(this@DrawerActivity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
            }
        })
    }


    /**
     * Switches the institute on the server using the given id rather than the stored INSTITUTE_ID.
     * The shared progress dialog is shown first, and UpdateInstituteCallback receives the id and
     * this activity.
     */
    fun updateInstitute(id:String) {
        if (!AppUtils.isNetworkAvailable(this, true))
            return
        progressBar.show(this,"Get Course...")
        val jsonObject = HashMap<String, String>()
        jsonObject["TokenId"] = AppUtils.TOKEN_ID
        jsonObject["UserID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID)
        jsonObject["InstituteID"] = id
        apiService.getStudentInstituteUpdate(jsonObject).enqueue(UpdateInstituteCallback(id,this))
    }

    /**
     * Loads today's tests. The list is cleared before the request, and the callback refills it
     * only for status "1" with non-empty data.
     */
    fun getWorkList() {
        if (!AppUtils.isNetworkAvailable(this, true))
            return
        getWorkListArr.clear()
        findViewById<RecyclerView>(R.id.rvDashboardTest).setAdapter(WorkAdapter(getWorkListArr, this, "0", "0", true))
        val jsonObject = HashMap<String, String>()
        jsonObject["TokenId"] = AppUtils.TOKEN_ID
        jsonObject["UserID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID)
        jsonObject["InstituteID"] = mSessionManager.getFromPref(SessionManager.INSTITUTE_ID)
        apiService.getTodayStudentTest(jsonObject).enqueue(object : Callback<WorkModel?> {
            override fun onResponse(call: Call<WorkModel?>, response: Response<WorkModel?>) {
                try {
                    val statusResponse = response.body()!!
                    val work: List<WorkModel.Datum>? = statusResponse.data
                    if ("${statusResponse.status}" == "1") {
                        if (!work.isNullOrEmpty()) {
                            getWorkListArr.clear()
                            getWorkListArr.addAll(work)
                            findViewById<RecyclerView>(R.id.rvDashboardTest)
                                .setAdapter(WorkAdapter(getWorkListArr, this@DrawerActivity, "0", "0", true))
                        }
                    }
                    // This check sits outside the status branch, so any non-"1" status or empty
                    // data hides the row, because the list was cleared before the request.
                    if (getWorkListArr.size>0){
                        findViewById<RecyclerView>(R.id.rvDashboardTest).visibility=View.VISIBLE
                    }else{
                        findViewById<RecyclerView>(R.id.rvDashboardTest).visibility=View.GONE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<WorkModel?>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(this@DrawerActivity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Loads today's tasks. The list is cleared only before the request, and the callback appends
     * without clearing.
     */
    fun getTaskList() {
        if (!AppUtils.isNetworkAvailable(this, true))
            return
        getTaskListArr.clear()
        findViewById<RecyclerView>(R.id.rvDashboardTask).setAdapter(TaskAdapter(getTaskListArr, this, "0", "0"))
        val jsonObject = HashMap<String, String>()
        jsonObject["TokenId"] = AppUtils.TOKEN_ID
        jsonObject["UserID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID)
        jsonObject["InstituteID"] = mSessionManager.getFromPref(SessionManager.INSTITUTE_ID)
        apiService.getTodayStudentTask(
            jsonObject
        ).enqueue(object : Callback<WorkModel?> {
            override fun onResponse(call: Call<WorkModel?>, response: Response<WorkModel?>) {
                try {
                    val statusResponse = response.body()!!
                    val work: List<WorkModel.Datum>? = statusResponse.data
                    if ("${statusResponse.status}" == "1") {
                        if (!work.isNullOrEmpty()) {
                            // This method never changes the row's visibility.
                            getTaskListArr.addAll(work)
                            findViewById<RecyclerView>(R.id.rvDashboardTask).setAdapter(TaskAdapter(getTaskListArr, this@DrawerActivity, "0", "0"))
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // A task failure only logs, with no toast, unlike the other loaders.
            override fun onFailure(call: Call<WorkModel?>, t: Throwable) {
                Log.e(TAG, t.toString())
            }
        })
    }

    /**
     * Lowercases the text, splits it on single spaces and capitalises the first letter of each
     * word, so "HELLO WORLD" becomes "Hello World". An empty input or a doubled space produces an
     * empty word, and substring(0, 1) on it throws. The catch then returns the input unchanged, so
     * "HELLO  WORLD" stays in capitals.
     */
    private fun getCapsSentences(tagName: String): String {

        return try {
            val splits = tagName.toLowerCase(Locale.ROOT).split(" ").toTypedArray()
            val sb = StringBuilder()
            for (i in splits.indices) {
                val eachWord = splits[i]
                if (i > 0 && eachWord.isNotEmpty()) {
                    sb.append(" ")
                }
                val cap = eachWord.substring(0, 1).uppercase(
                    Locale.ROOT
                ) + eachWord.substring(1)
                sb.append(cap)
            }
            sb.toString()
        } catch (e: Exception) {
            tagName
        }
    }

    /**
     * Fetches the push token asynchronously, and the listener runs when the fetch completes. On
     * failure it logs and sends nothing. On success it stores the token first, because
     * removeFcmToken reads it back at logout, and then posts it with the user id.
     * DeviceTokenCallback receives this activity.
     */
    internal fun insertFcmToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task: Task<String> ->
            if (!task.isSuccessful) {
                Log.w("TAG", "Fetching FCM registration token failed", task.exception)
                return@addOnCompleteListener
            }
            val fcmId=task.result
            SessionManager.setToPref(SessionManager.KEY_FCM_ID,fcmId)
            val jsonObject = HashMap<String, String>()
            jsonObject["TokenId"] = AppUtils.TOKEN_ID
            jsonObject["UserId"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID)
            jsonObject["DeviceTokenId"] = "$fcmId"
            apiService.deviceTokenInsert(jsonObject).enqueue(DeviceTokenCallback(this))
        }
    }

    /**
     * Sends the stored push token for removal. A successful reply is ignored.
     */
    private fun removeFcmToken() {
        val jsonObject = HashMap<String, String>()
        jsonObject["TokenId"] = AppUtils.TOKEN_ID
        jsonObject["UserId"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID)
        jsonObject["DeviceTokenId"] = SessionManager.mgetFromPref(SessionManager.KEY_FCM_ID)
        apiService.deviceTokenRemove(
            jsonObject
        ).enqueue(object : Callback<DeviceTokenInsert?> {
            override fun onResponse(call: Call<DeviceTokenInsert?>, response: Response<DeviceTokenInsert?>) {
            }

            override fun onFailure(call: Call<DeviceTokenInsert?>, t: Throwable) {
                Log.e("FCM Remove error-->", t.toString())
                // The toast uses applicationContext, so it does not depend on this activity, which
                // logout finishes right after this call.
                Toast.makeText(applicationContext, "FCM Remove error", Toast.LENGTH_SHORT).show()
            }
        })
    }
    /**
     * Asks the server whether a test can start now before opening it. The connectivity check and
     * toasts use the given context, while the detail screen is started from this activity.
     */
    fun testStartCheck(context: Context,workModel:NotificationDetail.Data ) {
        if (!AppUtils.isNetworkAvailable(context, true))
            return
        val jsonObject = HashMap<String, String>()
        jsonObject["TokenId"] = AppUtils.TOKEN_ID
        jsonObject["TestID"] = "${workModel.tid}"
        jsonObject["TestStudentID"] = "${workModel.tsid}"
        ApiClient.getClient().create(ApiInterface::class.java)
            .testStartCheck(jsonObject).enqueue(object : Callback<InsertWatchedContentModel?> {
                @SuppressLint("LogNotTimber")
                override fun onResponse(
                    call: Call<InsertWatchedContentModel?>,
                    response: Response<InsertWatchedContentModel?>
                ) {
                    try {
                        val model: InsertWatchedContentModel? = response.body()
                        // The message is compared ignoring case, so "SUCCESS" also passes. A null
                        // body makes model null, and the nullable equals then returns false, which
                        // shows the task-time toast.
                        if (model?.message.equals("Success", ignoreCase = true)) {
                            val intent = Intent(this@DrawerActivity,
                                TaskDetailActivity::class.java)
                            // Ids are passed through string templates, so a null field travels as
                            // the text "null". bandId "0", isFrom "Work" and an empty courseName
                            // are fixed values for this path.
                            intent.putExtra("testName","${workModel.tname}")
                            intent.putExtra("testId","${workModel.tid}")
                            intent.putExtra("testStudentID","${workModel.tsid}")
                            intent.putExtra("testStatusID","${workModel.statusid}")
                            intent.putExtra("courseId","${workModel.cid}")
                            intent.putExtra("subjectId","${workModel.sid}")
                            intent.putExtra("bandId","0")
                            intent.putExtra("isFrom","Work")
                            intent.putExtra("courseName","")
                            this@DrawerActivity.startActivity(intent)
                        } else {
                            Toast.makeText(
                                context, "Please Check Task Time.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<InsertWatchedContentModel?>, t: Throwable) {
                    Log.e("TAG", t.toString())
                    Toast.makeText(
                        context, "Something went wrong.Please try again later !!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }

    /**
     * Runs after onCreate on the first start and again each time the screen returns. It refreshes
     * the dashboard name from the session and reloads live sessions, tests, tasks and the badge.
     */
    override fun onResume() {
        super.onResume()
        findViewById<TextView>(R.id.tvUsernmDashboard).text =
            getCapsSentences(mSessionManager.getFromPref(SessionManager.KEY_USER_NAME))
        getLivecastList()
        getWorkList()
        getTaskList()
        getNotificationCount()
    }

    /**
     * Back-press handling: a first press at 0 s shows the prompt, and a second press at 1.5 s
     * leaves the screen. A second press at 2.5 s comes after the reset, so it shows the prompt
     * again.
     */
    override fun onBackPressed() {
        if (!doubleBackToExitPressedOnce) {
            doubleBackToExitPressedOnce = true
            // Html.fromHtml colours the message white. The Yes action calls the parent's back
            // handling directly, so the user can leave without a second press.
            Snackbar.make(findViewById<DrawerLayout>(R.id.drawer), Html.fromHtml("<font color=\"#ffffff\">Do you really want to exit?</font>"), Snackbar.LENGTH_LONG).setAction(
                "Yes"
            ) { super.onBackPressed() }
                .setActionTextColor(resources.getColor(R.color.colorPrimary)).show()
            // Handler() with no looper argument binds to the current thread's looper, which here
            // is the main thread, so the flag is reset on the UI thread.
            Handler().postDelayed(
                {
                    doubleBackToExitPressedOnce = false
                },
                2000
            ) //here you can edit the 2000 value to the time in milliseconds that the acitivity will wait for the second click
        } else {
            super.onBackPressed()
        }
    }


}
