package com.elnoria.multiinstitute.test

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Questions of one revision, for an attempt or for reviewing a graded one.
 */
class RevisionTestDetailModel {

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("data")
    @Expose
    var data: Data? = null

    class Data {
        /**
         * Seconds allowed per question. The screen calls toInt() on it, so it is non-null.
         */
        @SerializedName("QueTime")
        @Expose
        var queTime: String = ""

        /**
         * Added to the screen's list as a whole, so it is non-null and starts empty.
         */
        @SerializedName("questions")
        @Expose
        var questions: List<Question> = ArrayList()
    }

    /**
     * questionType "1" is multiple choice (mcq) and "4" is True/False, where answer and
     * givenAnswer are "1" for True and "0" for False. iscorrect is "True" when the given answer
     * was right.
     */
    class Question {
        @SerializedName("QuestionID")
        @Expose
        var questionID: String? = null

        @SerializedName("QuestionType")
        @Expose
        var questionType: String? = null

        /**
         * HTML, loaded into a WebView.
         */
        @SerializedName("title")
        @Expose
        var title: String? = null

        /**
         * Set by the screen when an answer is chosen during an attempt.
         */
        @SerializedName("GivenAnswer")
        @Expose
        var givenAnswer: String? = null

        @SerializedName("Answer")
        @Expose
        var answer: String? = null

        @SerializedName("iscorrect")
        @Expose
        var iscorrect: String? = null

        @SerializedName("mcq")
        @Expose
        var mcq: List<MCQ?>? = null
    }

    /**
     * In a review, isselected and iscorrect are "True" for the chosen and the correct option.
     */
    class MCQ {
        @SerializedName("McqID")
        @Expose
        var mcqID: String? = null

        @SerializedName("mcqtitle")
        @Expose
        var mcqtitle: String? = null

        @SerializedName("isselected")
        @Expose
        var isselected: String? = null

        @SerializedName("iscorrect")
        @Expose
        var iscorrect: String? = null
    }
}
