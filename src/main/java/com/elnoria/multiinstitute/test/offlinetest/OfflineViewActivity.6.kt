package com.elnoria.multiinstitute.test.offlinetest

import android.app.Activity
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.chrisbanes.photoview.PhotoView
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.test.NavQuestionAdapter
import com.elnoria.multiinstitute.test.NavSectionAdapter
import com.elnoria.multiinstitute.test.TestDetailModel
import com.elnoria.multiinstitute.test.imageUpload.GetTestStudentImage
import com.elnoria.multiinstitute.test.imageUpload.ImageSectionList
import com.elnoria.multiinstitute.test.imageUpload.UploadTestLiteImage
import com.elnoria.multiinstitute.utils.AppUtils

import java.io.File
import java.util.HashMap
import java.util.Timer

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OfflineViewActivity : AppCompatActivity(), NavQuestionAdapter.QueAdapterCallback,
    NavSectionAdapter.SectionAdapterCallback, OfflineWorkMcqAdapter.OfflineWorkMcqAdapterCallback,
    OfflineCheckBoxAdapter.OfflineWorkCheckboxAdapterCallback {
    lateinit var activity: Activity
    private var displayTime = 0
    private var isPause = false
    private var mSecPoss = 0
    private var mQuePoss = 0
    private var posForImage = 0
    private var t = 0
    private var apiService = ApiClient.getClient().create(ApiInterface::class.java)
    /**
     * File uploads go through their own client, separate from the one used for the JSON calls.
     */
    private var apiUploadFile = ApiClient.getClientUploadFile().create(ApiInterface::class.java)
    private var testStudentID = ""
    val getSectionList: MutableList<TestDetailModel.SectionList> = ArrayList()
    private val getImageList: MutableList<TestDetailModel.ImageFile> = ArrayList()
    val getUploadedImages: MutableList<GetTestStudentImage.Datum> = ArrayList()
    private var testTakenTime = Timer()

    private fun uploadDocument(file: File, secId: String) {
        // With no network nothing is sent and the loader is never shown.
        if (AppUtils.isNetworkAvailable(this, true)) {
            findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.VISIBLE
            val reqFile = RequestBody.create(
                "multipart/form-data".toMediaTypeOrNull(),
                file
            )
            val body = MultipartBody.Part.createFormData(
                "uploadfile",
                file.name,
                reqFile
            )
            // The token travels as a plain form part next to the file part.
            val description = RequestBody.create(
                MultipartBody.FORM,
                AppUtils.TOKEN_ID
            )
            apiUploadFile.uploadTestImages(description, body)
                .enqueue(object : Callback<ResponseBody?> {
                    override fun onResponse(
                        call: Call<ResponseBody?>,
                        response: Response<ResponseBody?>
                    ) {
                        try {
                            // A null body, as on a non-2xx reply, skips everything silently; only
                            // the loader is hidden.
                            if (response.body() != null) {
                                val responseString = response.body()!!.string()
                                val jsonObject = JSONObject(responseString)
                                if (jsonObject.optBoolean("Key")) {
                                    val value = jsonObject.optString("Value")
                                    // The stored file name is the first '|'-separated field
                                    val parts = value.split("\\|".toRegex())
                                        .dropLastWhile { it.isEmpty() }
                                        .toTypedArray()
                                    Log.d("UPLOAD==>", parts[0])
                                    // An empty Value splits to nothing once trailing blanks are
                                    // dropped, so parts[0] throws; the catch below absorbs it and
                                    // no image is attached. For "a.jpg|x" the name is "a.jpg".
                                    addImageToTest(parts[0], secId)
                                } else {
                                    Toast.makeText(
                                        applicationContext,
                                        "Something went wrong !! Please try again",
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // This runs after the try/catch, so the loader is hidden whatever the
                        // reply held.
                        findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.GONE
                    }

                    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                        Log.e(TAG, t.toString())
                        Toast.makeText(applicationContext, resources.getString(R.string.sww),
                            Toast.LENGTH_SHORT)
                            .show()
                        findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.GONE
                    }
                })
        }
    }

    private fun addImageToTest(fileName: String, sectionID: String) {
        if (AppUtils.isNetworkAvailable(this, true)) {
            findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.VISIBLE
            val hashMap = HashMap<String, String>()
            hashMap["TokenId"] = AppUtils.TOKEN_ID
            val userId: String = mSessionManager.getFromPref("userid")
            hashMap["UserId"] = userId
            hashMap["TestStudentID"] = testStudentID
            hashMap["FileName"] = fileName
            hashMap["SectionID"] = sectionID
            apiService.uploadTestLiteImage(hashMap)
                .enqueue(object : Callback<UploadTestLiteImage?> {
                    override fun onResponse(
                        call: Call<UploadTestLiteImage?>,
                        response: Response<UploadTestLiteImage?>
                    ) {
                        try {
                            // Upload the next pending image; once none remain, reload the uploaded list
                            if (fileArraySize >= 0) {
                                val file0 =
                                    File(finalSelectedImages[fileArraySize].path.toString())
                                val secIdGet = finalSelectedImages[fileArraySize].secId
                                uploadDocument(file0, secIdGet.toString())
                                // The index drops only after the next upload is queued; uploading
                                // index 0 brings it to -1, which the check below treats as the end
                                // of the batch.
                                fileArraySize--
                            }
                            if (fileArraySize == -1) {
                                // getSectionListForImage is rebuilt only when empty, so clearing
                                // it here stops a reload from adding the same images to each
                                // section's imageList a second time.
                                getSectionListForImage.clear()
                                getUploadedImages()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.GONE
                    }

                    override fun onFailure(call: Call<UploadTestLiteImage?>, t: Throwable) {
                        findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.GONE
                    }
                })
        }
    }

    private fun getUploadedImages() {
        if (AppUtils.isNetworkAvailable(this, true)) {
            val hashMap = HashMap<String, String>()
            hashMap["TokenId"] = AppUtils.TOKEN_ID
            hashMap["TestStudentID"] = testStudentID
            apiService.getTestStudentImage(hashMap)
                .enqueue(object : Callback<GetTestStudentImage?> {
                    override fun onResponse(
                        call: Call<GetTestStudentImage?>,
                        response: Response<GetTestStudentImage?>
                    ) {
                        try {
                            val getTestStudentImage = response.body()
                            if (getTestStudentImage != null && getTestStudentImage.status == "1") {
                                getUploadedImages.clear()
                                getTestStudentImage.data?.let { getUploadedImages.addAll(it) }
                                // The section rows are built once, led by a "0" entry for images
                                // not tied to any section.
                                if (getSectionListForImage.size == 0) {
                                    getSectionListForImage.add(
                                        ImageSectionList(
                                            "0",
                                            "No Section Selected"
                                        )
                                    )
                                    for (k in 0 until getSectionList.size) {
                                        getSectionListForImage.add(
                                            ImageSectionList(
                                                getSectionList[k].sectionID.toString(),
                                                getSectionList[k].name.toString()
                                            )
                                        )
                                    }
                                }
                                // Each uploaded image is added to every section whose ID matches;
                                // an image whose sectionID matches none is not shown.
                                for (i in 0 until getSectionListForImage.size) {
                                    for (j in 0 until getUploadedImages.size) {
                                        if (getSectionListForImage[i].sectionID == getUploadedImages[j].sectionID) {
                                            getSectionListForImage[i].imageList.add(
                                                ImageSectionList.ImageList(
                                                    AppUtils.QUE_CONTAIN_URL + "Upload/" + getUploadedImages[j].fileName,
                                                    getUploadedImages[j].fileName,
                                                    "old",
                                                    getUploadedImages[j].id
                                                )
                                            )
                                        }
                                    }
                                }
                                findViewById<RecyclerView>(R.id.rvSectionName).adapter?.notifyDataSetChanged()
                            }
                        } catch (e: Exception) {
                        }
                    }

                    override fun onFailure(call: Call<GetTestStudentImage?>, t: Throwable) {
                        Log.e(TAG, t.toString())
                        Toast.makeText(
                            this@OfflineViewActivity,
                            "Something went wrong.Please try again later !!",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                })
        }
    }

    fun displayImage() {
        if (getImageList.size > 0) {
            findViewById<LottieAnimationView>(R.id.imageLoader).visibility = View.VISIBLE
            Glide.with(this)
                .load(AppUtils.QUE_CONTAIN_URL + "TestFiles/" + getImageList[posForImage].imgurl)
                .listener(object : RequestListener<Drawable?> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable?>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        findViewById<LottieAnimationView>(R.id.imageLoader).visibility = View.GONE
                        // Returning true tells Glide the failure is handled, so no error drawable
                        // is set on the view.
                        return true
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable?>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        findViewById<LottieAnimationView>(R.id.imageLoader).visibility = View.GONE
                        // Returning false lets Glide put the loaded drawable into the PhotoView as
                        // usual.
                        return false
                    }
                }).into(findViewById<PhotoView>(R.id.ivPaperImage))
        }
    }

    override fun onPause() {
        super.onPause()
        isPause = true
        // A cancelled java.util.Timer cannot schedule again, which is why onResume creates a fresh
        // one.
        testTakenTime.cancel()
    }

    override fun onResume() {
        super.onResume()
        isPause = false
        // A new Timer is needed because the one cancelled in onPause rejects new tasks.
        testTakenTime = Timer()
        insertUserTimeUsed()
    }

    override fun onSectionAdapterCallbackMethodCallback(secPos: Int) {
        findViewById<DrawerLayout>(R.id.drawerSecQue).closeDrawers()
        findViewById<CardView>(R.id.cardHint).visibility = View.VISIBLE
        val animation = AnimationUtils.loadAnimation(this, R.anim.top_to_bottom)
        findViewById<CardView>(R.id.cardHint).startAnimation(animation)
        findViewById<TextView>(R.id.tvHintTitle).text = "Info : " + getSectionList[secPos].name
        findViewById<ImageView>(R.id.imgBulb).setImageResource(R.drawable.ic_info)
        findViewById<ImageView>(R.id.ivCloseHint).setOnClickListener {
            findViewById<CardView>(R.id.cardHint).visibility = View.GONE
        }
        val html = getSectionList[secPos].instruction.toString()
        // The base URL lets relative links in the section instruction HTML resolve against
        // QUE_CONTAIN_URL.
        findViewById<WebView>(R.id.webHint).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, html, "text/html", "UTF-8", null)
    }

    override fun onQueAdapterCallbackMethodCallback(secPos: Int, quePos: Int) {
        findViewById<DrawerLayout>(R.id.drawerSecQue).closeDrawers()
        // The time is saved for the question being left, so this must run before mSecPoss and
        // mQuePoss are overwritten below.
        getSectionList[mSecPoss].secQueList!![mQuePoss].selected = false
        // The stored time adds this visit to earlier ones: displayTime 30 and t 12 give "42",
        // while only t is sent to the server.
        getSectionList[mSecPoss].secQueList!![mQuePoss].takentime = (displayTime + t).toString()
        insertQueTakenTime(
            getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
            t.toString()
        )
        mSecPoss = secPos
        mQuePoss = quePos
        // mQuePoss already holds quePos at this point, so this selects the new question.
        getSectionList[secPos].secQueList!![mQuePoss].selected = true
        loadQuestionData(secPos, quePos)
    }

    companion object {
        var testStatus = ""
    }
}
