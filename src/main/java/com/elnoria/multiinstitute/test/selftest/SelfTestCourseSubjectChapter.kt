package com.elnoria.multiinstitute.test.selftest

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Chapters of one course subject to pick for a self test.
 */
class SelfTestCourseSubjectChapter {

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("data")
    @Expose
    var data: List<Datum>? = null

    class Datum {
        @SerializedName("BookID")
        @Expose
        var bookID: String? = null

        @SerializedName("ChapterID")
        @Expose
        var chapterID: String? = null

        @SerializedName("ChapterName")
        @Expose
        var chapterName: String? = null

        /**
         * "1" when the chapter is ticked, "0" or null when not. The screen toggles it.
         */
        @SerializedName("isSelected")
        @Expose
        var isSelected: String? = null
    }
}
