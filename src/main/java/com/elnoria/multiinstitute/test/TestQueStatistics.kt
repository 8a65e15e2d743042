package com.elnoria.multiinstitute.test

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Answered and unanswered counts shown in the confirm dialog before a test is submitted.
 */
class TestQueStatistics {

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("data")
    @Expose
    var data: Data? = null

    /**
     * Java-style accessors for callers that use them. The JVM names differ from the property
     * getters, which already take getStatus and getData.
     */
    @JvmName("statusValue")
    fun getStatus(): String? = status

    @JvmName("dataValue")
    fun getData(): Data? = data

    /**
     * Counts arrive as strings and are only shown as text.
     */
    class Data {
        @SerializedName("TotalQuestion")
        @Expose
        var totalQuestion: String? = null

        @SerializedName("Answerd")
        @Expose
        var answerd: String? = null

        @SerializedName("Unanswerd")
        @Expose
        var unanswerd: String? = null

        @JvmName("totalQuestionValue")
        fun getTotalQuestion(): String? = totalQuestion

        @JvmName("answerdValue")
        fun getAnswerd(): String? = answerd

        @JvmName("unanswerdValue")
        fun getUnanswerd(): String? = unanswerd
    }
}
