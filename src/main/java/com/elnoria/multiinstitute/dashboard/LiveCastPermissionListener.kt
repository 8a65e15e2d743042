/*
 * Handles the result of a multi-permission request made through Dexter. If every permission is
 * granted, it opens LivecastStreamingWebActivity and passes the live-cast data as the "url" extra.
 * Otherwise it shows a toast, and no activity is started.
 */
package com.elnoria.multiinstitute.dashboard

import android.content.Intent
import android.widget.Toast

import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.elnoria.multiinstitute.livecast.LiveCastStartPojo
import com.elnoria.multiinstitute.livecast.LivecastStreamingWebActivity

class LiveCastPermissionListener(private val activity: DrawerActivity, private val mData: LiveCastStartPojo) : MultiplePermissionsListener {


    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
        if (report.areAllPermissionsGranted()) {
            val intent = Intent(activity, LivecastStreamingWebActivity::class.java)
            // The extra is the string form of mData.data, so a null value here would be passed as
            // the text "null".
            intent.putExtra("url", mData.data.toString())
            activity.startActivity(intent)

        } else {
            Toast.makeText(activity, "Please Allow Permission", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken) {
        // Continues the request without showing any rationale, so the system permission prompt
        // follows straight away.
        token.continuePermissionRequest()
    }
}
