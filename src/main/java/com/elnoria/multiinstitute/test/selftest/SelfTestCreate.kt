package com.elnoria.multiinstitute.test.selftest

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Reply to Self_Test_Create. A status other than "1" means there were not enough questions.
 */
class SelfTestCreate {

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("data")
    @Expose
    var data: Data? = null

    /**
     * Ids of the created test, passed on to Test_Start_Check and the test screen.
     */
    class Data {
        @SerializedName("TestID")
        @Expose
        var testID: String? = null

        @SerializedName("TestStudentID")
        @Expose
        var testStudentID: String? = null

        @SerializedName("TestName")
        @Expose
        var testName: String? = null
    }
}
