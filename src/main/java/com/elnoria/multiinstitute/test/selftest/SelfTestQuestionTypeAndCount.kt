/*
 * Gson model for the question-type response: a status, a message and a list of Datum rows whose
 * counts arrive as strings.
 */
package com.elnoria.multiinstitute.test.selftest

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SelfTestQuestionTypeAndCount {

    @SerializedName("data")
    @Expose
    var data: List<Datum>? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null


    class Datum {

        @SerializedName("QueTypeID")
        @Expose
        var queTypeID: String? = null

        @SerializedName("QueTypeName")
        @Expose
        var queTypeName: String? = null

        @SerializedName("QueCount")
        @Expose
        var queCount: String? = null

        /**
         * Holds the count the user picks; it starts at "0" when the JSON omits the key, because
         * the class has a no-argument constructor that Gson can call.
         */
        @SerializedName("AddQueCount")
        @Expose
        var addQueCount: String? = "0"

    }
}
