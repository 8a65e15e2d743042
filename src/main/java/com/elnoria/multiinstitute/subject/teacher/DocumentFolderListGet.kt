/*
 * Reply with a data array that Gson reads into Datum entries of an id and a name, leaving the list
 * null when data is absent.
 */
package com.elnoria.multiinstitute.subject.teacher

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DocumentFolderListGet {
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
        @SerializedName("id")
        @Expose
        var id: String? = null

        @SerializedName("name")
        @Expose
        var name: String? = null
    }
}
