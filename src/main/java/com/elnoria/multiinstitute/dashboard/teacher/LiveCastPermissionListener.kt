/*
 * Acts on the result of a Dexter multi-permission request for a livecast. Only when every
 * requested permission is granted does it open LivecastStreamingWebActivity, passing the start
 * reply's data as the "url" extra; otherwise it shows a toast and opens nothing.
 */
package com.elnoria.multiinstitute.dashboard.teacher

import android.content.Intent
import android.widget.Toast
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.elnoria.multiinstitute.livecast.LiveCastStartPojo
import com.elnoria.multiinstitute.livecast.LivecastStreamingWebActivity

internal class LiveCastPermissionListener(private val activity: TeacherDrawerActivity, private val pojo: LiveCastStartPojo) : MultiplePermissionsListener {

    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
        if (report.areAllPermissionsGranted()) {

            val intent = Intent(activity, LivecastStreamingWebActivity::class.java)
            intent.putExtra("url", pojo.data.toString())
            activity.startActivity(intent)
        } else {
            Toast.makeText(activity, "Please Allow Permission", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken) {
        // This resumes the request without showing the user any explanation first.
        token.continuePermissionRequest()
    }
}
