package com.elnoria.multiinstitute.otp

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Status reply shared by several calls. data.msg holds the user id for
 * MobileVerification_Get_UserID and a message to show for RegistrationMobileVerification.
 */
class NumberExistModel {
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
