package com.elnoria.multiinstitute.test.selftest

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Courses with their subjects. Shared by Self_Test_Course_Subject and DashboardSubjectList.
 */
class SelfTestCourseSubjectNew {

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("data")
    @Expose
    var data: List<Datum>? = null

    class Datum {
        @SerializedName("CourseID")
        @Expose
        var courseID: String? = null

        @SerializedName("CourseName")
        @Expose
        var courseName: String? = null

        @SerializedName("Subjects")
        @Expose
        var subjects: List<Subject>? = null

        /**
         * CourseAdapter reads these two under capitalised names. They only forward to the fields
         * above and are not separate JSON keys.
         */
        val CourseName: String?
            @JvmName("courseNameAlias") get() = courseName

        val Subjects: List<Subject>?
            @JvmName("subjectsAlias") get() = subjects
    }

    class Subject {
        @SerializedName("CourseID")
        @Expose
        var courseID: String? = null

        @SerializedName("SubjectID")
        @Expose
        var subjectID: String? = null

        @SerializedName("SubjectName")
        @Expose
        var subjectName: String? = null

        /**
         * Handed on as text to the subject click handlers.
         */
        @SerializedName("IsCompetitive")
        @Expose
        var isCompetitive: String? = null

        /**
         * File name of the subject banner under QUE_CONTAIN_URL + "SubjectBanner/".
         */
        @SerializedName("icon")
        @Expose
        var icon: String? = null

        /**
         * CourseAdapter reads these under capitalised names. They only forward to the fields
         * above and are not separate JSON keys.
         */
        val CourseID: String?
            @JvmName("courseIDAlias") get() = courseID

        val SubjectID: String?
            @JvmName("subjectIDAlias") get() = subjectID

        val SubjectName: String?
            @JvmName("subjectNameAlias") get() = subjectName
    }
}
