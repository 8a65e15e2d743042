/*
 * Reply for a single notification: a status, a message and one data object of nine string fields
 * that Gson fills by their exact keys. Nothing here checks or converts the values, so any meaning
 * is given to them by the code that reads them.
 */
package com.elnoria.multiinstitute.notification

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NotificationDetail {
    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("data")
    @Expose
    var data: Data? = null

    /**
     * All fields are nullable strings, and a key missing from the reply leaves its field null.
     */
    class Data {
        @SerializedName("tid")
        @Expose
        var tid: String? = null

        @SerializedName("tsid")
        @Expose
        var tsid: String? = null

        @SerializedName("tname")
        @Expose
        var tname: String? = null

        @SerializedName("ttid")
        @Expose
        var ttid: String? = null

        @SerializedName("cid")
        @Expose
        var cid: String? = null

        @SerializedName("sid")
        @Expose
        var sid: String? = null

        @SerializedName("statusid")
        @Expose
        var statusid: String? = null

        /**
         * isDeclared arrives as a string, so a caller compares its text rather than testing a
         * boolean.
         */
        @SerializedName("isDeclared")
        @Expose
        var isDeclared: String? = null

        @SerializedName("at")
        @Expose
        var at: String? = null
    }
}
