/*
 * Gson data classes for the revision test list response. The root holds status and message strings
 * and a data object whose testlist has one Testlist per test. Each Testlist carries its videos in
 * revvideo and its past attempts in testresult. Every field is nullable and defaults to null, so a
 * key missing from the JSON leaves the field null and readers must check or assert it.
 */
package com.elnoria.multiinstitute.test

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RevisionTestModel {
    @Expose
    @SerializedName("data")
    var data: Data? = null
    @Expose
    @SerializedName("message")
    var message: String? = null
    @Expose
    @SerializedName("status")
    var status: String? = null

    class Testlist{
        @Expose
        @SerializedName("chid")
        var chid: String? = null
        @Expose
        @SerializedName("cnt")
        var cnt: String? = null
        @Expose
        @SerializedName("name")
        var name: String? = null
        @Expose
        @SerializedName("revid")
        var revid: String? = null
        @Expose
        @SerializedName("revvideo")
        var revvideo: List<Revvideo>? = null
        /**
         * Typed Any so Gson accepts whatever JSON type the server sends for this key.
         */
        @Expose
        @SerializedName("rlink")
        var rlink: Any? = null
        @Expose
        @SerializedName("rsid")
        var rsid: String? = null
        /**
         * RevisionTestAdapter compares this with "1" and writes "1" after the first tap on the row
         * name; any other value, null included, counts as not yet shown.
         */
        @Expose
        @SerializedName("showvideo")
        var showvideo: String? = null
        @Expose
        @SerializedName("status")
        var status: String? = null
        @Expose
        @SerializedName("statusid")
        var statusid: String? = null
        @Expose
        @SerializedName("testresult")
        var testresult: List<Testresult>? = null
        @Expose
        @SerializedName("Attempt")
        var attempt: String? = null
    }

    class Revvideo{
        @Expose
        @SerializedName("description")
        var description: String? = null
        @Expose
        @SerializedName("EmbedLink")
        var embedLink: String? = null
        @Expose
        @SerializedName("rvid")
        var rvid: String? = null
        @Expose
        @SerializedName("Thumbnail")
        var thumbnail: String? = null
        @Expose
        @SerializedName("title")
        var title: String? = null
        @Expose
        @SerializedName("videocode")
        var videocode: String? = null
        @Expose
        @SerializedName("videoid")
        var videoid: String? = null
    }

    /**
     * Scores and counts stay strings as sent. RevisionTestResultAdapter parses per as a float and
     * joins omark and tmark, e.g. "7" and "10" into "7/10".
     */
    class Testresult{
        @Expose
        @SerializedName("alink")
        var alink: Any? = null
        @Expose
        @SerializedName("edate")
        var edate: String? = null
        @Expose
        @SerializedName("omark")
        var omark: String? = null
        @Expose
        @SerializedName("per")
        var per: String? = null
        @Expose
        @SerializedName("RevisionId")
        var revisionId: Any? = null
        @Expose
        @SerializedName("RevisionStudentId")
        var revisionStudentId: Any? = null
        @Expose
        @SerializedName("scnt")
        var scnt: String? = null
        @Expose
        @SerializedName("sdate")
        var sdate: String? = null
        @Expose
        @SerializedName("StudentLevel")
        var studentLevel: String? = null
        @Expose
        @SerializedName("tmark")
        var tmark: String? = null
    }

    class Data{
        @Expose
        @SerializedName("testlist")
        var testlist: List<Testlist>? = null
    }
}
