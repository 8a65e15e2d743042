/*
 * Reply for one live cast: a status, a message and a data object with the cast's name and
 * description, all nullable strings that stay null when the key is missing.
 */
package com.elnoria.multiinstitute.livecast

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LiveCastDetail {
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
        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("description")
        @Expose
        var description: String? = null
    }
}
