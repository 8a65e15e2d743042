package com.elnoria.multiinstitute.test.imageUpload

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Reply to UploadTestLiteImage and Profile_Update; only status is read.
 */
class UploadTestLiteImage {

    @SerializedName("status")
    @Expose
    var status: String? = null
}
