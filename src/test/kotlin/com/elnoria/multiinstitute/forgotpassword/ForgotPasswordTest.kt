/*
 * Runs the password-reset flow from the login screen. A request for an unregistered number is
 * refused, and a registered one gets a code. The code arrives through a simulated SMS User Consent
 * broadcast and fills the OTP field. The reset screen then refuses weak passwords before the new
 * one is stored. A fresh LoginActivity then shows that the old password is refused and the new one
 * accepted. Each screen is built from the Intent the previous one started, so extras travel as
 * they do in the app.
 */
package com.elnoria.multiinstitute.forgotpassword

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.elnoria.multiinstitute.AppTest
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.dashboard.DrawerActivity
import com.elnoria.multiinstitute.login.LoginActivity
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import webservice.WebService

class ForgotPasswordTest : AppTest() {

    @Test
    fun resetByCodeThenLoginWithNewPassword() {
        val login = open(LoginActivity::class.java)
        login.findViewById<View>(R.id.tvForgotPassword).performClick()
        // buildActivity with the started Intent and setup brings the verification screen up
        // through its lifecycle, with the login's extras.
        val verifyScreen = Robolectric.buildActivity(ForgotPasswordVerificationActivity::class.java, started(login))
            .setup().get()
        val mobile = verifyScreen.findViewById<EditText>(R.id.etMobileNo)
        val getOtp = verifyScreen.findViewById<View>(R.id.tvGetOtp)

        // Refused: a number without an account.
        mobile.setText("+91 9876500099")
        getOtp.performClick()
        waitUntil { toast() == "Mobile number not registered" }

        mobile.setText("+91 9876500001")
        getOtp.performClick()
        // The OTP entry row only becomes visible once the service has accepted the number and sent
        // a code.
        waitUntil { verifyScreen.findViewById<View>(R.id.tvVerifyOtp).visibility == View.VISIBLE }

        // The SMS arrives through the SMS User Consent broadcast; the user allows it, and its code verifies.
        val sms = WebService.rows("otps", "Mobile" to "9876500001", "Type" to "2").single()
        // This Intent is only a marker: the screen starts it for a result, and the test answers
        // that same Intent.
        val consent = Intent("com.google.android.gms.auth.api.phone.USER_CONSENT")
        context.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent))
        // The test waits for the receiver to start the consent Intent for a result before
        // replying, so the reply goes to a pending request.
        waitUntil { shadowOf(verifyScreen).peekNextStartedActivityForResult() != null }
        shadowOf(verifyScreen).receiveResult(consent, Activity.RESULT_OK,
            Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms["Message"] as String))
        // The screen pulled the code out of the message text and put it in the field, and the
        // match then moved on to the reset screen.
        assertEquals(sms["OTP"], verifyScreen.findViewById<EditText>(R.id.etOtp).text.toString())
        val resetIntent = started(verifyScreen)
        // The reset screen gets the account's user id as a string extra.
        assertEquals("101", resetIntent.getStringExtra("userId"))
        val reset = Robolectric.buildActivity(ResetPasswordActivity::class.java, resetIntent).setup().get()

        // Refused as the screen checks: an empty password, then one without a capital letter.
        val password = reset.findViewById<EditText>(R.id.etOtp)
        val go = reset.findViewById<View>(R.id.tvGetOtp)
        go.performClick()
        assertEquals("Enter Password", password.error?.toString())
        password.setText("newpass123")
        go.performClick()
        assertEquals("Enter Valid Password", password.error?.toString())
        // Neither refusal reached the service: no ResetPassword call was logged.
        assertEquals(0, WebService.log.count { it.path == "ResetPassword" })

        password.setText("Newpass123")
        go.performClick()
        assertEquals(LoginActivity::class.java.name, started(reset).component!!.className)
        assertEquals("Please Login with new Password", toast())
        // The users row holds the new password as entered.
        assertEquals("Newpass123", WebService.rows("users", "UserID" to "101").single()["Password"])

        // The old password is refused, the new one logs in.
        val again = open(LoginActivity::class.java)
        again.findViewById<EditText>(R.id.etMobileNo).setText("9876500001")
        val loginPassword = again.findViewById<EditText>(R.id.edtPassword)
        loginPassword.setText("student1")
        again.findViewById<View>(R.id.tvContinue).performClick()
        waitUntil { toast() == "Invalid Username/Password" }
        loginPassword.setText("Newpass123")
        // Empties the queue of started activities, so started(again) below returns the one this
        // successful login starts.
        while (shadowOf(again).nextStartedActivity != null) { /* screens started before this login */ }
        again.findViewById<View>(R.id.tvContinue).performClick()
        assertEquals(DrawerActivity::class.java.name, started(again).component!!.className)
    }
}
