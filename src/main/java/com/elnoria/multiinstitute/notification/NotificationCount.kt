package com.elnoria.multiinstitute.notification

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * data holds the unread count that the dashboard badge shows.
 */
class NotificationCount {
    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("data")
    @Expose
    var data: String? = null
}
