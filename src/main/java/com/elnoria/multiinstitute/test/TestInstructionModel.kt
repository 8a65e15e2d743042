/*
 * Gson model of a test's instruction reply. Its data holds the schedule, the duration, the
 * question count and the marks as text, an HTML instruction, and a list of general instruction
 * lines with one title each. Every field starts null, so a key missing from the JSON stays null.
 */
package com.elnoria.multiinstitute.test

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TestInstructionModel {

    @SerializedName("data")
    @Expose
    var data: Data? = null

    /**
     * Dates, duration, count and marks are shown as text. Null or empty hides the row.
     */
    class Data {
        @SerializedName("TestDate")
        @Expose
        var testDate: String? = null

        @SerializedName("EndDate")
        @Expose
        var endDate: String? = null

        @SerializedName("duration")
        @Expose
        var duration: String? = null

        @SerializedName("TotalQue")
        @Expose
        var totalQue: String? = null

        @SerializedName("marks")
        @Expose
        var marks: String? = null

        /**
         * HTML, loaded into a WebView.
         */
        @SerializedName("instruction")
        @Expose
        var instruction: String? = null

        /**
         * Gson fills this with an ArrayList of entries, one for each element of the JSON array,
         * and leaves it null when the key is absent.
         */
        @SerializedName("GeneralInstruction")
        @Expose
        var generalInstruction: ArrayList<GeneralInstruction>? = null
    }

    class GeneralInstruction {
        @SerializedName("title")
        @Expose
        var title: String? = null
    }
}
