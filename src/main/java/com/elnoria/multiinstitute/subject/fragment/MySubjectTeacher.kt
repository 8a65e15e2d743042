/*
 * Reply whose data array Gson reads into a list of Datum, each holding only a name; the list stays
 * null when data is absent.
 */
package com.elnoria.multiinstitute.subject.fragment

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MySubjectTeacher {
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
        @SerializedName("name")
        @Expose
        var name: String? = null
    }
}
