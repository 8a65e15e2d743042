/*
 * Runs the teacher's home screen: a full-screen activity with a navigation drawer, a header that
 * shows the signed-in user, and dashboard lists of subjects, institutes, today's livecasts, tests
 * and tasks. Each list is loaded by its own Retrofit request. The request is built from a HashMap
 * that carries AppUtils.TOKEN_ID plus the user and institute ids read from SessionManager. The
 * callback copies the response into one of the list fields and binds a new adapter over that same
 * list. onCreate wires the views and makes the one-time requests, and onResume fetches again the
 * lists that can change while the user is away. Intents with isFrom "Notif" are routed to an
 * announcement screen or a notification detail request, and logout sends an FCM token removal to
 * the server before the session is cleared.
 */
package com.elnoria.multiinstitute.dashboard.teacher

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.app.AlertDialog

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import com.karumi.dexter.Dexter
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.announcement.AnnouncementActivity
import com.elnoria.multiinstitute.dashboard.AnnouncementGetForDashboard
import com.elnoria.multiinstitute.dashboard.DashbaordInstituteAdapter
import com.elnoria.multiinstitute.dashboard.DashboardCourseAdapter
import com.elnoria.multiinstitute.dashboard.DashboardInstituteList
import com.elnoria.multiinstitute.dashboard.DeviceTokenInsert
import com.elnoria.multiinstitute.joininstitute.InstituteDetailActivity
import com.elnoria.multiinstitute.joininstitute.JoinInstituteActivity
import com.elnoria.multiinstitute.livecast.LiveCastStartPojo
import com.elnoria.multiinstitute.livecast.LivecastAdapter
import com.elnoria.multiinstitute.livecast.LivecastPojo
import com.elnoria.multiinstitute.livecast.TeacherLivecastActivity
import com.elnoria.multiinstitute.login.LoginActivity
import com.elnoria.multiinstitute.mybatch.MyBatchActivity
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.notification.NotificationActivity
import com.elnoria.multiinstitute.notification.NotificationCount
import com.elnoria.multiinstitute.notification.NotificationDetail
import com.elnoria.multiinstitute.profile.ProfileActivity
import com.elnoria.multiinstitute.registration.PrivacyPolicyActivity
import com.elnoria.multiinstitute.subject.SubjectActivity
import com.elnoria.multiinstitute.task.TaskAdapter
import com.elnoria.multiinstitute.task.TaskDetailActivity
import com.elnoria.multiinstitute.task.TeacherTaskActivity
import com.elnoria.multiinstitute.test.InsertWatchedContentModel
import com.elnoria.multiinstitute.test.WorkAdapter
import com.elnoria.multiinstitute.test.WorkModel
import com.elnoria.multiinstitute.test.scheduletest.ScheduleTestListActivity
import com.elnoria.multiinstitute.test.selftest.SelfTestCourseSubjectNew
import com.elnoria.multiinstitute.test.selftest.SelfTestListActivity
import com.elnoria.multiinstitute.test.teacher.TeacherWorkActivity
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.CustomProgressBar
import com.elnoria.multiinstitute.utils.SessionManager

import kotlinx.android.synthetic.main.activity_teacher_drawer.*

