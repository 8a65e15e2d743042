/*
 * Gson model for a test-result response: a message, a status and a Data object. Data holds
 * question counts, times, marks, percentage and rank, plus a list of name and mark pairs. Each
 * @SerializedName gives the exact JSON key, and @Expose only matters for a Gson built to exclude
 * fields without it. Every value is a nullable String, so absent keys stay null and callers must
 * parse numbers themselves.
 */
package com.learning.asimov.work.workmodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TestResultSummary {
    @SerializedName("data")
    @Expose
    var data: Data? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    class Data {
        /**
         * JSON keys in Data are case-sensitive and mostly capitalised, so property names can
         * change but annotation values must match the server.
         */
        @SerializedName("Guid")
        @Expose
        var guid: String? = null

        @SerializedName("CourseID")
        @Expose
        var courseID: String? = null

        @SerializedName("TotalQuestion")
        @Expose
        var totalQuestion: String? = null

        @SerializedName("TotalTime")
        @Expose
        var totalTime: String? = null

        @SerializedName("TakenTime")
        @Expose
        var takenTime: String? = null

        @SerializedName("Correct")
        @Expose
        var correct: String? = null

        @SerializedName("Incorrect")
        @Expose
        var incorrect: String? = null

        /**
         * The key is spelled "Unanswerd" exactly, and changing that spelling stops the field from
         * being filled.
         */
        @SerializedName("Unanswerd")
        @Expose
        var unanswerd: String? = null

        @SerializedName("ObtainMark")
        @Expose
        var obtainMark: String? = null

        @SerializedName("Per")
        @Expose
        var per: String? = null

        @SerializedName("Rank")
        @Expose
        var rank: String? = null

        @SerializedName("TotalMark")
        @Expose
        var totalMark: String? = null

        /**
         * Unlike the other Data keys, this one is lowercase; it stays null when the response omits
         * it.
         */
        @SerializedName("markbreakup")
        @Expose
        var markbreakup: List<Markbreakup>? = null
    }

    /**
     * One entry of the breakup list, with its name and mark both kept as text.
     */
    class Markbreakup {
        @SerializedName("Name")
        @Expose
        var name: String? = null

        @SerializedName("Mark")
        @Expose
        var mark: String? = null
    }
}
