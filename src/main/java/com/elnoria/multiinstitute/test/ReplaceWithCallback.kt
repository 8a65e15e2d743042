package com.elnoria.multiinstitute.test

/**
 * Called when the yes button of a PopUpStandardDynamic pop-up is pressed.
 */
interface ReplaceWithCallback {
    fun onReplaceSubjectCallBackYes(value: String)
}
