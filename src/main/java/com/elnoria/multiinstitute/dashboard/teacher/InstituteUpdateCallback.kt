/*
 * Handles the server reply to a request that changes the stored institute. When the reply body's
 * status is "1", it saves the given id under INSTITUTE_ID and has the activity reload its
 * subjects, institutes, livecasts, work, tasks, announcements and notification count, and send the
 * FCM token again. Any other status reloads nothing. Both callbacks end by dismissing the
 * activity's progress dialog.
 */
package com.elnoria.multiinstitute.dashboard.teacher

import android.util.Log
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.dashboard.DashboardCourseAdapter
import com.elnoria.multiinstitute.otp.SendOTP
import com.elnoria.multiinstitute.utils.SessionManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InstituteUpdateCallback(private val id: String, private val activity: TeacherDrawerActivity) : Callback<SendOTP> {

    override fun onResponse(call: Call<SendOTP>, response: Response<SendOTP>) {
        try {

            // If the body is null, the non-null assertion throws; the catch below swallows it, so
            // nothing is reloaded.
            if (response.body()!!.status == "1") {
                SessionManager.setToPref("INSTITUTE_ID", id)
                activity.getSubjectFromCourse()
                activity.getInstituteList()
                activity.getLivecastList()
                activity.getWorkList()
                activity.getTaskList()
                activity.insertFcmToken()
                activity.getAnnouncementGetForDashboard()
                activity.getNotificationCount()
                activity.getSelfTestCourseSubject.clear()
                // A new adapter is set over the just-cleared list, so the subject list shows empty
                // right away.
                activity.findViewById<RecyclerView>(R.id.rvDashboardSubject).adapter = DashboardCourseAdapter(activity.getSelfTestCourseSubject, activity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This sits outside the try, so the dialog closes on every response, including errors and
        // other statuses.
        activity.progressBar.dialog.dismiss()

    }

    /**
     * Reached when there is no usable response at all, for example a network or parsing failure.
     */
    override fun onFailure(call: Call<SendOTP>, t: Throwable) {
        Log.e(activity.TAG, t.toString())
        Toast.makeText(activity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
        activity.progressBar.dialog.dismiss()
    }
}
