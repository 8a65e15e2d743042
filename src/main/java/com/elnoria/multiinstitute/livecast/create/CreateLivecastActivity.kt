/*
 * Lets the user pick a course, then one of that course's subjects, and then a date and time.
 * Tapping the course field fetches the course list from the server and shows it in a dialog.
 * Choosing a course stores its id, clears any chosen subject and copies that course's subjects
 * into getSelfTestSubject, which the subject dialog later lists. The subject dialog will not open
 * until courseId is set, so a course must be chosen first. The time field opens a date picker that
 * chains into a time picker.
 */
package com.elnoria.multiinstitute.livecast.create

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.test.selftest.SelfTestCourseSubjectNew
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.SessionManager

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Objects

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateLivecastActivity: AppCompatActivity() {
    /**
     * Assigned in onCreate before any click listener can fire; getSubjectFromCourse reads the user
     * id, institute id and user type from it.
     */
    internal lateinit var mSessionManager: SessionManager
    internal var apiService = ApiClient.getClient().create(ApiInterface::class.java)
    var TAG = javaClass.name
    /**
     * Holds the courses from the last successful response; the course dialog's adapter wraps this
     * same list, and click positions index into it.
     */
    var getSelfTestCourseSubject: MutableList<SelfTestCourseSubjectNew.Datum> = ArrayList()
    /**
     * Holds the subjects of the currently chosen course; it is refilled on each course choice and
     * read by the subject dialog.
     */
    var getSelfTestSubject: MutableList<SelfTestCourseSubjectNew.Subject> = ArrayList()

    /**
     * An empty string means nothing is selected; courseId == "" blocks the subject dialog, and
     * choosing a new course resets subjectId back to "".
     */
    var subjectId = ""
    var courseId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_livecast)
        mSessionManager = SessionManager(this)

        findViewById<TextView>(R.id.tvCourse).setOnClickListener { getSubjectFromCourse()}

        findViewById<TextView>(R.id.tvSubject).setOnClickListener {

            // Subjects come only from the chosen course, so with no course there is nothing
            // meaningful to list.
            if (courseId==""){
                Toast.makeText(this,"Please Select Course", Toast.LENGTH_SHORT).show()
            }else{

                val dialog= Dialog(this)
                // Back presses and outside touches do not close the dialog; only the close icon or
                // picking a subject does.
                dialog.setCancelable(false)
                dialog.setContentView(R.layout.dialog_select_course_subject)
                dialog.findViewById<TextView>(R.id.tvName).text = "Select Subject"

                dialog.findViewById<ImageView>(R.id.ivCloseDialog).setOnClickListener {
                    dialog.dismiss()
                }
                // A fresh adapter is built each time the dialog opens, wrapping the shared list,
                // so it shows the subjects of the latest course choice.
                val adapter= LiveCastSubjectAdapter(getSelfTestSubject,this)
                dialog.findViewById<RecyclerView>(R.id.rvCourse).adapter=adapter
                adapter.myOnClick= object :LiveCastSubjectAdapter.MyOnClick{
                    override fun onClick(pos: Int) {
                        // pos is the adapter position, which indexes the same getSelfTestSubject
                        // list the adapter displays.
                        findViewById<TextView>(R.id.tvSubject).text = getSelfTestSubject[pos].subjectName.toString()
                        subjectId = getSelfTestSubject[pos].subjectID.toString()
                        dialog.dismiss()
                    }

                }

                dialog.show()
                // The size is applied after show(); for example, a 1080x2340 screen gives a
                // 972x2106 dialog.
                val width = (resources.displayMetrics.widthPixels * 0.90).toInt()
                val height = (resources.displayMetrics.heightPixels * 0.90).toInt()
                Objects.requireNonNull(dialog.window).setLayout(width, height)
                // Replaces the window's default background with a transparent one.
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }

        findViewById<TextView>(R.id.tvTime).setOnClickListener { showDateTimePicker()  }

    }

    /**
     * Opens a date picker preset to today, then a time picker preset to the current time in
     * 12-hour mode, and collects both choices in one Calendar.
     */
    fun showDateTimePicker() {
        // Get Current Date
        val current = Calendar.getInstance()
        // date collects the picked values, while current only supplies the pickers' starting values for
        // now.
        val date = Calendar.getInstance()
        val mYear = current.get(Calendar.YEAR)
        val mMonth = current.get(Calendar.MONTH)
        val mDay = current.get(Calendar.DAY_OF_MONTH)



        // DatePickerDialog months are zero-based, like Calendar.MONTH, so mMonth and monthOfYear
        // pass through without adjustment.
        val datePickerDialog = DatePickerDialog(
            this,
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->

                date.set(year, monthOfYear, dayOfMonth)

                // The time picker is built only after a date is set, so cancelling the date picker
                // means no time picker appears.
                val timePickerDialog = TimePickerDialog(
                    this, { view, hourOfDay, minute ->
                        date.set(Calendar.HOUR_OF_DAY, hourOfDay)
                        // Seconds and milliseconds keep the values they had when date was created,
                        // because only the hour and minute are set here.
                        date.set(Calendar.MINUTE, minute)
                        Log.v(TAG, "-->  " + date.time)

                        // KK gives the hour as 00–11 and aaa gives the AM/PM marker, so 13:05
                        // formats as "01-05-PM" in an English locale.
                        val timeFormat: SimpleDateFormat = SimpleDateFormat("KK-mm-aaa", Locale.getDefault())
                        val dayFormat: SimpleDateFormat = SimpleDateFormat("dd", Locale.getDefault())

                        val finalDate = dayFormat.format(date.time)
                        val finalTime = timeFormat.format(date.time)
                        Log.e(TAG, "DATE-->  " + finalDate)
                        Log.e(TAG, "TIME-->  " + finalTime)

                    },
                    current.get(Calendar.HOUR_OF_DAY), current.get(Calendar.MINUTE), false
                )
                timePickerDialog.show()


            }, mYear, mMonth, mDay
        )

        datePickerDialog.show()
    }

    fun getSubjectFromCourse() {
        // The request is sent only when the network check passes.
        if (AppUtils.isNetworkAvailable(this, true)) {
            // Clearing here drops stale courses before the new request starts.
            getSelfTestCourseSubject.clear()
            val params = HashMap<String, String>()
            params["TokenId"] = AppUtils.TOKEN_ID
            params["UserID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID)
            params["InstituteID"] = mSessionManager.getFromPref(SessionManager.INSTITUTE_ID)
            params["UserTypeID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_TYPE)

            // enqueue runs the call asynchronously; Retrofit on Android delivers the callbacks on
            // the main thread, so the dialog can be built directly.
            apiService.getDashboardSubjectList(params).enqueue(object : Callback<SelfTestCourseSubjectNew> {
                override fun onResponse(
                    call: Call<SelfTestCourseSubjectNew>,
                    response: Response<SelfTestCourseSubjectNew>
                ) {

                    // A null body or a null data list throws inside this block and is caught
                    // below. A status other than "1" or an empty list shows nothing and gives the
                    // user no message.
                    try {
                        val list = response.body()!!.data
                        if (response.body()!!.status.toString() == "1") {
                            if (list?.isNotEmpty()!!) {
                                // The list is cleared again so it holds only this response's
                                // courses.
                                getSelfTestCourseSubject.clear()
                                getSelfTestCourseSubject.addAll(list)

                                val dialog = Dialog(this@CreateLivecastActivity)
                                dialog.setCancelable(false)
                                dialog.setContentView(R.layout.dialog_select_course_subject)
                                dialog.findViewById<TextView>(R.id.tvName).text = "Select Course"

                                dialog.findViewById<ImageView>(R.id.ivCloseDialog).setOnClickListener {
                                    dialog.dismiss()
                                }
                                val adapter = LiveCastCourseAdapter(getSelfTestCourseSubject,this@CreateLivecastActivity)
                                dialog.findViewById<RecyclerView>(R.id.rvCourse).adapter = adapter
                                adapter.myOnClick = object : LiveCastCourseAdapter.MyOnClick {
                                    override fun onClick(pos: Int) {
                                        dialog.dismiss()
                                        findViewById<TextView>(R.id.tvCourse).text = getSelfTestCourseSubject[pos].courseName.toString()
                                        courseId = getSelfTestCourseSubject[pos].courseID.toString()
                                        // The subject is reset because any earlier subject belongs
                                        // to the previous course.
                                        findViewById<TextView>(R.id.tvSubject).text = ""
                                        subjectId = ""
                                        getSelfTestSubject.clear()
                                        // A course with null subjects leaves getSelfTestSubject
                                        // empty, so the subject dialog opens with no rows.
                                        getSelfTestCourseSubject[pos].subjects?.let { getSelfTestSubject.addAll(it) }
                                    }
                                }

                                dialog.show()
                                val width = (resources.displayMetrics.widthPixels * 0.90).toInt()
                                val height = (resources.displayMetrics.heightPixels * 0.90).toInt()
                                Objects.requireNonNull(dialog.window).setLayout(width, height)
                                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Called for transport or conversion failures: the error is logged and a generic
                // toast is shown.
                override fun onFailure(call: Call<SelfTestCourseSubjectNew>, t: Throwable) {
                    Log.e(TAG, t.toString())
                    Toast.makeText(
                        this@CreateLivecastActivity,
                        "Something went wrong.Please try again later !!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
        }
    }



}
