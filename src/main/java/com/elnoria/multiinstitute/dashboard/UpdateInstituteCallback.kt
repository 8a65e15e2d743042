/*
 * Retrofit callback for a request that switches the active institute. On status "1" it stores the
 * new id in SessionManager under INSTITUTE_ID. It then calls the DrawerActivity loaders to refresh
 * the dashboard and rebinds the subject list. The activity's progress dialog is dismissed on every
 * path: success, non-"1" status, an exception, and network failure.
 */
package com.elnoria.multiinstitute.dashboard

import android.util.Log
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.otp.SendOTP
import com.elnoria.multiinstitute.utils.SessionManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdateInstituteCallback(private val id: String, private val activity: DrawerActivity) : Callback<SendOTP> {


    override fun onResponse(call: Call<SendOTP>, response: Response<SendOTP>) {

        try {

            val body = response.body()


                // A null body makes body!! throw, and the catch below absorbs it. In that case,
                // and for any status other than "1", no state is changed.
                if (body!!.status == "1") {
                    SessionManager.setToPref("INSTITUTE_ID", id)


                    activity.getSubjectFromCourse()
                    activity.getInstituteList()
                    activity.getLivecastList()
                    activity.getWorkList()
                    activity.getTaskList()
                    activity.insertFcmToken()
                    activity.getAnnouncementGetForDashboard()
                    activity.getNotificationCount()


                    // Empties the activity's shared list, then hands that same list instance to a
                    // new adapter.
                    activity.getSelfTestCourseSubject.clear()

                    activity.findViewById<RecyclerView>(R.id.rvDashboardSubject).adapter = DashboardCourseAdapter(activity.getSelfTestCourseSubject, activity)


                }


        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This sits outside the try block, so the dialog closes even when the response handling
        // throws.
        activity.progressBar.dialog.dismiss()

    }

    override fun onFailure(call: Call<SendOTP>, t: Throwable) {
        Log.e(activity.TAG, t.toString())
        // A network or conversion failure leaves the stored institute id unchanged.
        Toast.makeText(activity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
        activity.progressBar.dialog.dismiss()

    }


}
