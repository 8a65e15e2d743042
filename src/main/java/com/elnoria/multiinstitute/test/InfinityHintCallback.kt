package com.elnoria.multiinstitute.test

/**
 * Receives the outcome of a hint request made from PopUpStandardDynamic.setForInfinityHint.
 * result is false when no hint was obtained.
 */
interface InfinityHintCallback {
    fun onHintCallBack(result: Boolean, apiResp: ApiRespModel)
}