import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeacherDrawerActivity : AppCompatActivity() {
    /**
     * Set by the first back press and reset by a delayed Handler after 2000 ms; while it is true,
     * a second back press exits without asking again.
     */
    var doubleBackToExitPressedOnce = false
    /**
     * Assigned in onCreate only after onNewIntent has already run on the launch intent, so code
     * reached from onNewIntent must not read it; getNotificationDetail works only from the Context
     * it is given.
     */
    internal lateinit var mSessionManager : SessionManager
    /**
     * Created once when the activity is constructed and used by most request methods;
     * getNotificationDetail, startLiveCast and testStartCheck each create their own ApiInterface
     * instead.
     */
    internal var apiService = ApiClient.getClient().create(ApiInterface::class.java)

    /**
     * Backing lists for the dashboard adapters. The subject, livecast, work and task loaders empty
     * their list and bind an adapter over it before sending the request, then refill the same
     * instance and bind a fresh adapter when data arrives. getInstituteList replaces its list only
     * when a non-empty response comes back.
     */
    var getSelfTestCourseSubject: MutableList<SelfTestCourseSubjectNew.Datum> = mutableListOf()
    var getInstituteList: MutableList<DashboardInstituteList.Datum> = mutableListOf()
    var getWorkListArr: MutableList<WorkModel.Datum> = mutableListOf()
    var getTaskListArr: MutableList<WorkModel.Datum> = mutableListOf()
    var getLivecastArr: MutableList<LivecastPojo> = mutableListOf()
    var TAG = javaClass.name
    /**
     * One progress dialog that updateInstitute shows before its request; no method in this class
     * dismisses it.
     */
    val progressBar = CustomProgressBar()

    /**
     * Called by the system when a new intent reaches the running activity, and also directly from
     * onCreate with the launch intent, so a notification tap is routed whether or not the activity
     * was already running.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        try {
            val bundle=intent?.extras
            if (bundle!=null)
            {
                // A missing extra gives null, and Kotlin's toString on null gives the string
                // "null", so the comparisons below just fail instead of throwing.
                val isFrom = bundle.getString("isFrom").toString()
                val moduleId = bundle.getString("moduleId").toString()
                val notiId = bundle.getString("notiId").toString()
                Log.e("NOTI-->","$isFrom--M-->$moduleId"+"N-->$notiId")

                // Opened from a push notification: route by module id
                if (isFrom == "Notif")
                {
                    // Module 3 opens the announcement list at once; the other listed ids need the
                    // server's notification record first, so they go through
                    // getNotificationDetail, and any other id is ignored.
                    when(moduleId)
                    {
                        "3" -> startActivity(Intent(this, AnnouncementActivity::class.java))
                        "4", "6", "7", "8", "10", "13", "14" -> getNotificationDetail(this,moduleId,notiId)
                    }
                }

            }
        }catch (e:Exception){e.printStackTrace()}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView, or Android throws; together with
        // FLAG_FULLSCREEN this hides both the title bar and the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_teacher_drawer)
        // Notification routing runs here, before mSessionManager is assigned on the next line.
        onNewIntent(intent)
        mSessionManager = SessionManager(this)

        Glide.with(this).load(R.drawable.comming_soon).into(findViewById<ImageView>(R.id.ivComingSoon))


        ivDrawer.setOnClickListener { drawer.openDrawer(GravityCompat.START) }

        // Setting the tint list to null keeps the menu icons in their own drawable colours instead
        // of NavigationView's uniform tint.
        navigation.itemIconTintList = null
        val headerView: View = navigation.inflateHeaderView(R.layout.navigation_header)
        val tvUsername = headerView.findViewById<TextView>(R.id.tvUsername)
        val ivProfilePic = headerView.findViewById<ImageView>(R.id.ivProfilePic)
        // Tapping the header opens the profile and finishes this activity, so pressing back from
        // the profile does not return to this instance.
        headerView.setOnClickListener {
            startActivity(Intent(this, ProfileActivity::class.java))
            finish()
        }
        // Both name labels get the same formatted session value, but onResume reapplies it only to
        // tvUsernmDashboard; the drawer header keeps the value set here.
        tvUsernmDashboard.text = getCapsSentences(mSessionManager.getFromPref("username"))
        tvUsername.text = getCapsSentences(mSessionManager.getFromPref("username"))

        // The photo URL is AppUtils.QUE_CONTAIN_URL + "Upload/" + the stored file name; the avatar
        // placeholder shows while the image loads.
        Glide.with(this@TeacherDrawerActivity)
            .load(AppUtils.QUE_CONTAIN_URL+"Upload/" + mSessionManager.getFromPref("userphoto"))
            .placeholder(R.drawable.ic_header_avtar)
            .into(ivProfilePic)

        // Every destination except logout starts its screen and closes the drawer, so this
        // activity stays on the back stack underneath. Returning true marks the tapped item as
        // selected.
        navigation.setNavigationItemSelectedListener { menuItem: MenuItem ->

            when (menuItem.itemId) {
                R.id.action_subject -> {
                    startActivity(Intent(this, SubjectActivity::class.java))
                    drawer.closeDrawers()
                }
                R.id.action_batch -> {
                    startActivity(Intent(this, MyBatchActivity::class.java))
                    drawer.closeDrawers()
                }

                R.id.action_test -> {
                    startActivity(Intent(this, TeacherWorkActivity::class.java))
                    drawer.closeDrawers()
                }
                R.id.action_task -> {
                    startActivity(Intent(this, TeacherTaskActivity::class.java))
                    drawer.closeDrawers()
                }
                R.id.action_self_test -> {
                    startActivity(Intent(this, SelfTestListActivity::class.java))
                    drawer.closeDrawers()
                }
                R.id.action_liveCast -> {
                    startActivity(Intent(this, TeacherLivecastActivity::class.java))
                    drawer.closeDrawers()
                }
                R.id.action_schedule -> {
                    startActivity(Intent(this, ScheduleTestListActivity::class.java))
                    drawer.closeDrawers()
                }
                R.id.action_my_institute -> {
                    startActivity(Intent(this, InstituteDetailActivity::class.java))
                    drawer.closeDrawers()
                }
                R.id.action_join_institute -> {
                    startActivity(Intent(this, JoinInstituteActivity::class.java))
                    drawer.closeDrawers()
                }
                R.id.action_news -> {
                    startActivity(Intent(this, AnnouncementActivity::class.java))
                    drawer.closeDrawers()
                }
                R.id.action_tandc -> {
                    startActivity(Intent(this, PrivacyPolicyActivity::class.java))
                    drawer.closeDrawers()
                }
                // Logout asks for confirmation in a dialog that neither an outside tap nor the
                // back key can dismiss, so only Yes or No closes it.
                R.id.action_logout -> {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("Logout")
                    builder.setMessage("Are you sure want to logout?")
                    // removeFcmToken builds its parameter map, userid included, synchronously
                    // inside this lambda, so the values are read before clearData wipes the
                    // session on the next line.
                    builder.setPositiveButton("Yes") { _: DialogInterface, _: Int ->
                        removeFcmToken()
                        mSessionManager.clearData()
                        startActivity(Intent(this, LoginActivity::class.java))
                        finish()
                    }
                    builder.setNegativeButton("No") { _: DialogInterface, _: Int -> }
                    val alertDialog = builder.create()
                    alertDialog.setCanceledOnTouchOutside(false)
                    alertDialog.setCancelable(false)
                    alertDialog.show()
                }
            }
            true
        }

        // A tap anywhere on cardInstitute goes through the close button's listener, so it plays
        // the same slide-out.
        cardInstitute.setOnClickListener { ivCloseInstituteCard.performClick() }

        // Registering a listener, even an empty one, makes cardRemoveClick consume its own taps;
        // without it a tap could fall through to a clickable parent such as cardInstitute and
        // close the picker.
        cardRemoveClick.setOnClickListener {  }

        llLearnFromNewInstitute.setOnClickListener {
            startActivity(Intent(this, JoinInstituteActivity::class.java))
        }
        // Makes the picker container visible first, then slides cardRemoveClick down into view
        // over 500 ms with no repeat.
        llChangeInstitute.setOnClickListener {
            cardInstitute.visibility=LinearLayout.VISIBLE
            YoYo.with(Techniques.SlideInDown)
                .duration(500)
                .repeat(0)
                .playOn(cardRemoveClick);
        }
        ivCloseInstituteCard.setOnClickListener {
            // CardAnimationListener receives this activity and handles what follows the slide-out.
            YoYo.with(Techniques.SlideOutUp)
                .duration(500)
                .repeat(0)
                .withListener(CardAnimationListener(this))
                .playOn(cardRemoveClick)
        }

        ivNotification.setOnClickListener {
            startActivity(Intent(this, NotificationActivity::class.java))
        }

        lottieMic.setOnClickListener {
            startActivity(Intent(this, AnnouncementActivity::class.java))
        }

        // One-time loads. The livecast, work and task lists are loaded in onResume instead, and
        // onResume also requests the notification count, so on first launch the count is fetched
        // twice.
        insertFcmToken()
        getSubjectFromCourse()
        getInstituteList()
        getAnnouncementGetForDashboard()
        getNotificationCount()
    }

    /**
     * Fetches the server record for one notification and passes moduleId, this activity and the
     * given context to NotificationDetailCallback; when offline, nothing is sent. Only the
     * parameters and AppUtils are used here, which is why onNewIntent can call it before
     * mSessionManager exists.
     */
    fun getNotificationDetail(context: Context, moduleId: String, notiId: String)
    {
        if (AppUtils.isNetworkAvailable(context,true))
        {
            val apiInterface = ApiClient.getClient().create(ApiInterface::class.java)
            val hashMap = HashMap<String, String>()
            hashMap["TokenId"] = AppUtils.TOKEN_ID
            hashMap["NotificationID"] = notiId
            hashMap["ModuleID"] = moduleId
            apiInterface.getNotificationDetail(hashMap).enqueue(
                NotificationDetailCallback(
                    moduleId,
                    this@TeacherDrawerActivity,
                    context
                )
            )
        }
    }

    /**
     * Asks the server to start livecast liveCastID, sending the user id and name from a
     * SessionManager built on the given context together with IP; a progress dialog stays up for
     * the length of the request.
     */
    fun startLiveCast(context: Context, liveCastID: String, IP: String)
    {
        val mSession = SessionManager(context)
        val apiInterface = ApiClient.getClient().create(ApiInterface::class.java)
        if (AppUtils.isNetworkAvailable(context,true)) {
            val progressDialog = CustomProgressBar()
            progressDialog.show(context, "Start Livecast...")
            val hashMap = HashMap<String, String>()
            hashMap["TokenId"] = AppUtils.TOKEN_ID
            hashMap["UserID"] = mSession.getFromPref("userid")
            hashMap["Name"] =  mSession.getFromPref("username")
            hashMap["LiveCastID"] = liveCastID
            hashMap["IP"] = IP
            apiInterface.startLiveCast(hashMap).enqueue(object : Callback<LiveCastStartPojo> {
                override fun onResponse(call: Call<LiveCastStartPojo>, response: Response<LiveCastStartPojo>) {
                    try {
                        // Status "1" means the server accepted the start. The body is then passed
                        // to LiveCastPermissionListener once Dexter has checked the audio and
                        // camera permissions. Any other status shows the server's msg as a toast.
                        if (response.body()!!.status.toString()=="1")
                        {
                            val startResponse = response.body()!!
                            Dexter.withActivity(this@TeacherDrawerActivity)
                                .withPermissions(
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.MODIFY_AUDIO_SETTINGS,
                                    Manifest.permission.CAMERA
                                )
                                .withListener(LiveCastPermissionListener(this@TeacherDrawerActivity,startResponse)).check()

                        }
                        else
                        {
                            val startResponse = response.body()!!
                            Toast.makeText(this@TeacherDrawerActivity,startResponse.msg,Toast.LENGTH_SHORT).show()
                        }
                    }
                    catch (e: Exception) {e.printStackTrace() }
                    // This sits after the try, so the dialog closes even when a null body makes
                    // one of the !! calls throw.
                    progressDialog.dialog.dismiss()
                }

                override fun onFailure(call: Call<LiveCastStartPojo>, t: Throwable) {
                    Log.e("TAG", t.toString())
                    Toast.makeText(
                        context,
                        "Something went wrong.Please try again later !!",
                        Toast.LENGTH_SHORT
                    ).show()
                    // The failure path also dismisses the dialog, so it never stays on screen
                    // after the request ends.
                    progressDialog.dialog.dismiss()
                }
            })
        }
    }

    /**
     * Loads the dashboard subject list for the current user, institute and user type.
     */
    fun getSubjectFromCourse() {
        if (!AppUtils.isNetworkAvailable(this,true)) return

        // Emptying the list and binding an adapter over it removes stale rows at once, before the
        // response arrives.
        getSelfTestCourseSubject.clear()
        rvDashboardSubject.adapter= DashboardCourseAdapter(getSelfTestCourseSubject,this)

        val hashMap = HashMap<String, String>()
        hashMap["TokenId"] = AppUtils.TOKEN_ID
        hashMap["UserID"] = mSessionManager.getFromPref("userid")
        hashMap["InstituteID"] = mSessionManager.getFromPref("INSTITUTE_ID")
        hashMap["UserTypeID"] = mSessionManager.getFromPref("usertype")
        apiService.getDashboardSubjectList(hashMap).enqueue(object :
            Callback<SelfTestCourseSubjectNew> {
            override fun onResponse(
                call: Call<SelfTestCourseSubjectNew>,
                response: Response<SelfTestCourseSubjectNew>
            ) {
                try {
                    val baseDatumArr = response.body()!!.data
                    // With status "1", a non-null, non-empty data list replaces the rows and shows
                    // the RecyclerView; null or empty data shows tvNoFoundCourse instead. Any
                    // other status leaves both views as they were.
                    if (response.body()!!.status.toString()=="1") {
                        if (!baseDatumArr.isNullOrEmpty()){
                            getSelfTestCourseSubject.clear()
                            getSelfTestCourseSubject.addAll(baseDatumArr)
                            if (getSelfTestCourseSubject.size>0)
                            {
                                rvDashboardSubject.adapter = DashboardCourseAdapter(getSelfTestCourseSubject, this@TeacherDrawerActivity)
                                rvDashboardSubject.visibility = RecyclerView.VISIBLE
                                tvNoFoundCourse.visibility = RecyclerView.GONE
                            }
                            else
                            {
                                rvDashboardSubject.visibility = RecyclerView.GONE
                                tvNoFoundCourse.visibility = RecyclerView.VISIBLE
                            }
                        }
                        else
                        {
                            rvDashboardSubject.visibility = RecyclerView.GONE
                            tvNoFoundCourse.visibility = RecyclerView.VISIBLE
                        }
                    }
                }
                catch (e: Exception) { e.printStackTrace()
                    // A null body or any other exception while binding ends up here and is shown
                    // the same way as an empty course list.
                    rvDashboardSubject.visibility = RecyclerView.GONE
                    tvNoFoundCourse.visibility = RecyclerView.VISIBLE
                }

            }

            override fun onFailure(call: Call<SelfTestCourseSubjectNew>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(
                    this@TeacherDrawerActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
                // Transport failure shows the toast and the same empty state as a response with no
                // subjects.
                rvDashboardSubject.visibility = RecyclerView.GONE
                tvNoFoundCourse.visibility = RecyclerView.VISIBLE
            }
        })
    }

    /**
     * Decides whether lottieMic, which opens the announcement list when tapped, is shown.
     */
    fun getAnnouncementGetForDashboard()
    {
        if (!AppUtils.isNetworkAvailable(this,true)) return

        // The icon is hidden before the request, so it appears only when the server answers with
        // status "1"; failure, another status or a null body leaves it hidden.
        lottieMic.visibility = LottieAnimationView.GONE

        val hashMap = HashMap<String, String>()
        hashMap["TokenId"] = AppUtils.TOKEN_ID
        hashMap["UserID"] = mSessionManager.getFromPref("userid")
        hashMap["InstituteID"] = mSessionManager.getFromPref("INSTITUTE_ID")
        apiService.getAnnouncementGetForDashboard(hashMap).enqueue(object :
            Callback<AnnouncementGetForDashboard> {
            override fun onResponse(call: Call<AnnouncementGetForDashboard>, response: Response<AnnouncementGetForDashboard>) {
                try {
                    if (response.body()!!.status.toString()=="1") {
                        lottieMic.visibility = LottieAnimationView.VISIBLE
                    }
                }catch (e:Exception){e.printStackTrace()}
            }

            override fun onFailure(call: Call<AnnouncementGetForDashboard>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(
                    this@TeacherDrawerActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    fun getNotificationCount()
    {
        // The badge is reset to 0 before the network check, so when offline it reads 0 rather than
        // an old count. Status "1" later replaces it with the string form of data.
        tvNotificationCount.text = "0"

        if (!AppUtils.isNetworkAvailable(this,true)) return

        val hashMap = HashMap<String, String>()
        hashMap["TokenId"] = AppUtils.TOKEN_ID
        hashMap["UserID"] = mSessionManager.getFromPref("userid")
        hashMap["InstituteID"] = mSessionManager.getFromPref("INSTITUTE_ID")
        apiService.getNotificationCount(hashMap).enqueue(object :
            Callback<NotificationCount> {
            override fun onResponse(call: Call<NotificationCount>, response: Response<NotificationCount>) {
                try {
                    if (response.body()!!.status.toString()=="1") { tvNotificationCount.text = response.body()!!.data.toString() }
                }catch (e:Exception){e.printStackTrace()}
            }

            override fun onFailure(call: Call<NotificationCount>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(this@TeacherDrawerActivity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Fetches the institutes the user belongs to, puts the active one's name in tvInstName, and
     * fills the institute picker in rvInstitute.
     */
    fun getInstituteList()
    {
        if (!AppUtils.isNetworkAvailable(this,true)) return

        val hashMap = HashMap<String, String>()
        hashMap["TokenId"] = AppUtils.TOKEN_ID
        hashMap["UserID"] = mSessionManager.getFromPref("userid")
        apiService.getStudentInstituteList(hashMap).enqueue(object :
            Callback<DashboardInstituteList> {
            override fun onResponse(call: Call<DashboardInstituteList>, response: Response<DashboardInstituteList>) {
                try {
                    // A null or empty list, or a status other than "1", leaves the previous list,
                    // adapter and name label in place.
                    val instituteArr = response.body()!!.data
                    if (response.body()!!.status.toString() == "1") {
                        if (!instituteArr.isNullOrEmpty()){
                            getInstituteList.clear()
                            getInstituteList.addAll(instituteArr)

                            if (getInstituteList.size>0)
                            {
                                // i runs with the loop, so getInstituteList[i] is im. If several
                                // entries have active "1", the last one's name is shown; if none
                                // do, tvInstName keeps its earlier text.
                                var i = 0
                                for (im in getInstituteList)
                                {
                                    if (im.active=="1") tvInstName.text = getInstituteList[i].instititeName.toString()
                                    i++
                                }
                                val dashbaordInstituteAdapter=DashbaordInstituteAdapter(getInstituteList,this@TeacherDrawerActivity)
                                rvInstitute.adapter=dashbaordInstituteAdapter
                                // Clicks on picker rows are delivered to
                                // InstituteCardClickListener, which is given this activity.
                                dashbaordInstituteAdapter.myOnClick = InstituteCardClickListener(this@TeacherDrawerActivity)
                            }
                        }
                    }
                }
                catch (e: Exception) { e.printStackTrace() }
            }

            override fun onFailure(call: Call<DashboardInstituteList>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(
                    this@TeacherDrawerActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    /**
     * Loads today's livecasts. This API returns a bare list, so there is no status field to check.
     */
    fun getLivecastList()
    {
        if (!AppUtils.isNetworkAvailable(this,true)) return

        getLivecastArr.clear()
        rvDashboardLivecast.adapter= LivecastAdapter(getLivecastArr, this,"0","0",true)

        val params = HashMap<String, String>()
        params["TokenId"] = AppUtils.TOKEN_ID
        params["UserID"] = mSessionManager.getFromPref("userid")
        params["InstituteID"] = mSessionManager.getFromPref("INSTITUTE_ID")
        apiService.getTodayStudentLivecast(params).enqueue(object : Callback<List<LivecastPojo>> {
            override fun onResponse(call: Call<List<LivecastPojo>>, response: Response<List<LivecastPojo>>) {
                try{
                    val livecastModuleModel = response.body()!!
                    // An empty response skips the refill. Because the list was cleared when the
                    // request was made, the size check below then hides the RecyclerView.
                    if (livecastModuleModel.isNotEmpty())
                    {
                        getLivecastArr.clear()
                        getLivecastArr.addAll(livecastModuleModel)
                        rvDashboardLivecast.adapter= LivecastAdapter(getLivecastArr, this@TeacherDrawerActivity,"0","0",true)
                    }

                    // A null body throws at the !! before this line is reached, leaving the
                    // visibility as it was before the request.
                    if (getLivecastArr.size>0) rvDashboardLivecast.visibility = RecyclerView.VISIBLE else rvDashboardLivecast.visibility = RecyclerView.GONE

                }catch (e:Exception){e.printStackTrace()}

            }

            override fun onFailure(call: Call<List<LivecastPojo>>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(
                    this@TeacherDrawerActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    /**
     * Sends the chosen institute id to the server; the response handling, together with the id and
     * this activity, goes to InstituteUpdateCallback.
     */
    fun updateInstitute(id: String)
    {
        if (AppUtils.isNetworkAvailable(this,true))
        {
            progressBar.show(this, "Get Course...")
            val hashMap = HashMap<String, String>()
            hashMap["TokenId"] = AppUtils.TOKEN_ID
            hashMap["UserID"] = mSessionManager.getFromPref("userid")
            hashMap["InstituteID"] = id
            apiService.getStudentInstituteUpdate(hashMap).enqueue(InstituteUpdateCallback(id,this))
        }
    }

    /**
     * Follows the same clear, bind and refill steps as getLivecastList for today's tests, with an
     * extra check for status "1".
     */
    fun getWorkList()
    {
        if (!AppUtils.isNetworkAvailable(this,true)) return

        getWorkListArr.clear()
        rvDashboardTest.adapter= WorkAdapter(getWorkListArr, this,"0","0",true)

        val params = HashMap<String, String>()
        params["TokenId"] = AppUtils.TOKEN_ID
        params["UserID"] = mSessionManager.getFromPref("userid")
        params["InstituteID"] = mSessionManager.getFromPref("INSTITUTE_ID")
        apiService.getTodayStudentTest(params).enqueue(object : Callback<WorkModel> {
            override fun onResponse(call: Call<WorkModel>, response: Response<WorkModel>) {
                try{
                    val baseDatumArr = response.body()!!.data
                    if (response.body()!!.status.toString() == "1") {
                        if (!baseDatumArr.isNullOrEmpty())
                        {
                            getWorkListArr.clear()
                            getWorkListArr.addAll(baseDatumArr)
                            rvDashboardTest.adapter= WorkAdapter(getWorkListArr, this@TeacherDrawerActivity,"0","0",true)
                        }
                    }

                    // Visibility follows the list size, so a status other than "1" or empty data
                    // hides the list, since it was cleared before the request.
                    if (getWorkListArr.size>0) rvDashboardTest.visibility = RecyclerView.VISIBLE else rvDashboardTest.visibility = RecyclerView.GONE

                }catch (e:Exception){e.printStackTrace()}

            }

            override fun onFailure(call: Call<WorkModel>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(
                    this@TeacherDrawerActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    /**
     * Loads today's tasks. Unlike getWorkList, it never changes rvDashboardTask's visibility, and
     * on failure it only logs, with no toast.
     */
    fun getTaskList()
    {
        if (!AppUtils.isNetworkAvailable(this,true)) return

        getTaskListArr.clear()
        rvDashboardTask.adapter= TaskAdapter(getTaskListArr,this,"0","0")

        val params = HashMap<String, String>()
        params["TokenId"] = AppUtils.TOKEN_ID
        params["UserID"] = mSessionManager.getFromPref("userid")
        params["InstituteID"] = mSessionManager.getFromPref("INSTITUTE_ID")
        apiService.getTodayStudentTask(params).enqueue(object : Callback<WorkModel> {
            override fun onResponse(call: Call<WorkModel>, response: Response<WorkModel>) {
                try{
                    val baseDatumArr = response.body()!!.data
                    if (response.body()!!.status.toString() == "1") {
                        if (!baseDatumArr.isNullOrEmpty())
                        {
                            // Adds to the list without clearing it here; the clear happened when
                            // the request was sent.
                            getTaskListArr.addAll(baseDatumArr)
                            rvDashboardTask.adapter= TaskAdapter(getTaskListArr, this@TeacherDrawerActivity,"0","0")
                        }
                    }

                }catch (e:Exception){e.printStackTrace()}

            }

            override fun onFailure(call: Call<WorkModel>, t: Throwable) { Log.e(TAG, t.toString()) }
        })
    }

    /**
     * Lower-cases the whole string, then capitalises the first letter of each space-separated
     * word, so "jOHN sMITH" becomes "John Smith". An empty word, from empty input or two spaces in
     * a row, makes substring(0, 1) throw, and the catch returns the input unchanged: "a  b" stays
     * "a  b" and "" stays "".
     */
    private fun getCapsSentences(tagName: String): String {
        try {
            val splits = tagName.lowercase(Locale.ROOT).split(" ").toTypedArray()
            val sb = StringBuilder()
            for (i in splits.indices) {
                val eachWord = splits[i]
                if (i > 0 && eachWord.isNotEmpty()) { sb.append(" ") }
                val cap = (eachWord.substring(0, 1)
                    .uppercase(Locale.ROOT)
                        + eachWord.substring(1))
                sb.append(cap)
            }
            return sb.toString()
        }catch (e:java.lang.Exception){
            return tagName
        }
    }

    /**
     * Gets the current FCM registration token asynchronously. On success it stores the token under
     * KEY_FCM_ID through the static SessionManager.setToPref, where removeFcmToken reads it back,
     * and then registers the token with the server for this user. A failed fetch is only logged
     * and nothing is sent.
     */
    fun insertFcmToken() {
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w("TAG", "Fetching FCM registration token failed", task.exception)
                    return@OnCompleteListener
                }

                // Get new FCM registration token
                val token = task.result

                SessionManager.setToPref("KEY_FCM_ID",token)

                val hashMap = HashMap<String, String>()
                hashMap["TokenId"] =AppUtils.TOKEN_ID
                hashMap["UserId"] = mSessionManager.getFromPref("userid")
                hashMap["DeviceTokenId"] =token.toString()
                apiService.deviceTokenInsert(hashMap).enqueue(FcmTokenInsertCallback(
                    this@TeacherDrawerActivity
                ))

            })
    }

    /**
     * Sends the removal and ignores the response; only a transport failure is reported. The toast
     * uses the application context, which stays valid after the activity finishes on logout.
     */
    private fun removeFcmToken()
    {
        val hashMap = HashMap<String, String>()
        hashMap["TokenId"] = AppUtils.TOKEN_ID
        hashMap["UserId"] = mSessionManager.getFromPref("userid")
        hashMap["DeviceTokenId"] = SessionManager.mgetFromPref("KEY_FCM_ID")
        apiService.deviceTokenRemove(hashMap).enqueue(object : Callback<DeviceTokenInsert> {
            override fun onResponse(call: Call<DeviceTokenInsert>, response: Response<DeviceTokenInsert>) { }
            override fun onFailure(call: Call<DeviceTokenInsert>, t: Throwable) {
                Log.e("FCM Remove error-->",t.toString())
                Toast.makeText(this@TeacherDrawerActivity.applicationContext,"FCM Remove error",Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Asks the server whether the test in a notification can be started. A message equal to
     * "Success", ignoring case, opens TaskDetailActivity with the test, course and subject ids,
     * bandId "0" and isFrom "Work". Any other message, including a null body, where the safe call
     * gives null and equals returns false, shows the task-time toast.
     */
    fun testStartCheck(context: Context, workModel: NotificationDetail.Data) {
        if (AppUtils.isNetworkAvailable(context,true))
        {
            val hashMap = HashMap<String, String>()
            hashMap["TokenId"] = AppUtils.TOKEN_ID
            hashMap["TestID"] = workModel.tid.toString()
            hashMap["TestStudentID"] = workModel.tsid.toString()
            // This local apiService hides the field of the same name for the rest of the method.
            val apiService = ApiClient.getClient().create(ApiInterface::class.java)
            apiService.testStartCheck(hashMap).enqueue(object : Callback<InsertWatchedContentModel> {
                    override fun onResponse(call: Call<InsertWatchedContentModel>, response: Response<InsertWatchedContentModel>) {
                        try {
                            val model = response.body()
                            if (model?.message.equals("Success", ignoreCase = true)) {
                                val intent = Intent(this@TeacherDrawerActivity, TaskDetailActivity::class.java)
                                intent.putExtra("testName", workModel.tname.toString())
                                intent.putExtra("testId", workModel.tid.toString())
                                intent.putExtra("testStudentID", workModel.tsid.toString())
                                intent.putExtra("testStatusID", workModel.statusid.toString())
                                intent.putExtra("courseId", workModel.cid.toString())
                                intent.putExtra("subjectId", workModel.sid.toString())
                                intent.putExtra("bandId", "0")
                                intent.putExtra("isFrom", "Work")
                                intent.putExtra("courseName", "")
                                startActivity(intent)
                            } else {
                                Toast.makeText(context, "Please Check Task Time.", Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onFailure(call: Call<InsertWatchedContentModel>, t: Throwable) {
                        Log.e("TAG", t.toString())
                        Toast.makeText(context, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
                    }
                })
        }
    }

    /**
     * Runs after onCreate and again each time the dashboard comes back to the foreground,
     * refreshing the name label and the lists and count that may have changed in other screens.
     */
    override fun onResume() {
        super.onResume()
        tvUsernmDashboard.text = getCapsSentences(mSessionManager.getFromPref("username"))
        getLivecastList()
        getWorkList()
        getTaskList()
        getNotificationCount()
    }

    /**
     * The first back press shows a Snackbar whose Yes action runs the default back handling; a
     * second press within 2000 ms runs it directly. For example, a press at 0 ms sets the flag, a
     * press at 1500 ms exits, and a press at 2500 ms asks again.
     */
    override fun onBackPressed() {
        if (!doubleBackToExitPressedOnce)
        {
            doubleBackToExitPressedOnce = true
            // Html.fromHtml is used only to render the prompt text in white on the Snackbar.
            Snackbar.make(drawer, Html.fromHtml("<font color=\"#ffffff\">Do you really want to exit?</font>"), Snackbar.LENGTH_LONG)
                .setAction("Yes") { super.onBackPressed() }
                .setActionTextColor(resources.getColor(R.color.colorPrimary)).show()
            // Handler() with no argument takes the current thread's looper, which here is the main
            // thread, so the reset runs on the UI thread.
            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
        }
        else super.onBackPressed()
    }

}
