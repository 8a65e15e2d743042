/*
 * Gson model for a competitive exam template response, made of a status, a message and a list of
 * Datum rows. Each row describes one section by question type, with marks, negative marks,
 * question counts and subject. Every field is a nullable String, numbers included, and is bound to
 * its JSON key through @SerializedName.
 */
package com.elnoria.multiinstitute.test.selftest

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SelfTestCompititiveExamTemplate {

    @SerializedName("data")
    @Expose
    var data: List<Datum>? = null
    @SerializedName("message")
    @Expose
    var message: String? = null
    @SerializedName("status")
    @Expose
    var status: String? = null

    class Datum {

        @SerializedName("QueTypeID")
        @Expose
        var queTypeID: String? = null
        @SerializedName("QueTypeName")
        @Expose
        var queTypeName: String? = null
        @SerializedName("SectionName")
        @Expose
        var sectionName: String? = null
        @SerializedName("Mark")
        @Expose
        var mark: String? = null
        @SerializedName("NegativeMark")
        @Expose
        var negativeMark: String? = null
        @SerializedName("QueCount")
        @Expose
        var queCount: String? = null
        @SerializedName("OutOfQueCount")
        @Expose
        var outOfQueCount: String? = null
        @SerializedName("SubjectName")
        @Expose
        var subjectName: String? = null
        @SerializedName("SubjectID")
        @Expose
        var subjectID: String? = null
        /**
         * Starts as "1", so a row built by the no-arg constructor counts as selected until
         * something sets another value.
         */
        @SerializedName("isSelected")
        @Expose
        var isSelected: String? = "1"

        /**
         * Java-style accessors for callers that use them. The JVM names differ from the
         * property's own isSelected() and setSelected().
         */
        @JvmName("isSelectedValue")
        fun isSelected(): String? = isSelected

        /**
         * Assigns the backing property directly, so this method and the property setter change the
         * same value.
         */
        @JvmName("setSelectedValue")
        fun setSelected(selected: String?) {
            isSelected = selected
        }

    }

}
