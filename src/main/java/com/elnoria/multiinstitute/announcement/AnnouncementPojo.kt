package com.elnoria.multiinstitute.announcement

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AnnouncementPojo {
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
        @SerializedName("announcement")
        @Expose
        var announcement: List<AnnouncementPojo.Announcement>? = null
    }

    /**
     * Inner, as AnnouncementDetailActivity builds its placeholder with AnnouncementPojo().Announcement().
     * rn is the row number that the next page request sends back as "ln".
     */
    inner class Announcement {
        @SerializedName("rn")
        @Expose
        var rn: String = ""

        @SerializedName("title")
        @Expose
        var title: String? = null

        @SerializedName("date")
        @Expose
        var date: String? = null

        @SerializedName("description")
        @Expose
        var description: String? = null
    }
}
