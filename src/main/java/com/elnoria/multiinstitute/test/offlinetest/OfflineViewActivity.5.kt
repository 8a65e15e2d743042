package com.elnoria.multiinstitute.test.offlinetest

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.test.NavQuestionAdapter
import com.elnoria.multiinstitute.test.NavSectionAdapter
import com.elnoria.multiinstitute.test.TestDetailModel
import com.elnoria.multiinstitute.test.imageUpload.CustomAdapter
import com.elnoria.multiinstitute.test.imageUpload.ImageSectionList
import com.elnoria.multiinstitute.test.imageUpload.ImageWithSectionId
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.FilePath
import java.io.File

class OfflineViewActivity : AppCompatActivity(), NavQuestionAdapter.QueAdapterCallback,
    NavSectionAdapter.SectionAdapterCallback, OfflineWorkMcqAdapter.OfflineWorkMcqAdapterCallback,
    OfflineCheckBoxAdapter.OfflineWorkCheckboxAdapterCallback {
    /**
     * -1 means no image is waiting to be uploaded. Otherwise it is the index in
     * finalSelectedImages of the next image to send.
     */
    var  fileArraySize=-1
    val finalSelectedImages: MutableList<ImageWithSectionId> = ArrayList()

    private var photoPaths = ArrayList<Uri>()

    //*********On Activity Result(After select image)****
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 111 && resultCode == RESULT_OK && null != data) {
            // A fresh list stops images from an earlier pick being added twice.
            photoPaths = ArrayList()
            photoPaths.addAll(data.getParcelableArrayListExtra("SELECTED_PHOTOS")!!)

            for (i in photoPaths.indices) {
                var imgPath = FilePath.getPath(activity, photoPaths[i])
                var imgNameArray=imgPath!!.split("/")
                // The file name is the last segment of the resolved path.
                var imgName=imgNameArray.get(imgNameArray.size-1)
                imgPath = FilePath.getPath(activity, photoPaths[i])!!
                for (j in getSectionListForImage.indices) {
                    // An image is only kept if it matches the section chosen in the spinner. If no
                    // section id matches, the picked image is dropped.
                    if (selectedSectionId==getSectionListForImage[j].sectionID){
                        // The "new" tag is what uploadImages looks for when choosing which images
                        // to send.
                        getSectionListForImage[j].imageList.add(ImageSectionList.ImageList(imgPath,imgName,"new","0"))
                        findViewById<RecyclerView>(R.id.rvSectionName).adapter?.notifyDataSetChanged()
                        break
                    }
                }
            }
        }
    }
    val getSectionListForImage: MutableList<ImageSectionList> = ArrayList()
    private val getImageList: MutableList<TestDetailModel.ImageFile> = ArrayList()


    //*****Add Image Dialog***********
    private fun addImage() {
        findViewById<CardView>(R.id.cardImageUpload).visibility=View.VISIBLE
        val customAdapter = CustomAdapter(applicationContext, getSectionName as ArrayList<String>)
        findViewById<Spinner>(R.id.spinnerSelectSection).adapter = customAdapter
        findViewById<Spinner>(R.id.spinnerSelectSection).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, p3: Long) {
                // The spinner position is used directly as an index into getSectionListForImage,
                // so getSectionName must hold the same sections in the same order.
                selectedSectionId = getSectionListForImage[position].sectionID

            }

            override fun onNothingSelected(p0: AdapterView<*>?) {

            }
        }
    }

    private fun requestStoragePermission() {
        Dexter.withActivity(this).withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                    // check if all permissions are granted
                    if (report!!.areAllPermissionsGranted()) {
                        Log.i("IFstart", "IFIFIFIFIFIFIFIFIFIFIFIFIFIF")
                    }
                    // check for permanent denial of any permission
                    if (report.isAnyPermissionPermanentlyDenied) {
                        Log.i("start", "startstartstartstartstart")
                    }
                }
                override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
                    Toast.makeText(
                        activity,
                        "Error occurred! ",
                        Toast.LENGTH_SHORT
                    ).show()
                    // Continuing the request lets the system permission prompt still appear after
                    // the toast.
                    token?.continuePermissionRequest()
                }

            })
            .withErrorListener { }
            .check()
    }
    //*****Add Image Dialog End********


    //*****Upload Image(Document)*******
    private fun uploadImages() {
        // The list is rebuilt on each call, so images already uploaded (no longer tagged "new")
        // are not picked up again.
        finalSelectedImages.clear()
        fileArraySize=-1
        for (i in getSectionListForImage.indices){
            for (k in getSectionListForImage[i].imageList.indices){
                if (getSectionListForImage[i].imageList[k].tag=="new"){
                    finalSelectedImages.add(
                        ImageWithSectionId(getSectionListForImage[i].imageList[k].path.toString(),
                            getSectionListForImage[i].sectionID)
                    )
                    Log.d("FINAL IMG-->", getSectionListForImage[i].imageList[k].path.toString())
                    fileArraySize+=1
                }
            }
        }
        // after reversing, the last index holds the first selected image
        finalSelectedImages.reverse()
        // Only a "new" image raises fileArraySize, so with none it stays -1 and nothing is sent.
        // With three new images it ends at 2, and index 2 of the reversed list is the image first
        // collected.
        if (fileArraySize>=0){
            uploadDocument(
                File(finalSelectedImages[fileArraySize].path.toString()),finalSelectedImages[fileArraySize].secId.toString()
            )
            // After one upload starts, fileArraySize points at the next image to send, walking
            // back toward index 0.
            fileArraySize-=1
        }
    }


    private fun showAnswerKey() {
        val d = Dialog(this, R.style.FullScreenDialogProfile)
        d.setCancelable(true)
        d.setContentView(R.layout.dialog_descriptive_anskey)
        d.findViewById<ImageView>(R.id.ivCloseDialog).setOnClickListener {
            d.dismiss()
        }
        // Relative links in the answer HTML resolve against QUE_CONTAIN_URL.
        d.findViewById<WebView>(R.id.wvAns)
            .loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL,getSectionList[mSecPoss].secQueList!![mQuePoss].answer.toString(),"text/html", "UTF-8", null)
        d.show()
    }

    //*****Hint*********
    private fun showHint() {
        findViewById<ImageView>(R.id.ivCloseHint).setOnClickListener {
            findViewById<CardView>(R.id.cardHint).visibility=View.GONE
        }
        findViewById<TextView>(R.id.tvHintTitle).text="Hint"
        findViewById<ImageView>(R.id.imgBulb).setImageResource(R.drawable.ic_hint)
        if (getSectionList[mSecPoss].secQueList!![mQuePoss].hint.isNullOrEmpty()&&getSectionList[mSecPoss].secQueList!![mQuePoss].hintmore.isNullOrEmpty()){
            Toast.makeText(this, "No Hint Available", Toast.LENGTH_SHORT).show()
        }else{
            // A hintused value of "1" means this question's hint was already paid for, so it is
            // shown again without spending another hint.
            if (getSectionList[mSecPoss].secQueList!![mQuePoss].hintused=="1"){
                findViewById<CardView>(R.id.cardHint).visibility=View.VISIBLE
                val animTTB = AnimationUtils.loadAnimation(this,  R.anim.top_to_bottom)
                findViewById<CardView>(R.id.cardHint).startAnimation(animTTB)
                // When only one of the two parts is present, they are joined without a "<br>", so
                // no empty line appears before or after the text.
                if (getSectionList[mSecPoss].secQueList!![mQuePoss].hint.isNullOrEmpty()||getSectionList[mSecPoss].secQueList!![mQuePoss].hintmore.isNullOrEmpty()){
                    findViewById<WebView>(R.id.webHint).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, getSectionList[mSecPoss].secQueList!![mQuePoss].hint.toString()+getSectionList[mSecPoss].secQueList!![mQuePoss].hintmore,"text/html", "UTF-8", null)
                }else{
                    findViewById<WebView>(R.id.webHint).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, getSectionList[mSecPoss].secQueList!![mQuePoss].hint.toString()+"<br>"+getSectionList[mSecPoss].secQueList!![mQuePoss].hintmore,"text/html", "UTF-8", null)
                }
            }else if (getSectionList[mSecPoss].secQueList!![mQuePoss].hintused=="0"){
                if (availableHint!=0){
                    val img:Drawable = ContextCompat.getDrawable(this,R.drawable.ic_hint_blue)!!
                    // setCompoundDrawables uses the drawable's own bounds, so they have to be set
                    // first or the icon does not draw.
                    img.setBounds(0, 0, 28, 28)
                    findViewById<TextView>(R.id.tvHint).setCompoundDrawables(img, null, null, null)
                    findViewById<TextView>(R.id.tvHint).setTextColor(ContextCompat.getColor(
                        this,
                        R.color.appBlue))
                    // The count goes down and the question is marked as used before the record is
                    // stored. A second tap then shows the hint without spending another.
                    availableHint--
                    getSectionList[mSecPoss].secQueList!![mQuePoss].hintused="1"
                    findViewById<TextView>(R.id.tvHint).text = "Hint $availableHint"
                    insertHintUsed(getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString())
                    findViewById<CardView>(R.id.cardHint).visibility=View.VISIBLE
                    val animTTB = AnimationUtils.loadAnimation(this,  R.anim.top_to_bottom)
                    findViewById<CardView>(R.id.cardHint).startAnimation(animTTB)
                    findViewById<WebView>(R.id.webHint).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, getSectionList[mSecPoss].secQueList!![mQuePoss].hint.toString()+"<br>"+getSectionList[mSecPoss].secQueList!![mQuePoss].hintmore,"text/html", "UTF-8", null)
                }else{
                    Toast.makeText(this, "Hint Over", Toast.LENGTH_SHORT).show()
                }

            }
        }
    }

    private fun closeImageUpload() {
        findViewById<CardView>(R.id.cardImageUpload).visibility=View.GONE
        var imageCount=ArrayList<ImageWithSectionId>()
        imageCount.clear()
        for (i in getSectionListForImage.indices){
            for(j in getSectionListForImage[i].imageList.indices)
                // Only "old" images count here. Picks still tagged "new" are left out of the
                // displayed total.
                if(getSectionListForImage[i].imageList[j].tag=="old")
                    imageCount.add(ImageWithSectionId(getSectionListForImage[i].imageList[j].path.toString(),
                        getSectionListForImage[i].sectionID))
        }
        findViewById<TextView>(R.id.tvImageCount).text=imageCount.size.toString()
    }
}
