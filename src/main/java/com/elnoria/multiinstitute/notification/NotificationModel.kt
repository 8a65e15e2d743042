/*
 * Notification list reply: data is an object whose notification array Gson reads into Notification
 * entries, each with an id, a module id, a title, a text and a time.
 */
package com.elnoria.multiinstitute.notification

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NotificationModel {
    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("data")
    @Expose
    var data: Data? = null

    class Data {
        @SerializedName("notification")
        @Expose
        var notification: List<Notification>? = null
    }

    /**
     * Notification sits beside Data rather than inside it, so it is referred to as
     * NotificationModel.Notification; time is kept as raw text and never parsed here.
     */
    class Notification {
        @SerializedName("id")
        @Expose
        var id: String? = null

        @SerializedName("moduleid")
        @Expose
        var moduleid: String? = null

        @SerializedName("title")
        @Expose
        var title: String? = null

        @SerializedName("text")
        @Expose
        var text: String? = null

        @SerializedName("time")
        @Expose
        var time: String? = null
    }
}
