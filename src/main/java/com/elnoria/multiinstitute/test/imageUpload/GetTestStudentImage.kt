package com.elnoria.multiinstitute.test.imageUpload

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Images a student has already uploaded for a test, each tied to a section.
 */
class GetTestStudentImage {

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("data")
    @Expose
    var data: List<Datum>? = null

    /**
     * Java-style accessors for callers that use them. The JVM names differ from the property
     * getters, which already take getStatus and getData.
     */
    @JvmName("statusValue")
    fun getStatus(): String? = status

    @JvmName("dataValue")
    fun getData(): List<Datum>? = data

    class Datum {
        /**
         * Sent back as "ID" to RemoveTestLiteImage.
         */
        @SerializedName("id")
        @Expose
        var id: String? = null

        /**
         * Stored file name; the image URL is QUE_CONTAIN_URL + "Upload/" + fileName.
         */
        @SerializedName("FileName")
        @Expose
        var fileName: String? = null

        @SerializedName("SectionID")
        @Expose
        var sectionID: String? = null

        @JvmName("idValue")
        fun getId(): String? = id

        @JvmName("fileNameValue")
        fun getFileName(): String? = fileName

        @JvmName("sectionIDValue")
        fun getSectionID(): String? = sectionID
    }
}
