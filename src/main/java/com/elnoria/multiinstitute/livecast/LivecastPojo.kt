package com.elnoria.multiinstitute.livecast

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One entry of the top-level array that the live-cast lists return. id is non-null because it is
 * put straight into the String-valued request maps.
 */
class LivecastPojo {
    @SerializedName("ID")
    @Expose
    var id: String = ""

    @SerializedName("Name")
    @Expose
    var name: String? = null

    @SerializedName("Subject")
    @Expose
    var subject: String? = null

    @SerializedName("StartTime")
    @Expose
    var startTime: String? = null

    @SerializedName("IsStart")
    @Expose
    var isStart: String? = null

    @SerializedName("IsStartName")
    @Expose
    var isStartName: String? = null

    @SerializedName("Playback")
    @Expose
    var playback: String? = null
}
