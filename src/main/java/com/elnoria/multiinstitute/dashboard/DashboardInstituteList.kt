/*
 * Gson model for an institute list response: message and status strings plus a data list of Datum
 * entries. Each SerializedName key must match the JSON spelling exactly, including its capitals,
 * or that property keeps its default.
 */
package com.elnoria.multiinstitute.dashboard

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DashboardInstituteList {
    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("data")
    @Expose
    var data: List<DashboardInstituteList.Datum>? = null

    class Datum{

        @SerializedName("institutebgcolor")
        @Expose
        var institutebgcolor: String? = null

        @SerializedName("instituteicon")
        @Expose
        var instituteicon: String? = null

        @SerializedName("institutefontcolor")
        @Expose
        var institutefontcolor: String? = null

        /**
         * Unlike the other fields, this one defaults to an empty string instead of null when the
         * key is missing from the JSON.
         */
        @SerializedName("InstititeID")
        @Expose
        var instititeID: String = ""

        @SerializedName("InstititeName")
        @Expose
        var instititeName: String? = null

        @SerializedName("InstititeCode")
        @Expose
        var instititeCode: String? = null

        /**
         * A value of "1" marks the selected institute; DashbaordInstituteAdapter reads this field
         * and rewrites it in place.
         */
        @SerializedName("Active")
        @Expose
        var active: String? = null
    }
}
