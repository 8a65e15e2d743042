/*
 * Resets a forgotten password in two server steps, then hands off to ResetPasswordActivity.
 * Tapping Get OTP first looks up the ten-digit mobile number, storing the returned user id, and
 * only on success requests an OTP, keeping the code the server returns in otp. The OTP can be
 * typed and checked with Verify, or filled in from an SMS read through the SMS User Consent flow.
 * That flow needs startSmsUserConsent in onCreate, a receiver registered in onStart and removed in
 * onStop, and onActivityResult handling the consent result.
 */
package com.elnoria.multiinstitute.forgotpassword

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.auth.api.phone.SmsRetrieverClient
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.login.LoginActivity
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.otp.NumberExistModel
import com.elnoria.multiinstitute.otp.SendOTP
import com.elnoria.multiinstitute.otp.SmsBroadcastReceiver as ForgotPasswordSmsBroadcastReceiver
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.CustomProgressBar
import com.elnoria.multiinstitute.utils.SessionManager

import java.util.HashMap
import java.util.regex.Matcher
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_forgot_password_verification.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPasswordVerificationActivity : AppCompatActivity() {
    internal lateinit var mSessionManager: SessionManager
    var smsBroadcastReceiver: ForgotPasswordSmsBroadcastReceiver? = null
    /**
     * Request code for the consent screen; onActivityResult acts only on results carrying this
     * same value.
     */
    private val REQ_USER_CONSENT = 200
    var TAG = this.javaClass.name
    private val apiService = ApiClient.getClient().create(ApiInterface::class.java)
    /**
     * Holds the code returned by the OTP request; both manual and SMS verification compare the
     * entered text against it.
     */
    var otp = ""
    /**
     * Set by the number lookup and passed on to the reset screen together with the mobile number.
     */
    var userId = ""
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password_verification)
        mSessionManager = SessionManager(this)
        etMobileNo.setText("+91 ")
        // Puts the cursor after the fixed prefix so typing continues after it.
        Selection.setSelection(etMobileNo.text, etMobileNo.text.length)
        etMobileNo.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // If an edit breaks the prefix, for example turning "+91 98" into "+9 98", the
                // whole field resets to "+91 " and the typed digits are lost. The setText here
                // fires the watcher again, but the new text starts with the prefix, so it does not
                // loop.
                if (!s.toString().startsWith("+91 ")) {
                    etMobileNo.setText("+91 ")
                    Selection.setSelection(etMobileNo.text, etMobileNo.text.length)
                }
            }
        })
        Glide.with(this).load(R.drawable.bg).into(ibBg)
        startSmsUserConsent()
        // The prefix "+91 " is four characters, so a length of 14 means ten characters typed after
        // it; shorter input is rejected before any network call.
        tvGetOtp.setOnClickListener { view ->
            if (etMobileNo.text.length < 14) {
                Toast.makeText(this, "Enter Valid Mobile No.", Toast.LENGTH_SHORT).show()
            } else {
                checkMobileNumber(etMobileNo.text.toString().replace("+91 ", ""))
            }
        }
        tvVerifyOtp.setOnClickListener(View.OnClickListener {
            // The trim drops leading and trailing spaces and control characters, so a pasted code
            // with a newline still matches.
            if (otp == etOtp.text.toString().trim { it <= ' ' }) {
                Toast.makeText(this, "OTP Verified Successfully", Toast.LENGTH_SHORT).show()
                val intent = Intent(this, ResetPasswordActivity::class.java)
                // The prefix is stripped so the next screen receives only the number typed after
                // it.
                intent.putExtra("mobileno", etMobileNo.text.toString().replace("+91 ", ""))
                intent.putExtra("userId", userId)
                startActivity(intent)
                finish()
            }
        })
    }

    /**
     * Runs first when Get OTP is tapped; requestOtp is called only when the server reports status
     * "1".
     */
    private fun checkMobileNumber(mobileNo: String) {
        if (!AppUtils.isNetworkAvailable(this, true)) {
            return
        }
        val progressBar = CustomProgressBar()
        progressBar.show(this, "Check Mobile Number...")
        val otpRequest: MutableMap<String, String> = HashMap()
        otpRequest["TokenId"] = AppUtils.TOKEN_ID
        otpRequest["Mobile"] = mobileNo
        val call: Call<NumberExistModel> = apiService.mobileVerificationGetUserID(otpRequest)
        call.enqueue(object : Callback<NumberExistModel?> {
            override fun onResponse(call: Call<NumberExistModel?>, response: Response<NumberExistModel?>) {
                try {
                    // If the body or its status is null, the !! below throws and the catch closes
                    // the progress dialog, so the user sees no message.
                    val data = if (response.body() == null) null else response.body()!!.data
                    if (response.body()!!.status!!.equals("1", ignoreCase = true)) {
                        progressBar.dialog.dismiss()
                        if (data != null) {
                            // valueOf turns msg into its string form, whatever its declared type.
                            userId = java.lang.String.valueOf(data.msg)
                        }
                        // The lookup dialog is already closed here, so requestOtp can show its own
                        // progress dialog.
                        requestOtp()
                    } else {
                        Toast.makeText(applicationContext, "Mobile number not registered", Toast.LENGTH_LONG).show()
                        progressBar.dialog.dismiss()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    progressBar.dialog.dismiss()
                }
            }

            override fun onFailure(call: Call<NumberExistModel?>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(applicationContext, resources.getString(R.string.sww), Toast.LENGTH_SHORT).show()
                progressBar.dialog.dismiss()
            }
        })

    }

    fun requestOtp() {
        if (!AppUtils.isNetworkAvailable(this, true)) {
            return
        }
        val progressBar = CustomProgressBar()
        progressBar.show(this, "Get Otp...")
        val otpRequest: MutableMap<String, String> = HashMap()
        otpRequest["TokenId"] = AppUtils.TOKEN_ID
        otpRequest["mobile"] = etMobileNo.text.toString().replace("+91 ", "")
        // The OTP endpoint gets its own lowercase "mobile" key, unlike the "Mobile" key the lookup
        // uses.
        otpRequest["type"] = "2"
        val call: Call<SendOTP> = apiService.sendOtp(otpRequest)
        call.enqueue(object : Callback<SendOTP?> {
            override fun onResponse(call: Call<SendOTP?>, response: Response<SendOTP?>) {
                try {
                    val data = response.body()!!.data
                    // Comparing through valueOf works whatever type status has.
                    if (java.lang.String.valueOf(response.body()!!.status) == "1") {
                        otp = java.lang.String.valueOf(data?.msg)
                        // On success the number entry and Get OTP are hidden and the OTP field and
                        // Verify are shown, so the number cannot change after the OTP has been
                        // sent.
                        tiMobileNo.visibility = View.GONE
                        tvGetOtp.visibility = View.GONE
                        tiOtp.visibility = View.VISIBLE
                        tvVerifyOtp.visibility = View.VISIBLE
                    } else {
                        Toast.makeText(this@ForgotPasswordVerificationActivity, "Something went Wrong !!", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Runs after both branches and after any caught exception, so the dialog is always
                // closed once a response arrives.
                progressBar.dialog.dismiss()
            }

            override fun onFailure(call: Call<SendOTP?>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(this@ForgotPasswordVerificationActivity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
                progressBar.dialog.dismiss()
            }
        })
    }

    private fun startSmsUserConsent() {
        val client: SmsRetrieverClient = SmsRetriever.getClient(this)
        // No sender number is given, so messages from any sender are accepted
        client.startSmsUserConsent(null)
                .addOnSuccessListener { }
                .addOnFailureListener { }
    }

    /**
     * Receives the result of the consent screen that the receiver's listener launched; a denied
     * consent or null data is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_USER_CONSENT) {
            if (resultCode == RESULT_OK && data != null) {
                //That gives all message to us.
                // We need to get the code from inside with regex
                val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                // If the extra is missing, toString gives "null", which holds no digits, so
                // nothing is filled in.
                getOtpFromMessage(message.toString())
            }
        }
    }

    private fun getOtpFromMessage(message: String) {
        // This will match any 4 digit number in the message
        val pattern: Pattern = Pattern.compile("(|^)\\d{4}")
        val matcher: Matcher = pattern.matcher(message)
        if (matcher.find()) {
            // Only the first match found is used; later digit runs in the message are ignored.
            etOtp.setText(matcher.group(0))
            // A match moves to the reset screen at once, on the same path as a manual Verify tap.
            if (otp == etOtp.text.toString()) {
                Toast.makeText(this, "OTP Verified Successfully", Toast.LENGTH_SHORT).show()
                val intent = Intent(this, ResetPasswordActivity::class.java)
                intent.putExtra("mobileno", etMobileNo.text.toString().replace("+91 ", ""))
                intent.putExtra("userId", userId)
                startActivity(intent)
                finish()
            }
        }
    }


    /**
     * A new receiver is made on every onStart, and its listener is what opens the consent screen
     * under REQ_USER_CONSENT.
     */
    private fun registerBroadcastReceiver() {
        smsBroadcastReceiver = ForgotPasswordSmsBroadcastReceiver()
        smsBroadcastReceiver!!.smsBroadcastReceiverListener = object : ForgotPasswordSmsBroadcastReceiver.SmsBroadcastReceiverListener {
            override fun onSuccess(intent: Intent) {
                startActivityForResult(intent, REQ_USER_CONSENT)
            }

            override fun onFailure() {}
        }
        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        registerReceiver(smsBroadcastReceiver, intentFilter)
    }

    override fun onStart() {
        super.onStart()
        registerBroadcastReceiver()
    }

    override fun onStop() {
        super.onStop()
        // Unregisters the receiver that onStart registered, keeping each registration paired with
        // one removal.
        unregisterReceiver(smsBroadcastReceiver)
    }

    /**
     * Back opens LoginActivity and finishes this screen rather than returning to whatever was
     * below it.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }
}
