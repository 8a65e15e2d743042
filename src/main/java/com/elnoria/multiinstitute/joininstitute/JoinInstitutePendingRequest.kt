/*
 * Reply listing pending join requests: data is a JSON array that Gson turns into a list of Datum,
 * one per request.
 */
package com.elnoria.multiinstitute.joininstitute

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class JoinInstitutePendingRequest {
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
        /**
         * The serialized names must match the reply's keys character for character, while the
         * Kotlin names can change freely.
         */
        @SerializedName("InstititeName")
        @Expose
        var instititeName: String? = null

        @SerializedName("InstititeCode")
        @Expose
        var instititeCode: String? = null

        @SerializedName("RequestDate")
        @Expose
        var requestDate: String? = null
    }
}
