/*
 * Attendance reply: data holds a list of datasets, each a list of numbers.
 */
package com.elnoria.multiinstitute.subject.fragment

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SubjectAttendancePojo {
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
        @SerializedName("datasets")
        @Expose
        var datasets: List<Dataset>? = null
    }

    /**
     * Values parse as Double, so a JSON integer such as 4 arrives as 4.0, and a missing data key
     * leaves the list null.
     */
    class Dataset {
        @SerializedName("data")
        @Expose
        var data: List<Double>? = null
    }
}
