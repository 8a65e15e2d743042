package com.elnoria.multiinstitute.test.scheduletest

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One entry of the GetTestSchedule reply, which is a top-level JSON array of these.
 */
class GetTestSchedule {

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("course")
    @Expose
    var course: String? = null

    @SerializedName("subject")
    @Expose
    var subject: String? = null

    @SerializedName("date")
    @Expose
    var date: String? = null
}
