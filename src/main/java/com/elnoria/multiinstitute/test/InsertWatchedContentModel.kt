package com.elnoria.multiinstitute.test

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Shared reply of InsertActivityData, InsertUser_Topic_Study_Time, InsertUpdateTestTimer and
 * Test_Start_Check. Callers compare message with "Success", ignoring case.
 */
class InsertWatchedContentModel {

    @SerializedName("message")
    @Expose
    var message: String? = null
}
