package com.elnoria.multiinstitute.test

/**
 * Reply to a hint request: whether it succeeded, the points shown as the pop-up title and the
 * hint text.
 */
class ApiRespModel {
    var isSuccess: Boolean? = null
    var mPoint: String? = null
    var hintSuggestion: String? = null
}
