/*
 * Collects a new user's details, checks them locally, registers the account over the network and
 * then logs the same user straight in. Input goes through validate() into
 * registrationNetworkCall(), and only a success status from sign-up starts loginNetworkCall(). The
 * login uses the mobile number from the launching intent and the typed password as credentials. A
 * successful login saves the returned profile in the SessionManager and picks the next screen from
 * the saved institute id and user type. The gender field is the only state the radio buttons
 * change, and it is read when the request is built.
 */
package com.elnoria.multiinstitute.registration

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.dashboard.DrawerActivity
import com.elnoria.multiinstitute.dashboard.teacher.TeacherDrawerActivity
import com.elnoria.multiinstitute.joininstitute.JoinInstituteActivity
import com.elnoria.multiinstitute.login.Login
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.CustomProgressBar
import com.elnoria.multiinstitute.utils.SessionManager

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_registration.*

import retrofit2.Call
import retrofit2.Callback

public class RegistrationActivity : AppCompatActivity() {
    var TAG: String = javaClass.name
    /**
     * A single Retrofit service for each activity instance, shared by the sign-up call and the
     * login call.
     */
    private val apiService = ApiClient.getClient().create(ApiInterface::class.java)
    /**
     * Gender code sent to the server: "1" for the man button, which onCreate pre-checks, and "2"
     * for the female button.
     */
    var gender: String = "1"
    /**
     * Requires at least one uppercase letter, one lowercase letter and one digit, with at least 8
     * characters in total. For example "Abcdefg1" passes, while "abcdefg1" fails because it has no
     * uppercase letter.
     */
    var passwordPattern = "^(?=.*?[A-Z])(?=.*?[a-z])(?=.*?[0-9]).{8,}\$"
    /**
     * Created in onCreate before any listener can fire, so the login callback can rely on it being
     * set.
     */
    internal lateinit var mSessionManager: SessionManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)
        mSessionManager = SessionManager(this@RegistrationActivity)
        Glide.with(this@RegistrationActivity)
            .load(R.drawable.bg)

            .into(ibBg)
        // Pre-checking the man button matches the default gender value, so the form and the value
        // sent agree before any tap.
        rbMan.setChecked(true)
        tvSignUp.setOnClickListener(View.OnClickListener {
            // The network call starts only when every check passes; validate() reports the first
            // failure itself.
            if (validate()) {
                registrationNetworkCall()
            }
        })
        rbMan.setOnClickListener(View.OnClickListener {
            gender = "1"
        })
        rbFemale.setOnClickListener(View.OnClickListener {
            gender = "2"
        })
        tvTandC.setPaintFlags(tvTandC.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
        tvPrivacy.setPaintFlags(tvTandC.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
        // Both links open PrivacyPolicyActivity, which loads the privacy policy page.
        tvTandC.setOnClickListener {
            startActivity(Intent(this@RegistrationActivity,PrivacyPolicyActivity::class.java))
        }
        tvPrivacy.setOnClickListener {
            startActivity(Intent(this@RegistrationActivity,PrivacyPolicyActivity::class.java))
        }

    }

    /**
     * Checks fields from top to bottom and stops at the first failure, either marking and focusing
     * the field or showing a toast for the two checkboxes. Names are rejected when blank after
     * trimming. Email is optional and is checked only when something is typed. Password must be
     * non-blank and match passwordPattern.
     */
    private fun validate(): Boolean {
        if (etFirstName.text.toString().trim().length == 0) {
            etFirstName.error = "Enter First Name"
            requestFocus(etFirstName)
            return false
        }
        if (etLastName.text.toString().trim().length == 0) {
            etLastName.error = "Enter Last Name"
            requestFocus(etLastName)
            return false
        }
        if (etEmailId.text.toString().trim().length > 0) {
            // The untrimmed text is matched, so an address with leading or trailing spaces is
            // rejected here.
            if (!validEmail(etEmailId.text.toString())) {
                etEmailId.error = "Enter Valid Email Id"
                requestFocus(etEmailId)
                return false
            }
        }
        if (etPassword.text.toString().trim().length == 0) {
            etPassword.error = "Enter Password"
            requestFocus(etPassword)
            return false
        }
        // The untrimmed password is matched, and spaces count toward the 8-character minimum
        // because the pattern's final part accepts any character.
        if (!isValidPassword(etPassword.text.toString())) {
            etPassword.error = "Enter Valid Password"
            requestFocus(etPassword)
            return false
        }
        if (!cbTandc.isChecked()) {
            Toast.makeText(this@RegistrationActivity, "Please Accept Term and Condition to Continue", Toast.LENGTH_LONG).show()

            return false
        }
        if (!cbPrivacy.isChecked()) {
            Toast.makeText(this@RegistrationActivity, "Please Accept Privacy Policy to Continue", Toast.LENGTH_LONG).show()

            return false
        }
        return true
    }

    private fun validEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * Forces the soft keyboard visible only if the view actually took focus.
     */
    private fun requestFocus(view: View) {
        if (view.requestFocus()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }

    /**
     * Compiles the pattern on every call, and matches() requires the whole password to fit the
     * pattern, not just part of it.
     */
    private fun isValidPassword(password: String): Boolean {
        val pattern = Pattern.compile(passwordPattern)
        val matcher = pattern.matcher(password)
        return matcher.matches()
    }

    /**
     * Stops when AppUtils.isNetworkAvailable returns false. Otherwise it shows a progress dialog
     * and posts the sign-up form as string pairs.
     */
    private fun registrationNetworkCall() {
        if (!AppUtils.isNetworkAvailable(this@RegistrationActivity, true)) return
        val customProgressBar = CustomProgressBar()
        customProgressBar.show(this@RegistrationActivity, "Register...")
        val map = HashMap<String, String>()
        map.put("TokenId", AppUtils.TOKEN_ID)
        map.put("FirstName", etFirstName.text.toString())
        map.put("LastName", etLastName.text.toString())
        // getStringExtra can return null, and calling toString() on null gives the text "null",
        // which is what gets sent if the extra is absent.
        map.put("Mobile", intent.getStringExtra("mobileno").toString())
        map.put("Gender", gender)
        map.put("Address", "")
        map.put("Email", etEmailId.text.toString())
        map.put("Password", etPassword.text.toString())

        // enqueue runs the request in the background and delivers the callbacks afterwards, so
        // this method returns before any result arrives.
        val registerCall = apiService.signUp(map)
        registerCall.enqueue(object : Callback<Registration> {
            override fun onResponse(call: Call<Registration>, response: retrofit2.Response<Registration>) {
                try {
                    response.body()!!.data

                    // Status is compared as text, so only a value whose string form is "1" counts
                    // as success. A null body throws at the !! and lands in the catch block.
                    if (response.body()!!.status.toString().equals("1")) {


                        // The login call opens its own progress dialog. This one is closed just
                        // after, once the try block ends.
                        loginNetworkCall()


                    } else {
                        Toast.makeText(this@RegistrationActivity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Placed after the try/catch so the dialog closes whether the response succeeded,
                // reported failure or threw.
                customProgressBar.dialog.dismiss()
            }

            override fun onFailure(call: Call<Registration>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(this@RegistrationActivity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()

                customProgressBar.dialog.dismiss()
            }
        })
    }

    /**
     * Logs in with the same mobile extra and password field that the sign-up request used, so the
     * new account is used right away.
     */
    private fun loginNetworkCall() {
        if (!AppUtils.isNetworkAvailable(this@RegistrationActivity, true)) return
        val customProgressBar = CustomProgressBar()
        customProgressBar.show(this@RegistrationActivity, "Login...")
        val map = HashMap<String, String>()
        map.put("TokenId", AppUtils.TOKEN_ID)
        map.put("UserName", intent.getStringExtra("mobileno").toString())
        map.put("Password", etPassword.text.toString())

        val loginCall = apiService.getLoginResponse(map)
        loginCall.enqueue(object : Callback<Login> {
            override fun onResponse(call: Call<Login>, response: retrofit2.Response<Login>) {
                try {


                    val data = response.body()!!.data

                    if (response.body()!!.status.toString().equals("1")) {
                        // Stores the returned profile together with the typed password. The
                        // arguments are positional, including the two empty strings, so their
                        // order must match createLoginSession.
                        mSessionManager.createLoginSession(
                            data?.name,
                            etPassword.text.toString(),
                            data?.photo,
                            data?.email,
                            data?.usertype,
                            data?.userid,
                            data?.userida,
                            "",
                            data?.userguid,
                            "",
                            data?.institutename,
                            data?.instituteid,
                            data?.instituteicon,
                            data?.institutebgcolor,
                            data?.institutefontcolor,
                            data?.firstname,
                            data?.lastname
                        )

                        // Routing reads back the values just saved, in this order. Institute id
                        // "0" goes to JoinInstituteActivity before the user type is looked at.
                        // User type "3" or "2" goes to TeacherDrawerActivity, and anything else
                        // goes to DrawerActivity.
                        if (mSessionManager.getFromPref("INSTITUTE_ID").equals("0")) {
                            val intent = Intent(this@RegistrationActivity,
                                JoinInstituteActivity::class.java
                            )
                            this@RegistrationActivity.startActivity(intent)
                            // finish() removes the registration screen, so pressing back does not
                            // return to it.
                            finish()
                        } else if (mSessionManager.getFromPref("usertype").equals("3")) {
                            val intent = Intent(this@RegistrationActivity,
                                TeacherDrawerActivity::class.java
                            )
                            this@RegistrationActivity.startActivity(intent)
                            finish()
                        } else if (mSessionManager.getFromPref("usertype").equals("2")) {
                            val intent = Intent(this@RegistrationActivity,
                                TeacherDrawerActivity::class.java
                            )
                            this@RegistrationActivity.startActivity(intent)
                            finish()
                        } else {
                            val intent =
                                Intent(this@RegistrationActivity, DrawerActivity::class.java)
                            this@RegistrationActivity.startActivity(intent)
                            finish()
                        }
                    } else {
                        // Any status other than "1" is reported as invalid credentials.
                        Toast.makeText(
                            this@RegistrationActivity,
                            "Invalid Username/Password",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // As in the sign-up callback, the dialog is closed whatever happened in the try
                // block.
                customProgressBar.dialog.dismiss()
            }

            // Network or response-conversion failures arrive here; the error is logged, the user
            // is told and the dialog is closed.
            override fun onFailure(call: Call<Login>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(
                    this@RegistrationActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()

                customProgressBar.dialog.dismiss()
            }
        })
    }
}
