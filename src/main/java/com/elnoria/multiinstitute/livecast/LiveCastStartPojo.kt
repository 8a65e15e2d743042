package com.elnoria.multiinstitute.livecast

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * data holds the URL to open: the stream page, or the recording for a closed session. msg is shown
 * when status is not "1".
 */
class LiveCastStartPojo {
    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("msg")
    @Expose
    var msg: String? = null

    @SerializedName("data")
    @Expose
    var data: String? = null
}
