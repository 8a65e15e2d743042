package com.elnoria.multiinstitute.subject.teacher

import android.content.Intent

import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

/**
 * Opens the system picker for one document once storage access is granted. The picked file's Uri
 * comes back to TeacherDocumentListActivity under request code 4778.
 */
class DocumentPermissionListener(private val activity: TeacherDocumentListActivity) : MultiplePermissionsListener {

    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
        // Any denial leaves the picker closed.
        if (report != null && report.areAllPermissionsGranted()) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "*/*"
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            activity.startActivityForResult(intent, 4778)
        }
    }

    override fun onPermissionRationaleShouldBeShown(
        permissions: MutableList<PermissionRequest>?,
        token: PermissionToken?
    ) {
        token?.continuePermissionRequest()
    }
}
