package com.elnoria.multiinstitute.test.offlinetest

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Solution images of an offline test.
 */
class TestSolutionFile {

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("data")
    @Expose
    var data: List<Datum>? = null

    class Datum {
        /**
         * The image URL is QUE_CONTAIN_URL + "TestSolutionFiles/" + filename.
         */
        @SerializedName("filename")
        @Expose
        var filename: String? = null
    }
}
