/*
 * Registration reply in which data is a single string rather than an object, next to status and
 * message.
 */
package com.elnoria.multiinstitute.registration

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Registration {
    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("data")
    @Expose
    var data: String? = null
}
