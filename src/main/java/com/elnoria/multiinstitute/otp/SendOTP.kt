package com.elnoria.multiinstitute.otp

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * data.msg holds the OTP that was sent. Student_Institute_Update answers in this shape too.
 */
class SendOTP {
    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("data")
    @Expose
    var data: Data? = null

    class Data {
        @SerializedName("msg")
        @Expose
        var msg: String? = null
    }
}
