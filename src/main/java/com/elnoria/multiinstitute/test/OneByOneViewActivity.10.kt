package com.elnoria.multiinstitute.test

import android.app.Activity
import android.app.AlertDialog
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.airbnb.lottie.LottieAnimationView
import com.learning.asimov.networkutils.ApiClient
import com.learning.asimov.work.WorkMcqAdapter
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.test.imageUpload.GetTestStudentImage
import com.elnoria.multiinstitute.test.imageUpload.ImageSectionList
import com.elnoria.multiinstitute.test.imageUpload.ImageWithSectionId
import com.elnoria.multiinstitute.test.imageUpload.UploadTestLiteImage
import com.elnoria.multiinstitute.utils.AppUtils
import java.io.File
import java.util.Timer
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OneByOneViewActivity : AppCompatActivity(), NavQuestionAdapter.QueAdapterCallback,
    NavSectionAdapter.SectionAdapterCallback,
    WorkMcqAdapter.WorkAdapterCallback, WorkCheckBoxAdapter.WorkAdapterCallback {
    lateinit var activity: Activity
    internal var displayTime = 0
    internal var t = 0

    private var apiService = ApiClient.client.create(ApiInterface::class.java)
    private var apiUploadFile = ApiClient.clientUploadFile.create(ApiInterface::class.java)
    private var testStudentID = ""
    internal var questionTimer = Timer()
    val finalSelectedImages = mutableListOf<ImageWithSectionId>()

    /**
     * This is the first of two steps: send the file itself, then register the returned name
     * against the test and section in addImageToTest.
     */
    private fun uploadDocument(file: File, secId: String) {
        if (!AppUtils.isNetworkAvailable(this, true)) {
            return
        } else {
            findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.VISIBLE
            val requestFile = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
            val body = MultipartBody.Part.createFormData("uploadfile", file.name, requestFile)
            val tokenId = RequestBody.create(MultipartBody.FORM, AppUtils.TOKEN_ID)
            apiUploadFile.uploadTestImages(tokenId, body).enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    try {
                        if (response.body() != null) {
                            // OkHttp's response body can be read only once, so it is parsed here a
                            // single time and not read again.
                            val jsonObject = JSONObject(response.body()!!.string())
                            if (jsonObject.optBoolean("Key")) {
                                // "Value" holds '|'-separated entries; the first one is the stored file name
                                val fileName = jsonObject.optString("Value")
                                        .split("\\|".toRegex())
                                        .dropLastWhile { it.isEmpty() }
                                        .toTypedArray()
                                // An empty "Value" leaves an empty array after the trailing blanks
                                // are dropped, so this index throws and falls to the catch below
                                // with no toast. For example, "a.jpg|b" gives "a.jpg".
                                Log.d("UPLOAD==>", fileName[0])
                                addImageToTest(fileName[0], secId)
                            } else {
                                Toast.makeText(applicationContext, "Something went wrong !! Please try again", Toast.LENGTH_SHORT).show()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The spinner is hidden after every response, including a failed parse or a
                    // "Key" of false.
                    findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.GONE
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Log.e(TAG, t.toString())
                    Toast.makeText(applicationContext, resources.getString(R.string.sww), Toast.LENGTH_SHORT).show()
                    findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.GONE
                }
            })
        }
    }

    private fun addImageToTest(fileName: String, sectionID: String) {
        if (!AppUtils.isNetworkAvailable(this, true)) {
            return
        } else {
            findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.VISIBLE
            val params: MutableMap<String, String> = hashMapOf()
            params["TokenId"] = AppUtils.TOKEN_ID
            params["UserId"] = mSessionManager.getFromPref("userid")
            params["TestStudentID"] = testStudentID
            params["FileName"] = fileName
            params["SectionID"] = sectionID
            var response: Call<UploadTestLiteImage> = apiService.uploadTestLiteImage(params)
            response.enqueue(object : Callback<UploadTestLiteImage> {
                override fun onResponse(call: Call<UploadTestLiteImage>, response: Response<UploadTestLiteImage>) {
                    try {
                        // Upload the remaining selected images one after another, from the last index down
                        if (fileArraySize >= 0) {
                            val fileToUpload = File(finalSelectedImages[fileArraySize].path.toString())
                            val selectedSecId = finalSelectedImages[fileArraySize].secId
                            uploadDocument(fileToUpload, selectedSecId.toString())
                            fileArraySize -= 1
                        }
                        // This check runs after the decrement, so it fires in the same callback
                        // that started the upload for index 0.
                        if (fileArraySize == -1) {
                            // The section image list is cleared and then reloaded from the server.
                            getSectionListForImage.clear()
                            getUploadedImages()
                            Toast.makeText(this@OneByOneViewActivity, "Uploaded Successfully", Toast.LENGTH_LONG).show()
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.GONE
                }

                override fun onFailure(call: Call<UploadTestLiteImage>, t: Throwable) {
                    findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.GONE
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancel any pending timers
        try {
            questionTimer.cancel()
        } catch (_: Exception) {}
        try {
            timerDuration.cancel()
        } catch (_: Exception) {}
        try {
            timer.cancel()
        } catch (_: Exception) {}
    }

    override fun onBackPressed() {
        // Back closes the hint card first, then the upload card, and only then leaves the test.
        if (findViewById<CardView>(R.id.cardHint).visibility == View.VISIBLE) {
            findViewById<CardView>(R.id.cardHint).visibility = View.GONE
        } else if (findViewById<CardView>(R.id.cardImageUpload).visibility == View.VISIBLE) {
            findViewById<CardView>(R.id.cardImageUpload).visibility = View.GONE
            // While the card closes, the count is rebuilt from images tagged "old" only, so
            // pending "new" ones are not counted.
            val tempImageSaved = mutableListOf<ImageWithSectionId>()
            tempImageSaved.clear()
            for (i in 0 until getSectionListForImage.size) {
                for (j in 0 until getSectionListForImage[i].imageList.size) {
                    if (getSectionListForImage[i].imageList[j].tag == "old") {
                        tempImageSaved.add(ImageWithSectionId(getSectionListForImage[i].imageList[j].path.toString(),
                                getSectionListForImage[i].sectionID))
                    }
                }
            }
            findViewById<TextView>(R.id.tvImageCount).text = tempImageSaved.size.toString()
        } else {
            // The list is rebuilt from scratch, so only images still tagged "new" are offered for
            // upload.
            finalSelectedImages.clear()
            for (i in 0 until getSectionListForImage.size) {
                for (j in 0 until getSectionListForImage[i].imageList.size) {
                    if (getSectionListForImage[i].imageList[j].tag == "new") {
                        finalSelectedImages.add(ImageWithSectionId(getSectionListForImage[i].imageList[j].path.toString(),
                                getSectionListForImage[i].sectionID))
                    }
                }
            }
            if (finalSelectedImages.size > 0) {
                val builder = AlertDialog.Builder(this)
                builder.setMessage("Please Upload Selected Image")
                builder.setPositiveButton("OK") { _, _ -> findViewById<CardView>(R.id.cardImageUpload).visibility = View.VISIBLE }
                builder.setNegativeButton("Cancel") { _, _ ->
                    getTestStatus("back")
                    // The guard avoids indexing an empty list. mSecPoss and mQuePoss must point to
                    // an existing section and question.
                    if (getSectionList.isNotEmpty()) {
                        // The stored time adds this visit's seconds to the time shown so far,
                        // while only t is sent. For example, displayTime 30 and t 12 store "42"
                        // and send "12".
                        getSectionList!![mSecPoss].secQueList!![mQuePoss].takentime = (displayTime + t).toString()
                        insertQueTakenTime(getSectionList!![mSecPoss].secQueList!![mQuePoss].queid.toString(), t.toString())
                    }
                    questionTimer.cancel()
                }
                val alertDialog: AlertDialog = builder.create()
                alertDialog.setCanceledOnTouchOutside(false)
                // The dialog cannot be dismissed without a choice, so back never leaves the screen
                // silently while images are pending.
                alertDialog.setCancelable(false)
                alertDialog.show()
            } else {
                getTestStatus("back")
                if (getSectionList.isNotEmpty()) {
                    getSectionList!![mSecPoss].secQueList!![mQuePoss].takentime = (displayTime + t).toString()
                    insertQueTakenTime(getSectionList!![mSecPoss].secQueList!![mQuePoss].queid.toString(), t.toString())
                }
                questionTimer.cancel()
            }
        }
    }

    companion object {
        var testStatus = ""
    }

    val getSectionList = mutableListOf<TestDetailModel.SectionList>()
    val getSectionListForImage = mutableListOf<ImageSectionList>()
    private val getUploadedImages = mutableListOf<GetTestStudentImage.Datum>()

    fun hideKeyboard(activity: Activity) {
        // The content root's window token is used, so this works whichever view has focus.
        val view = activity.findViewById<View>(android.R.id.content)
        view?.let {
            val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    var mQuePoss = 0
    var mSecPoss = 0
}
