/*
 * Lets a user set a new password at the end of the forgot-password flow. The launching Intent
 * supplies the user ID and mobile number. The entered password must pass an empty check and a
 * regex check before it is posted to the reset endpoint through Retrofit. A status of "1" sends
 * the user to LoginActivity; any other result shows a toast. A progress dialog is shown before the
 * request and dismissed in every callback branch.
 */
package com.elnoria.multiinstitute.forgotpassword

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.login.LoginActivity
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.otp.NumberExistModel
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.CustomProgressBar
import com.elnoria.multiinstitute.utils.SessionManager

import java.util.HashMap
import java.util.regex.Matcher
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_reset_password.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResetPasswordActivity : AppCompatActivity() {
    var TAG = ResetPasswordActivity::class.java.name
    internal lateinit var mSessionManager: SessionManager
    var userId: String = ""
    // At least one uppercase letter, one lowercase letter, one digit and 8 or more characters
    var passwordPattern = "^(?=.*?[A-Z])(?=.*?[a-z])(?=.*?[0-9]).{8,}$"

    /**
     * Created once for each activity instance, when the object is constructed and before onCreate
     * runs.
     */
    private val apiService: ApiInterface = ApiClient.client.create(ApiInterface::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)

        mSessionManager = SessionManager(this)

        Glide.with(this)
            .load(R.drawable.bg)
            .into(ibBg)

        // The user ID is kept here and later sent as the UserID request parameter.
        userId = intent.getStringExtra("userId").toString()
        etMobileNo.setText(intent.getStringExtra("mobileno").toString())

        tvGetOtp.setOnClickListener {
            // The empty check uses the trimmed text but the regex checks the untrimmed text, so an
            // input of only spaces is reported as empty.
            if (etOtp.text.toString().trim().isEmpty()) {
                etOtp.error = "Enter Password"
                requestFocus(etOtp)
            } else if (!isValidPassword(etOtp.text.toString())) {
                etOtp.error = "Enter Valid Password"
                requestFocus(etOtp)
            } else {
                // Only the trimmed text is sent, so surrounding spaces never become part of the
                // new password.
                resetPassword(etOtp.text.toString().trim())
            }
        }

    }

    private fun requestFocus(view: View) {
        // The keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }

    private fun isValidPassword(password: String?): Boolean {
        // The pattern is compiled on every call, and matches() requires the whole string to match,
        // not just a part of it.
        val pattern: Pattern = Pattern.compile(passwordPattern)
        val matcher: Matcher = pattern.matcher(password)
        return matcher.matches()
    }
    private fun resetPassword(newPassword:String) {
        // On this early return no progress dialog has been shown yet, so nothing is left to
        // dismiss.
        if (!AppUtils.isNetworkAvailable(this, true))
            return
        val progressBar = CustomProgressBar()
        progressBar.show(this, "Check Mobile Number...")

        // These keys are the form field names the reset endpoint receives.
        val params = HashMap<String, String>()
        params["TokenId"] = AppUtils.TOKEN_ID
        params["UserID"] = userId
        params["newpassword"] = newPassword

        val call = apiService.resetPassword(params)
        call.enqueue(object : Callback<NumberExistModel> {
            override fun onFailure(call: Call<NumberExistModel>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(applicationContext, resources.getString(R.string.sww), Toast.LENGTH_SHORT).show()
                progressBar.dialog.dismiss()
            }

            // The !! operators throw on a null body or null status, for example on a non-2xx
            // response. The catch below still dismisses the dialog but shows no toast.
            override fun onResponse(call: Call<NumberExistModel>, response: Response<NumberExistModel>) {
                try {
                    // The status check ignores case.
                    if (response.body()!!.status!!.equals("1", true)) {
                        val intent =
                            Intent(applicationContext, LoginActivity::class.java)
                        // If a LoginActivity already exists in the task, the activities above it
                        // are cleared. This activity is not finished explicitly here.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                        Toast.makeText(applicationContext, "Please Login with new Password", Toast.LENGTH_LONG).show()
                        progressBar.dialog.dismiss()

                    } else {
                        Toast.makeText(applicationContext, "Something went wrong !", Toast.LENGTH_LONG).show()
                        progressBar.dialog.dismiss()
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    progressBar.dialog.dismiss()
                }
            }
        })
    }


    /**
     * Back always leads to LoginActivity instead of the previous screen, and this activity is
     * closed.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }
}
