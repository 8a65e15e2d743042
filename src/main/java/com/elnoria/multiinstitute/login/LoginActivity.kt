/*
 * Signs a user in with a mobile number and password, then sends them to the screen that fits their
 * stored profile. A tap on continue runs validate, and only if it passes does loginNetworkCall
 * post the credentials through the Retrofit service built at construction. On success the reply is
 * saved through SessionManager, insertFcmToken registers the device token in the background, and
 * the stored institute id and usertype pick the next activity. Sign-up and forgot-password links
 * open their own screens and close this one.
 */
package com.elnoria.multiinstitute.login

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.google.firebase.messaging.FirebaseMessaging
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.dashboard.DeviceTokenInsert
import com.elnoria.multiinstitute.dashboard.DrawerActivity
import com.elnoria.multiinstitute.dashboard.teacher.TeacherDrawerActivity
import com.elnoria.multiinstitute.forgotpassword.ForgotPasswordVerificationActivity
import com.elnoria.multiinstitute.joininstitute.JoinInstituteActivity
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.otp.OtpVerificationActivity
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.CustomProgressBar
import com.elnoria.multiinstitute.utils.SessionManager
import kotlinx.android.synthetic.main.activity_login.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Routing after login reads back INSTITUTE_ID and usertype from preferences right after
 * createLoginSession, so it depends on that call having stored them.
 */
class LoginActivity : AppCompatActivity() {
    var TAG = javaClass.name
    internal lateinit var mSessionManager: SessionManager
    private val apiService: ApiInterface

    /**
     * Built once per activity instance, before onCreate runs, and shared by the login call and the
     * device-token call.
     */
    init {
        apiService = ApiClient.getClient().create(ApiInterface::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        mSessionManager = SessionManager(this)
        Glide.with(this).load(R.drawable.cp_new_landscape).into(ivElnoria)
        Glide.with(this).load(R.drawable.bg).into(ibBg)

        tvContinue.setOnClickListener {
            // Empty fields are caught here, so no request is ever sent without both values.
            if (validate()) {
                loginNetworkCall()
            }
        }
        cvSignUp.setOnClickListener{
            startActivity(Intent(this, OtpVerificationActivity::class.java))
            // finish removes the login screen from the back stack, so back from sign-up does not
            // return here; the forgot-password link below does the same.
            finish()
        }
        tvForgotPassword.setOnClickListener {
            startActivity(Intent(this, ForgotPasswordVerificationActivity::class.java))
            finish()
        }
    }

    /**
     * Checks the mobile field first and stops at the first gap, so only one error shows at a time:
     * with mobile "" and password "x" only the mobile error appears. isEmpty accepts spaces, so "
     * " passes.
     */
    private fun validate(): Boolean {
        val id = etMobileNo.text.toString()
        val pass = edtPassword.text.toString()
        return when {
            id.isEmpty() -> {
                etMobileNo.error = "Enter Mobile No"
                requestFocus(etMobileNo)
                false
            }
            pass.isEmpty() -> {
                edtPassword.error = "Enter Password"
                requestFocus(edtPassword)
                false
            }
            else -> true
        }
    }

    /**
     * The keyboard is forced visible only when the view actually takes focus.
     */
    private fun requestFocus(view: View) {
        if (view.requestFocus()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }

    private fun loginNetworkCall() {
        // With no network the method returns before the progress dialog is created, so there is
        // nothing to dismiss.
        if (!AppUtils.isNetworkAvailable(this, true)) {
            return
        }
        val cpb = CustomProgressBar()
        cpb.show(this, "Login...")
        val map = HashMap<String, String>()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["UserName"] = etMobileNo.text.toString()
        map["Password"] = edtPassword.text.toString()
        // The callback closes over cpb, so both outcomes can dismiss the same dialog.
        apiService.getLoginResponse(map).enqueue(object : Callback<Login> {
            override fun onResponse(call: Call<Login>, response: Response<Login>) {
                try {
                    // A null body makes the !! throw; the catch below swallows it, so no toast
                    // appears and only the dialog is closed.
                    var loginData = response.body()!!.data
                    // Status is compared as text, so a value printing as "1" means success;
                    // anything else, including null (which prints "null"), shows the
                    // invalid-credentials toast.
                    if (response.body()!!.status.toString() == "1") {
                        // The password is taken from the field again rather than from the reply,
                        // and two positions are passed as empty strings.
                        mSessionManager.createLoginSession(
                            loginData?.name,
                            edtPassword.text.toString(),
                            loginData?.photo,
                            loginData?.email,
                            loginData?.usertype,
                            loginData?.userid,
                            loginData?.userida,
                            "",
                            loginData?.userguid,
                            "",
                            loginData?.institutename,
                            loginData?.instituteid,
                            loginData?.instituteicon,
                            loginData?.institutebgcolor,
                            loginData?.institutefontcolor,
                            loginData?.firstname,
                            loginData?.lastname
                        )
                        // Runs asynchronously; navigation below does not wait for the token to be
                        // sent.
                        insertFcmToken()
                        // An institute id other than "0" leads to a dashboard, usertype "2" or "3"
                        // to the teacher one; "0" leads to joining an institute.
                        if (mSessionManager.getFromPref("INSTITUTE_ID")!=("0")) {
                            if (mSessionManager.getFromPref("usertype")==("3") ||
                                mSessionManager.getFromPref("usertype")==("2")) {
                                val intent = Intent(this@LoginActivity, TeacherDrawerActivity::class.java)
                                startActivity(intent)
                                finish()
                            } else {
                                val intent = Intent(this@LoginActivity, DrawerActivity::class.java)
                                startActivity(intent)
                                finish()
                            }
                        } else {
                            val intent = Intent(this@LoginActivity, JoinInstituteActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    } else {
                        Toast.makeText(this@LoginActivity,"Invalid Username/Password",Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Placed after the try/catch so the dialog is closed on success, on rejection and
                // when parsing throws.
                cpb.dialog.dismiss()
            }

            // Called for transport failures such as no connection or an unreadable reply.
            override fun onFailure(call: Call<Login>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(this@LoginActivity, "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
                cpb.dialog.dismiss()
            }
        })

    }


    /**
     * Asks Firebase for this device's messaging token and, on success, stores it locally and posts
     * it with the signed-in user id; the server's reply is ignored.
     */
    private fun insertFcmToken() {
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val token = task.result
                    // Saved before the server call, so the local copy is kept even if the insert
                    // fails.
                    SessionManager.setToPref("KEY_FCM_ID",token)
                    val map = HashMap<String, String>()
                    map["TokenId"] = AppUtils.TOKEN_ID
                    map["UserId"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID)
                    map["DeviceTokenId"] = token.toString()
                    apiService.deviceTokenInsert(map).enqueue(object : Callback<DeviceTokenInsert> {
                        override fun onFailure(call: Call<DeviceTokenInsert>, t: Throwable) {
                            Log.e("FCM Insert error-->", t.toString())
                            // Uses applicationContext, which does not depend on the login
                            // activity, already finished by the time this can run.
                            Toast.makeText(
                                applicationContext,
                                "Something went wrong.Please try again later !!",
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        override fun onResponse(
                            call: Call<DeviceTokenInsert>,
                            response: Response<DeviceTokenInsert>
                        ) {
                        }

                    })
                } else {
                    // On a failed token fetch nothing is stored or sent.
                    Log.w(TAG, "Fetching FCM registration token failed", task.exception)

                }
            }
    }

}
