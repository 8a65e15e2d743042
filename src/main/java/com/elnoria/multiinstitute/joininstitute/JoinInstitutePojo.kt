/*
 * Gson target for a reply with only a status and a message, each null when its key is missing.
 */
package com.elnoria.multiinstitute.joininstitute

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class JoinInstitutePojo {
    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null
}
