package com.elnoria.multiinstitute.test

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Reply to Test_Status_Check. Callers read data without a null check, so it starts as an empty
 * Data; a JSON null still replaces it with null.
 */
class TestStatusPojo {

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("data")
    @Expose
    var data: Data = Data()

    class Data {
        @SerializedName("StatusId")
        @Expose
        var statusId: String? = null

        @SerializedName("StatusName")
        @Expose
        var statusName: String? = null

        /**
         * "1" opens the result review after the test closes.
         */
        @SerializedName("swr")
        @Expose
        var swr: String? = null
    }
}
