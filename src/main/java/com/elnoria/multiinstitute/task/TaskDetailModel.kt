/*
 * Holds one task's detail response as Gson binds it from JSON. A top-level status and message wrap
 * a Data object, whose sectionList holds SectionList entries. Each section holds SecQueList
 * questions, and each question holds Mcqlist options, while imageFileList sits beside the sections
 * on Data. Each annotated property's JSON key is fixed by @SerializedName, so renaming a Kotlin
 * property leaves the wire format unchanged, but editing the string breaks the binding. Counts,
 * marks, dates and flags all arrive as nullable strings, so callers must parse and null-check
 * them.
 */
package com.elnoria.multiinstitute.task

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every property has an initializer, so Kotlin emits a no-arg constructor that Gson can use to
 * create each instance. Any key missing from the JSON keeps the default shown here: null, false or
 * "0".
 */
class TaskDetailModel {

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    /**
     * Null when the response has no "data" key, so readers must check it before descending into
     * sections.
     */
    @SerializedName("data")
    @Expose
    var data: Data? = null

    var isAnswer: String = "0"

    /**
     * One question inside a section; it is nested rather than inner, so Gson can build it without
     * an outer TaskDetailModel.
     */
    class SecQueList {
        @SerializedName("Test_Que_ID")
        @Expose
        var testQueID: String? = null

        @SerializedName("queid")
        @Expose
        var queid: String? = null

        @SerializedName("quetype")
        @Expose
        var quetype: String? = null

        @SerializedName("quetypename")
        @Expose
        var quetypename: String? = null

        @SerializedName("srno")
        @Expose
        var srno: String? = null

        @SerializedName("mark")
        @Expose
        var mark: String? = null

        @SerializedName("obtainmark")
        @Expose
        var obtainmark: String? = null

        @SerializedName("title")
        @Expose
        var title: String? = null

        @SerializedName("isquecorrect")
        @Expose
        var isquecorrect: String? = null

        @SerializedName("givenanswer")
        @Expose
        var givenanswer: String? = null

        @SerializedName("Answer")
        @Expose
        var answer: String? = null

        @SerializedName("visited")
        @Expose
        var visited: String? = null

        /**
         * Unlike the string flags on this class, this is a Boolean that stays false when the key
         * is absent. Its key is "isSelected" with a capital S, unlike the lowercase "isselected"
         * on Mcqlist.
         */
        @SerializedName("isSelected")
        @Expose
        var isSelected: Boolean = false

        @SerializedName("takentime")
        @Expose
        var takentime: String? = null

        @SerializedName("AveTime")
        @Expose
        var aveTime: String? = null

        @SerializedName("review")
        @Expose
        var review: String? = null

        @SerializedName("explaination")
        @Expose
        var explaination: String? = null

        @SerializedName("hint")
        @Expose
        var hint: String? = null

        @SerializedName("contenttop")
        @Expose
        var contenttop: String? = null

        @SerializedName("secid")
        @Expose
        var secid: String? = null

        @SerializedName("hintused")
        @Expose
        var hintused: String? = null

        @SerializedName("hintmore")
        @Expose
        var hintmore: String? = null

        /**
         * The question's options; null when the key is absent, which callers must tell apart from
         * an empty list.
         */
        @SerializedName("mcqlist")
        @Expose
        var mcqlist: List<Mcqlist>? = null
    }

    class Data {
        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("course")
        @Expose
        var course: String? = null

        @SerializedName("totalque")
        @Expose
        var totalque: String? = null

        @SerializedName("totalmark")
        @Expose
        var totalmark: String? = null

        @SerializedName("obtainmark")
        @Expose
        var obtainmark: String? = null

        @SerializedName("instruction")
        @Expose
        var instruction: String? = null

        @SerializedName("startdate")
        @Expose
        var startdate: String? = null

        @SerializedName("enddate")
        @Expose
        var enddate: String? = null

        @SerializedName("timeduration")
        @Expose
        var timeduration: String? = null

        @SerializedName("hint")
        @Expose
        var hint: String? = null

        @SerializedName("duration")
        @Expose
        var duration: String? = null

        @SerializedName("GAnswer")
        @Expose
        var gAnswer: String? = null

        @SerializedName("remainduration")
        @Expose
        var remainduration: String? = null

        @SerializedName("noofhint")
        @Expose
        var noofhint: String? = null

        @SerializedName("usedhint")
        @Expose
        var usedhint: String? = null

        @SerializedName("GRemarks")
        @Expose
        var gRemarks: String? = null

        @SerializedName("subject")
        @Expose
        var subject: String? = null

        /**
         * Top of the section tree; the key "SectionList" must match the JSON exactly, including
         * case.
         */
        @SerializedName("SectionList")
        @Expose
        var sectionList: List<SectionList>? = null

        @SerializedName("testtype")
        @Expose
        var testtype: String? = null

        @SerializedName("ortype")
        @Expose
        var ortype: String? = null

        @SerializedName("ImageFileList")
        @Expose
        var imageFileList: List<ImageFile>? = null

        @SerializedName("isTimeBase")
        @Expose
        var isTimeBase: String? = null


    }


    class SectionList {
        @SerializedName("SectionID")
        @Expose
        var sectionID: String? = null

        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("instruction")
        @Expose
        var instruction: String? = null

        @SerializedName("mark")
        @Expose
        var mark: String? = null

        @SerializedName("TotalQuestion")
        @Expose
        var totalQuestion: String? = null

        @SerializedName("OutOfQuestion")
        @Expose
        var outOfQuestion: String? = null
        @SerializedName("notes")
        @Expose
        var notes: String? = null

        @SerializedName("AttemptedQuestion")
        @Expose
        var attemptedQuestion: String? = null

        @SerializedName("SecQueList")
        @Expose
        var secQueList: List<SecQueList>? = null

    }

    class Mcqlist {
        @SerializedName("McqID")
        @Expose
        var mcqID: String? = null

        /**
         * Typed Any?, so Gson picks the runtime type from the JSON value: a number becomes Double,
         * a string stays String and an object becomes a map. Callers must check the type before
         * casting.
         */
        @SerializedName("McqQueID")
        @Expose
        var mcqQueID: Any? = null

        @SerializedName("mcqcontent")
        @Expose
        var mcqcontent: String? = null

        @SerializedName("mcqtitle")
        @Expose
        var mcqtitle: String? = null

        @SerializedName("iscorrect")
        @Expose
        var iscorrect: String? = null

        @SerializedName("isselected")
        @Expose
        var isSelected: String? = null
    }

    /**
     * An image entry listed on Data. The "extention" key must match the JSON exactly, spelling
     * included, or the field stays null.
     */
    class ImageFile {
        @SerializedName("imgurl")
        @Expose
        var imgurl: String? = null
        @SerializedName("sr")
        @Expose
        var sr: String? = null
        @SerializedName("extention")
        @Expose
        var extention: String? = null
    }


}
