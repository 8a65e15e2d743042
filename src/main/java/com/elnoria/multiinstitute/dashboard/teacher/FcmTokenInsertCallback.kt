/*
 * Handles the result of a Retrofit call that inserts a device token: a server response, successful
 * or not, triggers nothing, while a network or conversion failure is logged and shown as a short
 * toast.
 */
package com.elnoria.multiinstitute.dashboard.teacher

import android.util.Log
import android.widget.Toast

import com.elnoria.multiinstitute.dashboard.DeviceTokenInsert

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FcmTokenInsertCallback(private val activity: TeacherDrawerActivity) :
    Callback<DeviceTokenInsert> {

    override fun onResponse(
        call: Call<DeviceTokenInsert>,
        response: Response<DeviceTokenInsert>
    ) {
    }

    override fun onFailure(call: Call<DeviceTokenInsert>, t: Throwable) {
        Log.e("FCM Insert error-->", t.toString())
        Toast.makeText(
            activity.applicationContext,
            "Something went wrong.Please try again later !!",
            Toast.LENGTH_SHORT
        ).show()
    }
}
