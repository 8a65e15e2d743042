package com.elnoria.multiinstitute.subject.fragment

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * data holds the HTML page of the custom material.
 */
class MySubjectStudyCustomMaterial {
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
