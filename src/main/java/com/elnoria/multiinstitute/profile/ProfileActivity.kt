/*
 * Shows the signed-in user's profile from SessionManager preferences, lets them replace the
 * profile photo, and saves edited first name, last name and email. A photo tap asks for storage
 * permission, opens a one-photo picker under request code 111, and onActivityResult turns the
 * chosen Uri into a File for uploadDocument, which stores the returned file name under "userphoto"
 * and reloads the avatar. The update button validates the fields and calls updateProfile; on
 * success loginNetworkCall logs in again with the stored tutorid and password and rewrites the
 * session from the response. Back navigation picks the drawer screen by the stored usertype.
 */
package com.elnoria.multiinstitute.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.dashboard.DrawerActivity
import com.elnoria.multiinstitute.dashboard.teacher.TeacherDrawerActivity
import com.elnoria.multiinstitute.login.Login
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.test.imageUpload.UploadTestLiteImage
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.CustomProgressBar
import com.elnoria.multiinstitute.utils.FilePath
import com.elnoria.multiinstitute.utils.SessionManager

import droidninja.filepicker.FilePickerBuilder

import kotlinx.android.synthetic.main.activity_profile.*

import java.io.File
import java.util.HashMap

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileActivity : AppCompatActivity() {

    /**
     * Form posts go through this client, while the multipart photo upload uses the separate
     * getClientUploadFile client below.
     */
    internal var apiService: ApiInterface = ApiClient.getClient().create(ApiInterface::class.java)
    internal var apiUploadFile: ApiInterface = ApiClient.getClientUploadFile().create(ApiInterface::class.java)
    internal lateinit var mSessionManager: SessionManager

    /*For Progress Bar*/
    val progressBar = CustomProgressBar()
    /**
     * Replaced on every successful pick, and only its first element is ever read.
     */
    private var photoPaths = ArrayList<Uri>()
    var TAG = javaClass.name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        mSessionManager = SessionManager(this)

        imgBack.setOnClickListener {
            onBackPressed()

        }

        // With no key listener the mobile field cannot be edited from the keyboard, so the tutorid
        // shown in it stays the value later sent as UserName in loginNetworkCall.
        etMobileNo.keyListener = null

        // The URL is QUE_CONTAIN_URL + "Upload/" + the stored file name; if that loads nothing,
        // the grey avatar is shown as both placeholder and error image.
        Glide.with(this)
                .load(AppUtils.QUE_CONTAIN_URL + "Upload/" + mSessionManager.getFromPref("userphoto"))
                .placeholder(R.drawable.ic_header_avtar_grey)
                .error(R.drawable.ic_header_avtar_grey)
                .into(circleImageView)
        etFirstName.setText(mSessionManager.getFromPref("KEY_FIRST_NAME"))
        etLastName.setText(mSessionManager.getFromPref("KEY_LAST_NAME"))
        etEmailId.setText(mSessionManager.getFromPref("useremail"))
        etMobileNo.setText(mSessionManager.getFromPref("tutorid"))

        ivPickPhoto.setOnClickListener {
            // The picker opens only when READ_EXTERNAL_STORAGE is granted; a denial or a
            // permission error does nothing visible.
            Dexter
                    .withActivity(this)
                    .withPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    .withListener(object : MultiplePermissionsListener {
                        override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                            if (report != null) {
                                if (report.areAllPermissionsGranted()) {
                                    // setMaxCount(1) limits the result to a single photo, and 111
                                    // must match the request code handled in onActivityResult.
                                    FilePickerBuilder.getInstance()
                                            .setMaxCount(1)
                                            .enableCameraSupport(false)
                                            .enableVideoPicker(false)
                                            .showGifs(false)
                                            .pickPhoto(this@ProfileActivity, 111)
                                }
                            }
                        }

                        override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>?, token: PermissionToken?) {
                            if (token != null) {
                                // Continuing the token lets the system dialog appear again without
                                // showing a custom rationale first.
                                token.continuePermissionRequest()
                            }
                        }

                    })
                    .withErrorListener {

                    }
                    .check()
        }

        tvUpdate.setOnClickListener {
            // Checks run in order first name, last name, email, and stop at the first failure, so
            // only one field shows an error at a time.
            if (etFirstName.text.toString().trim().isEmpty()) {
                etFirstName.error = "Enter First Name"
                requestFocus(etFirstName)
                return@setOnClickListener
            }
            if (etLastName.text.toString().trim().isEmpty()) {
                etLastName.error = "Enter Last Name"
                requestFocus(etLastName)
                return@setOnClickListener
            }

            // Email is optional: a blank field passes, while non-blank text such as "abc" fails
            // the pattern and blocks the update.
            if (etEmailId.text.toString().trim().isNotEmpty() && !validEmail(etEmailId.text.toString())) {
                etEmailId.error = "Enter Valid Email Id"
                requestFocus(etEmailId)
                return@setOnClickListener
            }
            updateProfile()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Cancelled picks, and results that carry no data, are ignored.
            111 -> if (resultCode == Activity.RESULT_OK && data != null) {
                // The !! throws if the picker result lacks the "SELECTED_PHOTOS" list.
                val photoPaths = data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")!!
                this.photoPaths = ArrayList()
                this.photoPaths.addAll(photoPaths)
                val path = FilePath.getPath(this, this.photoPaths[0])
                val fileNameSplit = path.split("/")
                val sdocName: String = fileNameSplit[fileNameSplit.size - 1]
                // The file is built from the first picked Uri, resolved to a path through
                // FilePath.
                val file = File(FilePath.getPath(this, this.photoPaths[0]))
                uploadDocument(file)
            }
        }
    }

    private fun uploadDocument(file: File) {
        // Without a network the method returns before the animation is shown, so nothing needs
        // hiding.
        if (!AppUtils.isNetworkAvailable(this, true)) {
            return
        }
        lottieAnimationView.visibility = View.VISIBLE
        // The file goes in the "uploadfile" part with its own name, and the token and user id
        // travel as separate form text parts.
        val fileReqBody = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
        val part = MultipartBody.Part.createFormData("uploadfile", file.name, fileReqBody)
        val tokenId = RequestBody.create(MultipartBody.FORM, AppUtils.TOKEN_ID)
        val userID = RequestBody.create(MultipartBody.FORM, mSessionManager.getFromPref("userid"))

        apiUploadFile.uploadProfilePicture(tokenId, userID, part).enqueue(
                object : retrofit2.Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        try {
                            if (response.body() != null) {
                                val strResponse = response.body()!!.string()
                                val jsonObject = JSONObject(strResponse)
                                // "Key" is the success flag and "Value" is a pipe-separated string
                                // whose first piece is the stored file name, e.g. "abc.jpg|x"
                                // gives "abc.jpg". dropLastWhile removes trailing empty pieces, so
                                // an empty Value leaves no element and finalResult[0] throws into
                                // the catch below, with no toast.
                                if (jsonObject.optBoolean("Key")) {
                                    val resultData = jsonObject.optString("Value")
                                    val finalResult = resultData.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                    Log.d("UPLOAD==>", finalResult[0])

                                    // The new name is written before the reload because the Glide
                                    // URL on the next line reads it back from preferences.
                                    SessionManager.setToPref("userphoto", finalResult[0])

                                    Glide.with(this@ProfileActivity)
                                            .load(AppUtils.QUE_CONTAIN_URL + "Upload/" + mSessionManager.getFromPref("userphoto"))
                                            .into(circleImageView)

                                    Toast.makeText(applicationContext, "Profile Picture Update Successfully", Toast.LENGTH_SHORT).show()
                                } else {
                                    Toast.makeText(applicationContext, "Something went wrong !! Please try again", Toast.LENGTH_SHORT).show()
                                }

                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Hidden after the try/catch, so the animation also stops on a parse error
                        // or a null body.
                        lottieAnimationView.visibility = View.GONE
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        Log.e(TAG, t.toString())
                        // Network or conversion failure: the same animation is hidden here because
                        // onResponse is not called.
                        Toast.makeText(applicationContext, resources.getString(R.string.sww), Toast.LENGTH_SHORT).show()
                        lottieAnimationView.visibility = View.GONE
                    }
                })
    }

    /*Request For Focus*/
    private fun requestFocus(view: View) {
        // The keyboard is forced visible only when the view actually takes focus.
        if (view.requestFocus()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }

    /*validate your email address format*/
    private fun validEmail(email: String): Boolean {
        // matches() requires the whole string to fit the pattern, not just a part of it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    private fun updateProfile() {
        if (!AppUtils.isNetworkAvailable(this, true)) {
            return
        }
        // This local dialog shadows the field of the same name, and each call shows its own
        // dialog.
        val progressBar = CustomProgressBar()
        progressBar.show(this, "Check Please Wait...")
        // These keys are the form field names sent to profileUpdate.
        val map = HashMap<String, String>()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["UserID"] = mSessionManager.getFromPref("userid")
        map["FirstName"] = etFirstName.text.toString()
        map["LastName"] = etLastName.text.toString()
        map["Email"] = etEmailId.text.toString()

        apiService.profileUpdate(map).enqueue(object : Callback<UploadTestLiteImage> {
            override fun onResponse(call: Call<UploadTestLiteImage>, response: Response<UploadTestLiteImage>) {
                try {
                    val uploadTestLiteImage = response.body()
                    // Only a status of "1" counts as success; any other status, or a null body,
                    // closes the dialog without any message.
                    if (uploadTestLiteImage != null && uploadTestLiteImage.status == "1") {
                        Toast.makeText(this@ProfileActivity, "Update Successfully", Toast.LENGTH_LONG).show()
                        // Logging in again fetches fresh user data so the session holds the
                        // updated names and email.
                        loginNetworkCall()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Placed after the try/catch so the dialog closes even when handling the response
                // throws.
                progressBar.dialog.dismiss()
            }

            override fun onFailure(call: Call<UploadTestLiteImage>, t: Throwable) {
                progressBar.dialog.dismiss()
            }
        })
    }

    /*Login Network Call Using Retrofit*/
    private fun loginNetworkCall() {
        /*Check Network*/
        if (!AppUtils.isNetworkAvailable(this, true)) {
            return
        }
        /*Initialize and Show Progress Bar*/
        val progressBar = CustomProgressBar()
        progressBar.show(this, "Check PLease Wait...")

        // Credentials come from preferences, with the tutorid value used as UserName.
        val map = HashMap<String, String>()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["UserName"] = mSessionManager.getFromPref("tutorid")
        map["Password"] = mSessionManager.getFromPref("password")

        val loginCall = apiService.getLoginResponse(map)

        loginCall.enqueue(object : Callback<Login> {
            override fun onResponse(call: Call<Login>, response: Response<Login>) {
                try {
                    // A null body makes the !! throw; the catch swallows it and the dialog still
                    // closes below.
                    val data = response.body()!!.data
                    // The status is turned into text before comparing, so a status of 1 matches
                    // "1".
                    if ("${response.body()!!.status}" == "1") {
                        // The password is taken from preferences, not from the response, and two
                        // arguments are passed as empty strings.
                        mSessionManager
                                .createLoginSession(data?.name, mSessionManager.getFromPref("password"), data?.photo,
                                        data?.email, data?.usertype, data?.userid, data?.userida, "",
                                        data?.userguid, "", data?.institutename, data?.instituteid,
                                        data?.instituteicon, data?.institutebgcolor, data?.institutefontcolor,
                                        data?.firstname, data?.lastname)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                progressBar.dialog.dismiss()
            }

            // A failed call leaves the existing session data unchanged.
            override fun onFailure(call: Call<Login>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(this@ProfileActivity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
                progressBar.dialog.dismiss()
            }
        })
    }

    override fun onBackPressed() {
        // super.onBackPressed() finishes this screen first; a usertype of "2" or "3" then opens
        // TeacherDrawerActivity, and any other value, including a missing one, opens
        // DrawerActivity.
        super.onBackPressed()
        if (mSessionManager.getFromPref("usertype")!=("3")&&mSessionManager.getFromPref("usertype")!=("2")) {
            val intent = Intent(this, DrawerActivity::class.java)
            startActivity(intent)
            finish()
        }else{
            val intent = Intent(this, TeacherDrawerActivity::class.java)
            startActivity(intent)
            finish()
        }
    }
}
