/*
 * Reply model that Gson fills from a JSON object carrying only a status and a message string.
 */
package com.elnoria.multiinstitute.dashboard

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AnnouncementGetForDashboard {
    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null
}
