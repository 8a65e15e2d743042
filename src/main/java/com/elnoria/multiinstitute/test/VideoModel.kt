/*
 * Gson model of a video reply: a status and a data object holding the video key and its
 * description, all null until the JSON sets them.
 */
package com.elnoria.multiinstitute.test

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VideoModel {

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("data")
    @Expose
    var data: Data? = null

    /**
     * videocode is the YouTube video key handed to the player.
     */
    class Data {
        @SerializedName("videocode")
        @Expose
        var videocode: String? = null

        @SerializedName("description")
        @Expose
        var description: String? = null
    }
}
