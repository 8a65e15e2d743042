/*
 * Gson target for a response made of a data list, a message and a status, where each Datum
 * describes one assigned test for a user. @SerializedName maps each JSON key to its property.
 * @Expose only matters when the Gson instance is built to exclude fields that lack it. Every
 * property is nullable and starts as null, so a key missing from the JSON stays null instead of
 * failing.
 */
package com.elnoria.multiinstitute.test

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Top-level envelope; callers read data only after checking status, whose values are not fixed
 * here.
 */
class WorkModel {
    @SerializedName("data")
    @Expose
    var data: List<Datum>? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    /**
     * Marks, counts, dates and flags are all kept as strings, so a JSON number under these keys is
     * read as its text and callers parse it themselves.
     */
    class Datum {
        @SerializedName("PK_Test_Student_ID")
        @Expose
        var pKTestStudentID: String? = null

        @SerializedName("FK_UserID")
        @Expose
        var fKUserID: String? = null

        @SerializedName("FK_TestID")
        @Expose
        var fKTestID: String? = null

        @SerializedName("CourseID")
        @Expose
        var courseId: String? = null

        /**
         * Typed Any, so Gson picks the runtime type from the JSON: an object becomes a map, a
         * number a Double, and text a String.
         */
        @SerializedName("Course")
        @Expose
        var course: Any? = null

        @SerializedName("Subject")
        @Expose
        var subject: String? = null

        @SerializedName("TestName")
        @Expose
        var testName: String? = null

        @SerializedName("TestGuID")
        @Expose
        var testGuID: String? = null

        @SerializedName("TotalQue")
        @Expose
        var totalQues: String? = null

        @SerializedName("TestStatusID")
        @Expose
        var testStatusID: String? = null

        @SerializedName("startingdate")
        @Expose
        var startingdate: String? = null

        @SerializedName("enddate")
        @Expose
        var enddate: String? = null

        @SerializedName("assigndate")
        @Expose
        var assigndate: String? = null

        @SerializedName("TestType")
        @Expose
        var testType: String? = null

        @SerializedName("TestObtainMark")
        @Expose
        var testObtainMark: String? = null

        @SerializedName("TestMark")
        @Expose
        var testMark: String? = null

        @SerializedName("TotalMark")
        @Expose
        var totalMark: String? = null

        @SerializedName("Per")
        @Expose
        var per: String? = null

        @SerializedName("Result")
        @Expose
        var result: String? = null

        @SerializedName("Duration")
        @Expose
        var duration: String? = null

        @SerializedName("ColorCode")
        @Expose
        var colorCode: String? = null

        @SerializedName("IsRevision")
        @Expose
        var isRevision: String? = null

        @SerializedName("Evaluation")
        @Expose
        var evaluation: String? = null

        @SerializedName("TotalRevisionTest")
        @Expose
        var totalRevisionTest: String? = null

        @SerializedName("isDeclared")
        @Expose
        var isDeclared: String? = null

        @SerializedName("ExamStatus")
        @Expose
        var examStatus: String? = null

        @SerializedName("Status")
        @Expose
        var status: String? = null

        @SerializedName("RevisionType")
        @Expose
        var revisionType: String? = null

        /**
         * Same as course: the runtime type depends on what the JSON holds, so callers must check
         * it before casting.
         */
        @SerializedName("NegativeMarking")
        @Expose
        var negativeMarking: Any? = null

        @SerializedName("IsInstruction")
        @Expose
        var IsInstruction: String? = null

        @SerializedName("IsTimeBase")
        @Expose
        var isTimeBase: String? = null

        /**
         * Elements are untyped, so each video entry arrives as a generic map, not as a model
         * class.
         */
        @SerializedName("lcmyworkvideolist")
        @Expose
        var lcmyworkvideolist: List<Any?>? = null


    }
}
