/*
 * Dexter listener that opens the photo picker once every requested permission is granted, for up
 * to 10 photos with camera, video and GIFs turned off. Results go back to the activity under
 * request code 111.
 */
package com.elnoria.multiinstitute.test.offlinetest

import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import droidninja.filepicker.FilePickerBuilder

class FilePermissionListener(private val activity: OfflineViewActivity) :
    MultiplePermissionsListener {

    /**
    File Permission Listener
     */
    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
        // A null report, or any denied permission, does nothing: no picker opens and no message is
        // shown.
        report?.let {
            if (report.areAllPermissionsGranted()) {
                // permission is granted, open the photo picker
                FilePickerBuilder.instance
                    .setMaxCount(10) //optional
                    .enableCameraSupport(false)
                    .enableVideoPicker(false)
                    .showGifs(false)
                    .pickPhoto(activity, 111)
            }
        }
    }

    override fun onPermissionRationaleShouldBeShown(
        permissions: MutableList<PermissionRequest>?,
        token: PermissionToken?
    ) {
        // Continuing the token asks the system again without showing an explanation first. A null
        // token leaves the call with no effect.
        token?.continuePermissionRequest()
    }

}
