package com.elnoria.multiinstitute.test

import android.app.Activity
import android.app.AlertDialog

/**
 * Pop-ups with a title, a message and yes/no buttons. The colour and type arguments name the
 * pop-up's style and purpose; the plain dialog shown here does not use the colours.
 */
class PopUpStandardDynamic {

    /**
     * Yes calls callback with type; no only closes the pop-up.
     */
    fun alertMsg(
        title: String, message: String, yesText: String, noText: String, colour: String, type: String,
        activity: Activity, callback: ReplaceWithCallback
    ) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(yesText) { _, _ -> callback.onReplaceSubjectCallBackYes(type) }
            .setNegativeButton(noText, null)
            .show()
    }

    /**
     * Same as alertMsg, but only the yes button is shown.
     */
    fun alertMsgWithoutNoButton(
        title: String, message: String, yesText: String, noText: String, colour: String, type: String,
        activity: Activity, callback: ReplaceWithCallback
    ) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(yesText) { _, _ -> callback.onReplaceSubjectCallBackYes(type) }
            .show()
    }

    /**
     * Offers a hint for apiParam. ApiInterface has no call that returns a hint with points, so
     * pressing yes reports that no hint was obtained (result false).
     */
    fun setForInfinityHint(
        title: String, message: String, yesText: String, noText: String, titleColour: String, colour: String,
        activity: Activity, apiParam: ApiHintModel, callback: InfinityHintCallback
    ) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(yesText) { _, _ -> callback.onHintCallBack(false, ApiRespModel()) }
            .setNegativeButton(noText, null)
            .show()
    }
}
