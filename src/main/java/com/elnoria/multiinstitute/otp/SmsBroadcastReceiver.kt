/*
 * Turns the SMS Retriever broadcast into listener calls: on SUCCESS the consent intent from the
 * extras goes to onSuccess, and on TIMEOUT onFailure is called. Any other action or status code is
 * ignored. The listener is a plain var, so it must be set before the broadcast arrives, otherwise
 * the event is dropped.
 */
package com.elnoria.multiinstitute.otp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/**
 * Receives the SMS User Consent broadcast and hands its consent intent to the listener.
 */
class SmsBroadcastReceiver : BroadcastReceiver() {
    var smsBroadcastReceiverListener: SmsBroadcastReceiverListener? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == SmsRetriever.SMS_RETRIEVED_ACTION) {
            // Without extras there is no status to read, so the broadcast is dropped with no
            // listener call.
            val extras = intent.extras ?: return
            val status = extras.get(SmsRetriever.EXTRA_STATUS) as Status?
            when (status?.statusCode) {
                CommonStatusCodes.SUCCESS -> {
                    val messageIntent = extras.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
                    // A success that carries no consent intent calls neither listener method.
                    if (messageIntent != null)
                        smsBroadcastReceiverListener?.onSuccess(messageIntent)
                }
                // Status codes other than SUCCESS and TIMEOUT match no branch and are ignored.
                CommonStatusCodes.TIMEOUT -> smsBroadcastReceiverListener?.onFailure()
            }
        }
    }

    interface SmsBroadcastReceiverListener {
        fun onSuccess(intent: Intent)
        fun onFailure()
    }
}
