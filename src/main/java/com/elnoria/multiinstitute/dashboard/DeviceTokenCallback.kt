/*
 * Retrofit callback for a device-token insert call: a received response, whether success or error
 * code, is not acted on, while a failed call is logged and reported with a short toast through the
 * activity's application context.
 */
package com.elnoria.multiinstitute.dashboard

import android.util.Log
import android.widget.Toast

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeviceTokenCallback(private val drawerActivity: DrawerActivity?) : Callback<DeviceTokenInsert> {
    override fun onResponse(call: Call<DeviceTokenInsert>, response: Response<DeviceTokenInsert>) {

    }

    override fun onFailure(call: Call<DeviceTokenInsert>, t: Throwable) {
        Log.e("FCM Insert error-->", t.toString())
        Toast.makeText(drawerActivity!!.applicationContext, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
    }

}
