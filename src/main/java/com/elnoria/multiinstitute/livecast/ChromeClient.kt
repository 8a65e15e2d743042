package com.elnoria.multiinstitute.livecast

import android.app.Activity
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient

/**
 * Lets the livecast page use the camera and microphone: every resource the page asks for is
 * granted, since the activity has already obtained the runtime permissions.
 */
class ChromeClient(private val activity: Activity) : WebChromeClient() {
    override fun onPermissionRequest(request: PermissionRequest) {
        activity.runOnUiThread { request.grant(request.resources) }
    }
}
