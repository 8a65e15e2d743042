package com.elnoria.multiinstitute.test

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Reply to InsertRevisionAnswer. The caller only logs message.
 */
class AnswerInsert {

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("data")
    @Expose
    var data: Data? = null

    class Data
}
