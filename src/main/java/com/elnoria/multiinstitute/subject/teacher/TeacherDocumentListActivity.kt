/*
 * Shows the documents stored in one folder of a teacher's subject and lets the teacher add photos,
 * documents, YouTube links and text notes to that folder. The folder id and name come from the
 * launching intent, and the folder id is sent with every request. Picker results come back through
 * onActivityResult and are passed to uploadDocument one file at a time. A successful upload, or
 * any reply to a link or note request, calls getDocumentList, which rebuilds the list. The list
 * request also sends course and subject ids read from TeacherSubjectDetailActivity, so that screen
 * must have set them first.
 */
package com.elnoria.multiinstitute.subject.teacher

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.exoplayer2.util.Log
import com.karumi.dexter.Dexter
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.otp.NumberExistModel
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.CustomProgressBar
import com.elnoria.multiinstitute.utils.FilePath
import com.elnoria.multiinstitute.utils.SessionManager

import java.io.File

import kotlinx.android.synthetic.main.activity_teacher_document_list.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeacherDocumentListActivity : AppCompatActivity() {

    /**
     * Two Retrofit services are used: this upload client serves only the multipart upload, and
     * apiService serves the form-map calls.
     */
    internal var apiUploadFile = ApiClient.getClientUploadFile().create(ApiInterface::class.java)
    private val apiService = ApiClient.getClient().create(ApiInterface::class.java)
    var TAG=this.javaClass.name
    /**
     * Stays empty if the intent has no extras; otherwise it is set in onCreate and sent as
     * FolderID in every request.
     */
    var folderId=""
    var foldername=""
    private var docPaths = ArrayList<Uri>()
    /**
     * Replaced with a fresh list each time a photo result arrives, so earlier selections are not
     * uploaded again.
     */
    private var photoPaths = ArrayList<Uri>()
    val progressBar= CustomProgressBar()
    /**
     * The same list instance is cleared and refilled on each fetch and handed to a new adapter.
     */
    var getDocumentArray : MutableList<TeacherFolderViseDov.Datum> = ArrayList()

    internal lateinit var mSessionManager: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_document_list)
        mSessionManager = SessionManager(this)

        val extras = intent.extras
        if (extras != null) {
            // getString gives null for a missing key, and toString then turns it into the text
            // "null", not an empty string.
            folderId=extras.getString("folderid").toString()
            foldername=extras.getString("foldername").toString()
            txtSubjectName.text=foldername
        }

        imgBack.setOnClickListener {
            finish()
        }

        // The add-item chooser overlay opens here; tapping its background or ivClose hides it
        // again.
        ivCreateFolder.setOnClickListener {
            flCreateFolder.visibility=View.VISIBLE
        }

        flCreateFolder.setOnClickListener {
            flCreateFolder.visibility=View.GONE
        }

        ivClose.setOnClickListener {
            flCreateFolder.visibility=View.GONE
        }

        // Asks for storage read permission through Dexter; what happens after the user answers is
        // left to PhotoPermissionListener.
        tvImage.setOnClickListener {
            Dexter.withActivity(this)
                .withPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(PhotoPermissionListener(this))
                .withErrorListener { }

                .check()
        }
        // Same permission check as for photos, but the answer goes to DocumentPermissionListener.
        tvDoc.setOnClickListener {
            Dexter.withActivity(this)
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(DocumentPermissionListener(this))
                .withErrorListener { }
                .check()
        }
        ivCloseY.setOnClickListener {
            flYoutube.visibility=View.GONE
        }

        tvYoutubeVideo.setOnClickListener {
            // The chooser is hidden before the YouTube form is shown, so only one overlay is
            // visible at a time.
            flCreateFolder.visibility=View.GONE
            flYoutube.visibility=View.VISIBLE

        }
        tvNote.setOnClickListener {
            flCreateFolder.visibility=View.GONE
            flNote.visibility=View.VISIBLE
        }

        tvAddYoutubeLink.setOnClickListener {

            // The title is checked before the URL, and only for emptiness; the URL's format is not
            // checked.
            if (etYoutubeTitle.text.toString().isEmpty()){
                Toast.makeText(
                    applicationContext,
                    "Please Enter Title",
                    Toast.LENGTH_SHORT
                ).show()
            }else if( etYoutubeLink.text.toString().isEmpty()){
                Toast.makeText(
                    applicationContext,
                    "Please Enter URL",
                    Toast.LENGTH_SHORT
                ).show()
            }else{
                // The form closes before the request starts; the typed text stays in the fields.
                flYoutube.visibility=View.GONE

                insertYouTubeLink(
                    etYoutubeTitle.text.toString(),
                    etYoutubeLink.text.toString()
                )
            }
        }

        tvAddNote.setOnClickListener {

            // Same check order as the YouTube form: an empty title is reported before an empty
            // note.
            if (etNoteTitle.text.toString().isEmpty()){
                Toast.makeText(
                    applicationContext,
                    "Please Enter Title",
                    Toast.LENGTH_SHORT
                ).show()
            }else if( etNote.text.toString().isEmpty()){
                Toast.makeText(
                    applicationContext,
                    "Please Enter Note",
                    Toast.LENGTH_SHORT
                ).show()
            }else{
                flNote.visibility=View.GONE

                insertCustomNote(
                    etNoteTitle.text.toString(),
                    etNote.text.toString()
                )
            }
        }

        ivCloseN.setOnClickListener {
            flNote.visibility=View.GONE
        }
        // Runs last in onCreate, after the extras are read, so the first fetch already has
        // folderId.
        getDocumentList()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Single picked document: upload it under its file name
        if (requestCode == 4778) {
            // A cancelled picker returns a result code other than RESULT_OK, so nothing is
            // uploaded.
            if (resultCode == Activity.RESULT_OK
                && data != null
            ) {
                val docUri = data.getData()
                val uri = FilePath.getPath(this@TeacherDocumentListActivity, docUri)
                // The upload title is the text after the last slash:
                // "/storage/emulated/0/Download/notes.pdf" gives "notes.pdf", and a path with no
                // slash is used whole.
                val strings = uri.split("/")
                val strFileName = strings[strings.size - 1]
                val uri1 = FilePath.getPath(this@TeacherDocumentListActivity, docUri)
                Log.e("DOC-->", uri1)
                uploadDocument(File(uri1),folderId,strFileName)
            }
        }

        // Picked photos: upload each one under its file name
        if (requestCode == 111 && resultCode == Activity.RESULT_OK && data != null) {
            // The !! throws if the result has no SELECTED_PHOTOS extra.
            val selectedPhotos = data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")!!
            this.photoPaths = ArrayList()
            this.photoPaths.addAll(selectedPhotos)
            // Walks indices 0 through size inclusive: for 3 photos, size is 2, so uploads run for
            // i = 0, 1 and 2 and the loop stops when i reaches 2. An empty selection gives size -1
            // and skips the loop.
            var i = 0
            val size = this.photoPaths.size - 1
            if (0 <= size) {
                while (true) {
                    val uri = FilePath.getPath(this@TeacherDocumentListActivity,this.photoPaths[i])
                    Log.d("IMG-->", uri)
                    val uploadfile=File(uri)
                    val uri1 = FilePath.getPath(this@TeacherDocumentListActivity,this.photoPaths[i])
                    val strings = uri1.split("/")
                    val strFileName = strings[strings.size - 1]
                    // Each photo starts its own upload request, and each successful one triggers
                    // its own list refresh.
                    uploadDocument(uploadfile,folderId,strFileName)
                    if (i == size) {
                        break
                    }
                    i++
                }
            }
        }

    }

    /**
     * Returns without doing anything when AppUtils reports no network. Otherwise it sends one
     * multipart request: the file goes in the "uploadfile" part, and the token, user id, folder id
     * and title go in plain form parts.
     */
    private fun uploadDocument(uploadfile: File, mfolderid: String, mfileTitle: String) {
        if (!AppUtils.isNetworkAvailable(this@TeacherDocumentListActivity, true)) {
            return
        }
        lottieAnimationView.visibility=View.VISIBLE
        val requestFile =
            RequestBody.create("multipart/form-data".toMediaTypeOrNull(), uploadfile)
        val body =
            MultipartBody.Part.createFormData("uploadfile", uploadfile.name, requestFile)

        val tokenBody =  RequestBody.create(MultipartBody.FORM, AppUtils.TOKEN_ID)
        val userIdBody =
            RequestBody.create(MultipartBody.FORM, mSessionManager.getFromPref("userid"))
        val folderIdBody =  RequestBody.create(MultipartBody.FORM, mfolderid)
        val fileTitleBody =  RequestBody.create(MultipartBody.FORM,mfileTitle )

        val call = apiUploadFile.uploadFolderDocument(tokenBody, userIdBody, folderIdBody, fileTitleBody, body)

        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    // A null body, which Retrofit returns for non-success HTTP codes, shows no
                    // message; the indicator is still hidden below.
                    if (response.body() != null) {
                        val jsonObject = JSONObject(response.body()!!.string())
                        // The reply is JSON with a boolean "Key" and a string "Value"; optBoolean
                        // returns false when "Key" is missing, which takes the error branch.
                        val success=jsonObject.optBoolean("Key")
                        if (success) {
                            val value = jsonObject.optString("Value")
                            // Splits Value on "|" and drops empty pieces at the end: "12|done"
                            // gives ["12", "done"], and index 0 is logged. An empty Value leaves
                            // no pieces, so indexing throws, the catch takes over and the list is
                            // not refreshed.
                            val responseString =value.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            Log.d("UPLOAD==>", responseString[0])
                            getDocumentList()
                        } else {
                            Toast.makeText(this@TeacherDocumentListActivity, "Something went wrong !! Please try again", Toast.LENGTH_SHORT).show()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Placed after the try/catch so the indicator clears even when parsing throws.
                lottieAnimationView.visibility=View.GONE
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e(TAG, t.toString())
                Toast.makeText(this@TeacherDocumentListActivity, resources.getString(R.string.sww), Toast.LENGTH_SHORT).show()

                lottieAnimationView.visibility=View.GONE

            }
        })
    }

    /**
     * Sends the link as a form map; the list refreshes whenever any HTTP reply arrives.
     */
    private fun insertYouTubeLink(title: String, url: String) {
        lottieAnimationView.visibility=View.VISIBLE

        val map = HashMap<String, String>()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["UserID"] = mSessionManager.getFromPref("userid")
        map["InstituteID"] = mSessionManager.getFromPref("INSTITUTE_ID")
        map["FolderID"] = folderId
        map["url"] = url
        map["title"] = title

        apiService.setDocumentFolderYouTubeLink(map).enqueue(object : Callback<NumberExistModel> {
            // Any HTTP reply counts here; the status code and the NumberExistModel body are not
            // checked before refreshing.
            override fun onResponse(call: Call<NumberExistModel>, response: Response<NumberExistModel>) {
                lottieAnimationView.visibility=View.GONE
                getDocumentList()
            }
            override fun onFailure(call: Call<NumberExistModel>, t: Throwable) {
                Toast.makeText(
                    this@TeacherDocumentListActivity.applicationContext,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
                lottieAnimationView.visibility=View.GONE
            }
        })
    }

    /**
     * The second parameter, named url, holds the note text and is sent under the "description"
     * key.
     */
    private fun insertCustomNote(title: String, url: String) {
        lottieAnimationView.visibility=View.VISIBLE

        val map = HashMap<String, String>()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["UserID"] = mSessionManager.getFromPref("userid")
        map["InstituteID"] = mSessionManager.getFromPref("INSTITUTE_ID")
        map["FolderID"] = folderId
        map["description"] = url
        map["title"] = title

        apiService.setDocumentFolderCustomNote(map).enqueue(object : Callback<NumberExistModel> {
            // As with links, any reply triggers a refresh no matter what the body says.
            override fun onResponse(call: Call<NumberExistModel>, response: Response<NumberExistModel>) {
                lottieAnimationView.visibility=View.GONE
                getDocumentList()
            }
            override fun onFailure(call: Call<NumberExistModel>, t: Throwable) {
                Toast.makeText(
                    this@TeacherDocumentListActivity.applicationContext,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
                lottieAnimationView.visibility=View.GONE
            }
        })
    }

     /**
      * Returns without doing anything when offline. Otherwise it shows a blocking progress dialog,
      * not the lottie view, and sends the ids of the user, institute, course, subject and folder.
      */
     fun getDocumentList() {
        if (!AppUtils.isNetworkAvailable(this@TeacherDocumentListActivity, true)) {
            return
        }

        progressBar.show(this@TeacherDocumentListActivity,"Get Document...")
        var map = java.util.HashMap<String, String>()
        map["TokenId"] =AppUtils.TOKEN_ID
        map["UserID"] = mSessionManager.getFromPref("userid")
        map["InstituteID"] = mSessionManager.getFromPref("INSTITUTE_ID")
        // Read from TeacherSubjectDetailActivity's shared fields, so the values depend on whatever
        // that screen last set.
        map["CourseID"] = TeacherSubjectDetailActivity.course
        map["SubjectID"] = TeacherSubjectDetailActivity.subject
        map["FolderID"] = folderId
        apiService.getFolderViseDoc(map).enqueue(object :
            Callback<TeacherFolderViseDov> {
            override fun onResponse(call: Call<TeacherFolderViseDov>, response: Response<TeacherFolderViseDov>) {
                try {
                    // Casting a null body throws; the catch swallows it, leaving the previous list
                    // on screen.
                    val getDocumentResponse = response.body() as TeacherFolderViseDov

                    getDocumentArray.clear()
                    // A missing data array is treated as empty, which shows the no-data view.
                    if (getDocumentResponse.data != null) {
                        getDocumentArray.addAll(getDocumentResponse.data)
                    }
                    if (getDocumentArray.size>0) {
                        // A new adapter is built on every successful fetch; it gets the shared
                        // list, this activity and an empty string.
                        rvDocument.adapter = TeacherDocumentAdapter(getDocumentArray,this@TeacherDocumentListActivity,"")
                        rvDocument.visibility=View.VISIBLE
                        noDataFound.visibility=View.GONE

                    } else {
                        rvDocument.visibility=View.GONE
                        noDataFound.visibility=View.VISIBLE
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }

                // Runs after the try/catch, so the dialog closes even when handling the response
                // fails.
                progressBar.dialog.dismiss()
            }

            // On a network failure the list and the no-data view keep their current state; only a
            // message is shown.
            override fun onFailure(call: Call<TeacherFolderViseDov>, t: Throwable) {
                android.util.Log.e(TAG, t.toString())
                Toast.makeText(
                    this@TeacherDocumentListActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
                progressBar.dialog.dismiss()
            }
        })
    }
}
