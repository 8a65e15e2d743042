package com.learning.asimov.work.workmodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Shared reply of InsertTestAnswer, SubmitTest, InsertQueTakenTime, SubmitTask and
 * InsertTaskAnswer. Only status is read; "1" means success.
 */
class TestAnswerInsert {

    @SerializedName("status")
    @Expose
    var status: String? = null
}
