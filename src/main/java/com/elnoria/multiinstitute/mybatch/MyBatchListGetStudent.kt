/*
 * Reply with a list of entries: data is a JSON array read into Datum objects, each holding a name
 * and a uid, and the list stays null when data is absent.
 */
package com.elnoria.multiinstitute.mybatch

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MyBatchListGetStudent {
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

        @SerializedName("uid")
        @Expose
        var uid: String? = null
    }
}
