/*
 * Walks a new user from the login screen through the number check by OTP, the policy pages and
 * every refusal on the sign-up form, up to a saved account. The OTP screen's buttons rely on the
 * service, so the test waits for a toast or for the verify button to appear. It takes the real
 * code from the service's otps table. Sign-up refusals are read field by field from each error. No
 * Registration call may go out until the form passes, and the final checks read the new users row
 * and the stored session.
 */
package com.elnoria.multiinstitute.registration

import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.elnoria.multiinstitute.AppTest
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.joininstitute.JoinInstituteActivity
import com.elnoria.multiinstitute.login.LoginActivity
import com.elnoria.multiinstitute.otp.OtpVerificationActivity
import com.elnoria.multiinstitute.utils.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import webservice.WebService

class SignUpTest : AppTest() {

    @Test
    fun newUserVerifiesNumberAndSignsUp() {
        val login = open(LoginActivity::class.java)
        // The sign-up card leads to the number check first, not straight to the form.
        login.findViewById<View>(R.id.cvSignUp).performClick()
        val otpIntent = started(login)
        assertEquals(OtpVerificationActivity::class.java.name, otpIntent.component!!.className)
        val otpScreen = Robolectric.buildActivity(OtpVerificationActivity::class.java, otpIntent).setup().get()
        val mobile = otpScreen.findViewById<EditText>(R.id.etMobileNo)
        val getOtp = otpScreen.findViewById<View>(R.id.tvGetOtp)

        // Refused: a short number, then a number that already has an account.
        mobile.setText("+91 98765")
        getOtp.performClick()
        assertEquals("Enter Valid Mobile No.", toast())
        mobile.setText("+91 9876500001")
        getOtp.performClick()
        // An existing account's number is refused only once the service answers, and the Get OTP
        // button stays shown.
        waitUntil { toast() == "Mobile number already registered" }
        assertEquals(View.VISIBLE, getOtp.visibility)

        mobile.setText("+91 9876500077")
        getOtp.performClick()
        val verify = otpScreen.findViewById<View>(R.id.tvVerifyOtp)
        // The verify button appears only once an OTP has been sent.
        waitUntil { verify.visibility == View.VISIBLE }
        // The code sent is read from the service's otps table: row type "1" for this number, with
        // the prefix gone.
        val sms = WebService.rows("otps", "Mobile" to "9876500077", "Type" to "1").single()
        val code = sms["OTP"] as String
        assertEquals(true, (sms["Message"] as String).contains(code))

        // A wrong code is refused: the screen stays.
        val etOtp = otpScreen.findViewById<EditText>(R.id.etOtp)
        // Picks a code that must differ from the real one: "1234" unless the real code is "1234",
        // in which case "4321".
        etOtp.setText(if (code == "1234") "4321" else "1234")
        verify.performClick()
        // A refused code starts no screen.
        assertNull(shadowOf(otpScreen).peekNextStartedActivity())

        etOtp.setText(code)
        verify.performClick()
        assertEquals("OTP Verified Successfully", toast())
        val regIntent = started(otpScreen)
        // The number is handed on without its prefix: "+91 9876500077" arrives as "9876500077".
        assertEquals("9876500077", regIntent.getStringExtra("mobileno"))
        val reg = Robolectric.buildActivity(RegistrationActivity::class.java, regIntent).setup().get()

        // The terms and the privacy links open the policy page.
        reg.findViewById<View>(R.id.tvTandC).performClick()
        // The terms link opens the policy screen.
        assertEquals(PrivacyPolicyActivity::class.java.name, started(reg).component!!.className)
        reg.findViewById<View>(R.id.tvPrivacy).performClick()
        // The privacy link starts the same screen, which is built here to check its title and
        // page.
        val page = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, started(reg)).setup().get()
        assertEquals("Privacy Policy", page.findViewById<TextView>(R.id.txtSubjectName).text.toString())
        assertEquals("https://portal.example/PrivacyPolicy.html",
            shadowOf(page.findViewById<WebView>(R.id.wvTandC)).lastLoadedUrl)

        // Each empty or bad field is refused with its message.
        val first = reg.findViewById<EditText>(R.id.etFirstName)
        val last = reg.findViewById<EditText>(R.id.etLastName)
        val email = reg.findViewById<EditText>(R.id.etEmailId)
        val password = reg.findViewById<EditText>(R.id.etPassword)
        val signUp = reg.findViewById<View>(R.id.tvSignUp)
        // Presses sign-up and expects this field's error. Each call leaves earlier fields valid,
        // so only the next field in order can be refused.
        fun refused(field: EditText, message: String) {
            signUp.performClick()
            assertEquals(message, field.error?.toString())
        }
        refused(first, "Enter First Name")
        first.setText("Mira")
        refused(last, "Enter Last Name")
        last.setText("Joshi")
        email.setText("mira@")
        refused(email, "Enter Valid Email Id")
        email.setText("mira@example.com")
        refused(password, "Enter Password")
        // A password can be present yet still be refused as not valid.
        password.setText("weakpass1")
        refused(password, "Enter Valid Password")
        password.setText("Strong123")
        signUp.performClick()
        // With the fields valid, the terms checkbox is checked before the privacy one.
        assertEquals("Please Accept Term and Condition to Continue", toast())
        reg.findViewById<CheckBox>(R.id.cbTandc).isChecked = true
        signUp.performClick()
        assertEquals("Please Accept Privacy Policy to Continue", toast())
        reg.findViewById<CheckBox>(R.id.cbPrivacy).isChecked = true
        reg.findViewById<View>(R.id.rbFemale).performClick()
        // No refusal may have reached the service.
        assertEquals(0, WebService.log.count { it.path == "Registration" })

        signUp.performClick()
        // A new user has no institute yet: the app goes on to join one.
        assertEquals(JoinInstituteActivity::class.java.name, started(reg).component!!.className)
        val user = WebService.rows("users", "Mobile" to "9876500077").single()
        assertEquals("Strong123", user["Password"])
        assertEquals("Mira Joshi", user["Name"])
        // Tapping the female button is stored as gender "2".
        assertEquals("2", user["Gender"])
        val session = SessionManager(reg)
        assertEquals(user["UserID"], session.getFromPref(SessionManager.KEY_USER_ID))
        // The session holds the new user's ID and an institute of "0".
        assertEquals("0", session.getFromPref(SessionManager.INSTITUTE_ID))
    }
}
