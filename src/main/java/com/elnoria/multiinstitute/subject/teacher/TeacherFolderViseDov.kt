/*
 * Reply listing the files of one folder: a status, a message and a data array of Datum entries.
 * Each entry has ids, a name, a date, an icon, a link and two access flags, all as strings.
 */
package com.elnoria.multiinstitute.subject.teacher

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TeacherFolderViseDov {
    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    /**
     * A val, so the caller's null check smart-casts it. Gson still fills it by reflection.
     */
    @SerializedName("data")
    @Expose
    val data: List<Datum>? = null

    /**
     * One file entry; every field is a nullable string that stays null when its key is missing.
     */
    class Datum {
        @SerializedName("fileid")
        @Expose
        var fileid: String? = null

        @SerializedName("dataid")
        @Expose
        var dataid: String? = null

        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("date")
        @Expose
        var date: String? = null

        @SerializedName("icon")
        @Expose
        var icon: String? = null

        @SerializedName("ft")
        @Expose
        var ft: String? = null

        @SerializedName("href")
        @Expose
        var href: String? = null

        /**
         * privacy and mobileonly arrive as strings, so callers compare their text rather than
         * testing booleans.
         */
        @SerializedName("privacy")
        @Expose
        var privacy: String? = null

        @SerializedName("mobileonly")
        @Expose
        var mobileonly: String? = null
    }
}
