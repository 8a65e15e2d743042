/*
 * Task list reply: data is an array read into Datum entries, each with a test name, a subject,
 * start and end dates and a status.
 */
package com.elnoria.multiinstitute.task

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TeacherTaskModel {
    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("data")
    @Expose
    var data: List<Datum>? = null

    class Datum {
        @SerializedName("TestName")
        @Expose
        var testName: String? = null

        @SerializedName("Subject")
        @Expose
        var subject: String? = null

        @SerializedName("StartDate")
        @Expose
        var startDate: String? = null

        @SerializedName("EndDate")
        @Expose
        var endDate: String? = null

        /**
         * This status is per entry and separate from the reply's top-level status, because Gson
         * maps each from its own key, "Status" and "status".
         */
        @SerializedName("Status")
        @Expose
        var status: String? = null
    }
}
