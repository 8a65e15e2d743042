/*
 * Dexter listener that opens the photo picker once every requested permission is granted. The
 * picker allows up to 10 photos, with camera, video and GIFs off, and uses request code 111 on the
 * activity. A null report or any denial opens nothing.
 */
package com.elnoria.multiinstitute.test

import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import droidninja.filepicker.FilePickerBuilder

class PermissionsListener(private val activity: OneByOneViewActivity) : MultiplePermissionsListener {
    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
        if (report != null && report.areAllPermissionsGranted()) {
            FilePickerBuilder.getInstance().setMaxCount(10)
                .enableCameraSupport(false)
                .enableVideoPicker(false)
                .showGifs(false)
                .pickPhoto(activity, 111)
        }
    }

    override fun onPermissionRationaleShouldBeShown(
        permissions: MutableList<PermissionRequest>?,
        token: PermissionToken?
    ) {
        // Continuing lets Dexter go on with the request when a rationale is due, instead of
        // leaving it pending.
        token?.continuePermissionRequest()
    }
}
