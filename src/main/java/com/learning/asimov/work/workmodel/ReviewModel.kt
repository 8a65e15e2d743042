package com.learning.asimov.work.workmodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Shared reply of SetVisited and SetReview.
 */
class ReviewModel {

    @SerializedName("status")
    @Expose
    var status: String? = null

    /**
     * Java-style accessor for callers that use it. Its JVM name differs from the property getter,
     * which already takes getStatus.
     */
    @JvmName("statusValue")
    fun getStatus(): String? = status
}
