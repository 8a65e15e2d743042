/*
 * Runs a phone-number check and OTP step ahead of registration: one call confirms the number may
 * register, a second sends the OTP and reveals the OTP field, and the code is matched either when
 * typed or when read from an SMS the user agrees to share. The number field keeps a fixed "+91 "
 * prefix, which is stripped before each request and before the number is passed on. The SMS path
 * runs from startSmsUserConsent, through the receiver registered in onStart, to a consent screen
 * whose result returns to onActivityResult. On a match, RegistrationActivity receives the bare
 * number as "mobileno" and this screen finishes.
 */
package com.elnoria.multiinstitute.otp

import android.app.Activity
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
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.login.LoginActivity
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.registration.RegistrationActivity
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.CustomProgressBar
import com.elnoria.multiinstitute.utils.SessionManager

import java.util.HashMap
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_otp_verification.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OtpVerificationActivity : AppCompatActivity() {
    internal lateinit var mSessionManager: SessionManager
    /**
     * Null until onStart first runs; a new instance replaces it on every onStart.
     */
    var smsBroadcastReceiver: SmsBroadcastReceiver? = null
    /**
     * Ties the consent screen launched by the receiver listener to the check in onActivityResult.
     */
    private val REQ_USER_CONSENT = 200
    var TAG = javaClass.name
    private val apiService = ApiClient.getClient().create(ApiInterface::class.java)
    /**
     * Stays empty until a send-OTP response with status "1" stores data.msg here; both verify
     * paths compare against it.
     */
    var otp: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_verification)
        mSessionManager = SessionManager(this)
        etMobileNo.setText("+91 ")
        // Moves the cursor past the prefix so typing starts after "+91 ".
        Selection.setSelection(etMobileNo.text, etMobileNo.text.length)

        etMobileNo.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // If an edit removes any part of the prefix, the whole field resets to "+91 " and
                // any digits already typed are lost. The reset text starts with the prefix, so the
                // second watcher call it causes changes nothing and cannot loop.
                if (!s.toString().startsWith("+91 ")) {
                    etMobileNo.setText("+91 ")
                    Selection.setSelection(etMobileNo.text, etMobileNo.text.length)
                }
            }
        })


        Glide.with(this).load(R.drawable.bg).into(ibBg)
        startSmsUserConsent()
        tvGetOtp.setOnClickListener {
            // "+91 " is 4 characters, so 14 or more means at least ten characters after the
            // prefix; "+91 " plus nine digits gives 13 and is rejected.
            if (etMobileNo.text.length >= 14)
                checkMobileNumber(etMobileNo.text.toString().replace("+91 ", ""))
            else
                Toast.makeText(this, "Enter Valid Mobile No.", Toast.LENGTH_SHORT).show()
        }
        tvVerifyOtp.setOnClickListener {
            val enteredOtp :String=etOtp.text.toString().trim()
            // Only a match does anything; a wrong code leaves the screen as it is with no message.
            if (otp.equals(enteredOtp)) {
                Toast.makeText(this, "OTP Verified Successfully", Toast.LENGTH_SHORT).show()
                val i = Intent(this, RegistrationActivity::class.java)
                i.putExtra("mobileno", etMobileNo.text.toString().replace("+91 ", ""))
                startActivity(i)
                finish()
            }
        }
    }

    /**
     * Checks the number first and only calls requestOtp if the server answers status "1"; any
     * other status shows the server's data.msg.
     */
    private fun checkMobileNumber(mobileNo: String) {

        if (!AppUtils.isNetworkAvailable(this, true))
            return

        val progressBar = CustomProgressBar()
        progressBar.show(this, "Check Mobile Number...")
        val params = HashMap<String, String>()
        params["TokenId"] = AppUtils.TOKEN_ID
        params["Mobile"] = mobileNo
        val callApi = apiService.registrationMobileVerification(params)
        callApi.enqueue(object : Callback<NumberExistModel> {
            override fun onResponse(
                call: Call<NumberExistModel>,
                response: Response<NumberExistModel>
            ) {
                try {
                    val body: NumberExistModel? =
                        response.body()
                    val data: NumberExistModel.Data? = body?.data
                    // A null body makes the !! throw, which the catch below handles by dismissing
                    // the dialog with no message. The dialog is dismissed before requestOtp opens
                    // its own.
                    if (response.body()!!.status!!.equals("1", ignoreCase = true)) {
                        progressBar.dialog.dismiss()
                        requestOtp()
                    } else {
                        Toast.makeText(
                            applicationContext, data?.msg,
                            Toast.LENGTH_LONG
                        ).show()
                        progressBar.dialog.dismiss()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    progressBar.dialog.dismiss()
                }
            }

            override fun onFailure(call: Call<NumberExistModel>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(
                    applicationContext,
                    resources.getString(R.string.sww),
                    Toast.LENGTH_SHORT
                ).show()
                progressBar.dialog.dismiss()
            }
        })
    }

    /**
     * Sends the OTP with type "1" and, on status "1", hides the number input and Get OTP button
     * and shows the OTP input and Verify button. After that the number can no longer be edited on
     * this screen.
     */
    internal fun requestOtp() {

        if (!AppUtils.isNetworkAvailable(this, true))
            return

        val progressBar = CustomProgressBar()
        progressBar.show(this, "Get Otp...")
        val params = HashMap<String, String>()
        params["TokenId"] = AppUtils.TOKEN_ID
        params["mobile"] = etMobileNo.text.toString().replace("+91 ", "")
        params["type"] = "1"
        val callApi = apiService.sendOtp(params)
        callApi.enqueue(object : Callback<SendOTP> {
            override fun onResponse(call: Call<SendOTP>, response: Response<SendOTP>) {
                try {
                    val body: SendOTP? = response.body()
                    val data: SendOTP.Data? = body?.data

                    // status.toString() turns a null status into "null", which fails this check
                    // and shows the generic error rather than throwing.
                    if (response.body()!!.status.toString().equals("1")) {
                        otp = data?.msg.toString()
                        tiMobileNo.visibility = View.GONE
                        tvGetOtp.visibility = View.GONE
                        tiOtp.visibility = View.VISIBLE
                        tvVerifyOtp.visibility = View.VISIBLE
                    } else {
                        Toast.makeText(
                            this@OtpVerificationActivity, "Something went Wrong !!",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Placed after the try/catch so the dialog closes on success, on a non-"1" status
                // and on an exception alike.
                progressBar.dialog.dismiss()
            }

            override fun onFailure(call: Call<SendOTP>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(
                    this@OtpVerificationActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
                progressBar.dialog.dismiss()
            }
        })
    }

    private fun startSmsUserConsent() {
        val client = SmsRetriever.getClient(this)
        //We can add sender phone number or leave it blank
        client.startSmsUserConsent(null).addOnSuccessListener(
            OnSuccessListener<Void> {
            })
            .addOnFailureListener(OnFailureListener {
            })


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_USER_CONSENT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                //That gives all message to us.
                // We need to get the code from inside with regex
                val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                // A null extra becomes the text "null", which contains no digits, so nothing is
                // filled in.
                getOtpFromMessage(message.toString())
            }
        }
    }


    private fun getOtpFromMessage(message: String) {
        //This will match any 4 digit number in the message
        val pattern = Pattern.compile("(|^)\\d{4}")
        val matcher = pattern.matcher(message)
        if (matcher.find()) {
            etOtp.setText(matcher.group(0));

            // Follows the same route as the Verify button: fill in the field, and on a match go to
            // registration and finish. A mismatch leaves the extracted code in the field for the
            // user to see.
            if(otp.equals(etOtp.text.toString())) {

                Toast.makeText(this, "OTP Verified Successfully", Toast.LENGTH_SHORT).show()
                val i = Intent(this, RegistrationActivity::class.java)
                i.putExtra("mobileno", etMobileNo.text.toString().replace("+91 ", ""))
                startActivity(i)
                finish()

            }

        }
    }

    private fun registerBroadcastReceiver() {
        smsBroadcastReceiver = SmsBroadcastReceiver()
        smsBroadcastReceiver?.smsBroadcastReceiverListener =
            object : SmsBroadcastReceiver.SmsBroadcastReceiverListener {
                override fun onSuccess(intent: Intent) {
                    // The intent from the receiver opens the system consent screen; its result
                    // arrives in onActivityResult.
                    startActivityForResult(intent, REQ_USER_CONSENT)
                }

                override fun onFailure() {
                }
            }
        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        registerReceiver(smsBroadcastReceiver, intentFilter)
    }


    /**
     * Registering here and unregistering in onStop keeps exactly one receiver active while the
     * screen is visible.
     */
    override fun onStart() {
        super.onStart()
        registerBroadcastReceiver()
    }

    override fun onStop() {
        super.onStop()
        // Relies on onStart having run, so smsBroadcastReceiver is set here.
        unregisterReceiver(smsBroadcastReceiver)
    }

    /**
     * Back always goes to LoginActivity and closes this screen, whatever the OTP state.
     */
    override fun onBackPressed() {
        startActivity(Intent(this,LoginActivity::class.java))
        finish()
    }
}
