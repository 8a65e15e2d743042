package com.elnoria.multiinstitute.test

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TestDetailModel {

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("data")
    @Expose
    var data: Data? = null

    var isAnswer = "0"

    /**
     * Any field whose key is absent or JSON null stays null, so readers need null checks.
     */
    class Data {
        @SerializedName("duration")
        @Expose
        var duration: String? = null

        @SerializedName("hint")
        @Expose
        var hint: String? = null

        @SerializedName("isTimeBase")
        @Expose
        var isTimeBase: String? = null

        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("noofhint")
        @Expose
        var noofhint: String? = null

        @SerializedName("remainduration")
        @Expose
        var remainduration: String? = null

        @SerializedName("ortype")
        @Expose
        var ortype: String? = null

        @SerializedName("testtype")
        @Expose
        var testtype: String? = null

        @SerializedName("timeduration")
        @Expose
        var timeduration: String? = null

        @SerializedName("totalmark")
        @Expose
        var totalmark: String? = null

        @SerializedName("totalque")
        @Expose
        var totalque: String? = null

        @SerializedName("usedhint")
        @Expose
        var usedhint: String? = null

        @SerializedName("course")
        @Expose
        var course: String? = null

        @SerializedName("subject")
        @Expose
        var subject: String? = null

        /**
         * A missing key leaves this list null, not empty.
         */
        @SerializedName("SectionList")
        @Expose
        var sectionList: List<SectionList>? = null

        @SerializedName("ImageFileList")
        @Expose
        var imageFileList: List<ImageFile>? = null

        /**
         * Java-style accessor for callers that use it. Its JVM name differs from the property's
         * own isTimeBase().
         */
        @JvmName("isTimeBaseValue")
        fun isTimeBase(): String? = isTimeBase
    }

    class SectionList {
        @SerializedName("AttemptedQuestion")
        @Expose
        var attemptedQuestion: String? = null

        @SerializedName("instruction")
        @Expose
        var instruction: String? = null

        @SerializedName("mark")
        @Expose
        var mark: String? = null

        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("notes")
        @Expose
        var notes: String? = null

        @SerializedName("OutOfQuestion")
        @Expose
        var outOfQuestion: String? = null

        @SerializedName("SectionID")
        @Expose
        var sectionID: String? = null

        @SerializedName("TotalQuestion")
        @Expose
        var totalQuestion: String? = null

        @SerializedName("SecQueList")
        @Expose
        var secQueList: List<SecQueList>? = null

        @SerializedName("CorrectAnswerCount")
        @Expose
        var correctAnswerCount: String? = null

        /**
         * Text the offline test screen shows under the section title.
         */
        @SerializedName("SecDetail")
        @Expose
        var secDetail: String? = null

        /**
         * The section's name under the name the submit summary reads. It is the same value as
         * name, not a separate JSON key.
         */
        val sectionName: String?
            get() = name

        /**
         * Java-style accessors for callers that use them. The JVM names differ from the property
         * getters and setters, which already take these names.
         */
        @JvmName("sectionIDValue")
        fun getSectionID(): String? = sectionID

        @JvmName("nameValue")
        fun getName(): String? = name

        fun getSecName(): String? = name

        @JvmName("secDetailValue")
        fun getSecDetail(): String? = secDetail

        @JvmName("instructionValue")
        fun getInstruction(): String? = instruction

        @JvmName("totalQuestionValue")
        fun getTotalQuestion(): String? = totalQuestion

        @JvmName("outOfQuestionValue")
        fun getOutOfQuestion(): String? = outOfQuestion

        @JvmName("attemptedQuestionValue")
        fun getAttemptedQuestion(): String? = attemptedQuestion

        @JvmName("setAttemptedQuestionValue")
        fun setAttemptedQuestion(attemptedQuestion: String?) {
            this.attemptedQuestion = attemptedQuestion
        }

        @JvmName("secQueListValue")
        fun getSecQueList(): List<SecQueList>? = secQueList
    }

    class SecQueList {
        @SerializedName("contenttop")
        @Expose
        var contenttop: String? = null

        @SerializedName("explaination")
        @Expose
        var explaination: String? = null

        @SerializedName("hint")
        @Expose
        var hint: String? = null

        @SerializedName("hintmore")
        @Expose
        var hintmore: String? = null

        @SerializedName("mark")
        @Expose
        var mark: String? = null

        @SerializedName("queid")
        @Expose
        var queid: String? = null

        @SerializedName("hintused")
        @Expose
        var hintused: String? = null

        @SerializedName("givenanswer")
        @Expose
        var givenanswer: String? = null

        @SerializedName("takentime")
        @Expose
        var takentime: String? = null

        @SerializedName("srno")
        @Expose
        var srno: String? = null

        @SerializedName("title")
        @Expose
        var title: String? = null

        @SerializedName("quetype")
        @Expose
        var quetype: String? = null

        @SerializedName("quetypename")
        @Expose
        var quetypename: String? = null

        @SerializedName("AveTime")
        @Expose
        var aveTime: String? = null

        @SerializedName("rm")
        @Expose
        var rm: String? = null

        @SerializedName("visited")
        @Expose
        var visited: String? = null

        @SerializedName("obtainmark")
        @Expose
        var obtainmark: String? = null

        @SerializedName("review")
        @Expose
        var review: String? = null

        @SerializedName("Answer")
        @Expose
        var answer: String? = null

        @SerializedName("isquecorrect")
        @Expose
        var isquecorrect: String? = null

        /**
         * This one is a Boolean, unlike the String flags beside it and unlike Mcqlist.isSelected.
         * The JSON must carry a boolean here.
         */
        @SerializedName("isSelected")
        @Expose
        var isSelected = false

        @SerializedName("secid")
        @Expose
        var secid: String? = null

        @SerializedName("Test_Que_ID")
        @Expose
        var testQueID: String? = null

        @SerializedName("mcqlist")
        @Expose
        var mcqlist: List<Mcqlist>? = null

        /**
         * Flag the student sets on a question, "1" or "0". The property name is the one the test
         * screen uses.
         */
        @SerializedName("isflag")
        @Expose
        var getIsflag: String? = null

        /**
         * Set on the device when the student flags a question; not read from the reply.
         */
        var flag = false

        /**
         * The question's number under the name the hint dialog reads. It is the same value as
         * srno, not a separate JSON key.
         */
        val questionNo: String?
            get() = srno

        /**
         * isSelected under the name some callers use. It reads and writes the same field.
         */
        var selected: Boolean
            @JvmName("selectedValue") get() = isSelected
            @JvmName("setSelectedValue") set(value) {
                isSelected = value
            }

        /**
         * Java-style setters for callers that use them. The JVM names differ from the property
         * setters, which already take these names.
         */
        @JvmName("setSelectedFn")
        fun setSelected(selected: Boolean) {
            isSelected = selected
        }

        @JvmName("setTakentimeValue")
        fun setTakentime(takentime: String?) {
            this.takentime = takentime
        }

        @JvmName("setVisitedValue")
        fun setVisited(visited: String?) {
            this.visited = visited
        }

        @JvmName("setGivenanswerValue")
        fun setGivenanswer(givenanswer: String?) {
            this.givenanswer = givenanswer
        }

        @JvmName("setFlagValue")
        fun setFlag(flag: Boolean) {
            this.flag = flag
        }
    }

    class Mcqlist {
        @SerializedName("iscorrect")
        @Expose
        var iscorrect: String? = null

        @SerializedName("isselected")
        @Expose
        var isSelected: String? = null

        @SerializedName("mcqcontent")
        @Expose
        var mcqcontent: String? = null

        /**
         * Typed Any, so Gson keeps whatever JSON type arrives. A string stays a String, while a
         * number such as 12 becomes the Double 12.0, whose toString() gives "12.0".
         */
        @SerializedName("McqQueID")
        @Expose
        var mcqQueID: Any? = null

        @SerializedName("mcqtitle")
        @Expose
        var mcqtitle: String? = null

        @SerializedName("McqID")
        @Expose
        var mcqID: String? = null

        /**
         * Java-style accessors for callers that use them. The JVM names differ from the
         * property's own isSelected() and setSelected().
         */
        @JvmName("isSelectedValue")
        fun isSelected(): String? = isSelected

        @JvmName("setSelectedValue")
        fun setSelected(selected: String?) {
            isSelected = selected
        }
    }

    class ImageFile {
        @SerializedName("sr")
        @Expose
        var sr: String? = null

        @SerializedName("imgurl")
        @Expose
        var imgurl: String? = null
    }

    /**
     * Element type of a list the test screen declares but never fills or reads.
     */
    class SectionExInstList
}
