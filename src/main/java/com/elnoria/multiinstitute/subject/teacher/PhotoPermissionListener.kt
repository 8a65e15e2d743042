package com.elnoria.multiinstitute.subject.teacher

import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import droidninja.filepicker.FilePickerBuilder

/**
 * Opens the photo picker for the folder upload once storage access is granted. The picked photos
 * come back to TeacherDocumentListActivity under request code 111.
 */
class PhotoPermissionListener(private val activity: TeacherDocumentListActivity) : MultiplePermissionsListener {

    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
        // Any denial leaves the picker closed.
        if (report != null && report.areAllPermissionsGranted()) {
            FilePickerBuilder.getInstance()
                .setMaxCount(10)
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
        token?.continuePermissionRequest()
    }
}
