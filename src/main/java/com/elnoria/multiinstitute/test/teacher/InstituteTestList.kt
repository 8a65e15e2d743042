package com.elnoria.multiinstitute.test.teacher

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One page of the institute's test list. Entry keys follow WorkModel's test list.
 */
class InstituteTestList {

    @SerializedName("status")
    @Expose
    var status: String? = null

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

        /**
         * Shown as the exam status text.
         */
        @SerializedName("Status")
        @Expose
        var status: String? = null

        /**
         * Null or empty hides the date row.
         */
        @SerializedName("StartDate")
        @Expose
        var startDate: String? = null

        /**
         * Only "" hides the time row.
         */
        @SerializedName("Duration")
        @Expose
        var duration: String? = null
    }
}
