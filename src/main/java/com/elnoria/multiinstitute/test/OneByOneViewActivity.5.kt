package com.elnoria.multiinstitute.test

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.learning.asimov.work.WorkMcqAdapter
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.test.imageUpload.CustomAdapter
import com.elnoria.multiinstitute.test.imageUpload.ImageSectionList
import com.elnoria.multiinstitute.test.imageUpload.ImageWithSectionId
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.FilePath
import java.io.File
import java.util.ArrayList
import java.util.Timer

class OneByOneViewActivity : AppCompatActivity(), NavQuestionAdapter.QueAdapterCallback, NavSectionAdapter.SectionAdapterCallback, WorkMcqAdapter.WorkAdapterCallback, WorkCheckBoxAdapter.WorkAdapterCallback {
    var displayTime = 0
    private var isPause = false
    var mQuePoss = 0
    var mSecPoss = 0
    var t = 0
    val getSectionList: MutableList<TestDetailModel.SectionList> = mutableListOf()
    val getSectionListForImage: MutableList<ImageSectionList> = mutableListOf()
    private var testTakenTime = Timer()
    val finalSelectedImages: MutableList<ImageWithSectionId> = mutableListOf()
    private var photoPaths: ArrayList<Uri> = ArrayList()
    /**
     * -1 means no image is waiting to be uploaded.
     */
    var fileArraySize = -1
    private val imageUpload_BtnClickListener = View.OnClickListener{
        findViewById<CardView>(R.id.cardImageUpload).visibility= View.VISIBLE
        val adapter = CustomAdapter(applicationContext, getSectionName as ArrayList<String>?)
        findViewById<Spinner>(R.id.spinnerSelectSection).adapter = adapter
        findViewById<Spinner>(R.id.spinnerSelectSection).onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long,
            ) {
                Log.d("POS","${position + 1}")
                val gridLayoutManager = GridLayoutManager(applicationContext, 3)
                findViewById<RecyclerView>(R.id.rvSectionName)!!.layoutManager = gridLayoutManager

                val imageAdapter = object : ImageAdapter(getSectionListForImage.get(position).getImageList()as ArrayList<ImageSectionList.ImageList>, applicationContext) {
                    override fun onItemClick(position: Int) {
                        Log.d("GOT IT",position.toString())
                        // Only images tagged "new" are removed. Entries with any other tag stay in
                        // the list.
                        if (getSectionListForImage.get(position).getImageList().get(position).getTag() == "new") {
                            getSectionListForImage.get(position).getImageList().removeAt(position)
                            findViewById<RecyclerView>(R.id.rvSectionName)!!.adapter!!.notifyDataSetChanged()
                        }
                    }
                }
                val gridSpacingItemDecoration = GridSpacingItemDecoration(3, AppUtils.convertDpToPixel(5F, applicationContext).toInt(), true)
                // Adds the spacing decoration only once. Each section change runs this listener
                // again, and stacked decorations would multiply the gaps.
                if (findViewById<RecyclerView>(R.id.rvSectionName).itemDecorationCount < 1) {
                    findViewById<RecyclerView>(R.id.rvSectionName).addItemDecoration(gridSpacingItemDecoration)
                }
                findViewById<RecyclerView>(R.id.rvSectionName).adapter = imageAdapter
                findViewById<RecyclerView>(R.id.rvSectionName).adapter!!.notifyDataSetChanged()
            }

        }

    }
    private val pickImage_BtnClickListener = View.OnClickListener {
        Dexter.withActivity(this)
                .withPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                        val intent = Intent(applicationContext, FcPhotoGalleryActivity::class.java)
                        // Caps the gallery selection at 100 images.
                        intent.putExtra(FcPhotoGalleryActivity.MAX_IMAGES, 100)
                        startActivityForResult(intent, 111)
                    }

                    override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {

                    }
                })
                .withErrorListener { error -> TODO("Not yet implemented") }
                .check()
    }
    /**
     * Rebuilds the pending list from scratch on every click, so images collected by an earlier
     * click are never counted twice.
     */
    private val upload_BtnClickListener = View.OnClickListener {
        finalSelectedImages.clear()
        fileArraySize = -1
        // collect every newly picked image of all sections
        for (i in 0 until getSectionListForImage.size) {
            for (j in 0 until getSectionListForImage[i].getImageList().size) {

                if (getSectionListForImage[i].getImageList()[j].getTag() == "new") {
                    finalSelectedImages.add(ImageWithSectionId(getSectionListForImage[i].getImageList().get(j).getPath().toString(), getSectionListForImage[i].getSectionID()))
                    Log.d("FINAL IMG-->", getSectionListForImage[i].getImageList().get(j).getPath().toString())

                    // Ends as the number of new images minus one, which is the last valid index.
                    // With no new images it stays at -1 and nothing is uploaded.
                    fileArraySize++
                }

            }
        }
        // After reversing, the last index holds the first image collected. With three new images,
        // fileArraySize is 2 and index 2 is the first one found in the first section.
        finalSelectedImages.reverse()
        if (fileArraySize >= 0) {
            // Only one image is sent per click. The counter is lowered afterwards so it points at
            // the next image still pending.
            uploadDocument(File(finalSelectedImages.get(fileArraySize).getPath().toString()), finalSelectedImages.get(fileArraySize).getSecId().toString())

            fileArraySize--

        }
    }
    private val showAnswerClickListener = View.OnClickListener {
        val dialog = Dialog(this, R.style.FullScreenDialogProfile)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_descriptive_anskey)
        dialog.findViewById<ImageView>(R.id.ivCloseDialog).setOnClickListener {
            dialog.dismiss()
        }
        val view = dialog.findViewById<WebView>(R.id.wvAns)
        // Shows the answer of the question currently on screen, as picked by mSecPoss and
        // mQuePoss.
        view.loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, getSectionList.get(mSecPoss).secQueList!!.get(mQuePoss).answer.toString(), "text/html", "UTF-8", null)
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        // 111 is the request code used when the gallery is started, so results from other
        // activities are ignored.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK && data != null) {
            val selectedPhotos = data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")!!
            photoPaths = ArrayList<Uri>()
            photoPaths.addAll(selectedPhotos)
            // add each picked photo to the image list of the selected section
            for (j in 0 until photoPaths.size) {
                val realPath: String = FilePath.getPath(activity, photoPaths[j])
                // The last path segment becomes the file name, so "/a/b/img.jpg" gives "img.jpg".
                val fileArray = realPath.split("/")
                val path: String = FilePath.getPath(activity, photoPaths[j])
                for (i in 0 until getSectionListForImage.size) {
                    // Each photo is attached only to the first section whose id matches the
                    // selected one. The break stops it being added twice.
                    if (selectedSectionId == getSectionListForImage[i].getSectionID()) {

                        getSectionListForImage[i].getImageList().add(ImageSectionList.ImageList(path, fileArray[fileArray.size - 1], "new","0"))

                        findViewById<RecyclerView>(R.id.rvSectionName).adapter?.notifyDataSetChanged()
                        break
                    }
                }

            }
        }

    }

    override fun onPause() {
        super.onPause()
        isPause = true
        // A cancelled java.util.Timer cannot schedule tasks again, so onResume creates a new one
        // instead of reusing this one.
        testTakenTime.cancel()
    }

    override fun onResume() {
        super.onResume()
        isPause = false
        testTakenTime = Timer()
        insertUserTimeUsed()
    }
    override fun onSectionAdapterCallbackMethodCallback(secPos: Int) {
        findViewById<DrawerLayout>(R.id.drawerSecQue).closeDrawers()
        findViewById<CardView>(R.id.cardHint).visibility = View.VISIBLE
        val bottomUp = AnimationUtils.loadAnimation(this, R.anim.top_to_bottom)
        findViewById<CardView>(R.id.cardHint).startAnimation(bottomUp)
        findViewById<TextView>(R.id.tvHintTitle).text = "Info : ${getSectionList.get(secPos).name}"
        findViewById<ImageView>(R.id.imgBulb).setImageResource(R.drawable.ic_info)
        findViewById<ImageView>(R.id.ivCloseHint).setOnClickListener(this::onCloseHintClick)
        // The section instruction is rendered as HTML, with QUE_CONTAIN_URL as the base for
        // relative links and images.
        findViewById<WebView>(R.id.webHint).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, getSectionList.get(secPos).getInstruction().toString(), "text/html", "UTF-8", null)
    }

    private fun onCloseHintClick(view: View?) {
        findViewById<CardView>(R.id.cardHint).visibility = View.GONE
    }

    override fun onQueAdapterCallbackMethodCallback(secPos: Int, quePos: Int) {
        findViewById<DrawerLayout>(R.id.drawerSecQue).closeDrawers()
        // The outgoing question's state and time must be saved before mSecPoss and mQuePoss are
        // reassigned. Otherwise they would be stored against the newly chosen question.
        getSectionList.get(mSecPoss).secQueList!!.get(mQuePoss).setSelected(false)
        // The stored taken time is displayTime plus t, while insertQueTakenTime below receives t
        // alone.
        getSectionList.get(mSecPoss).secQueList!!.get(mQuePoss).setTakentime((displayTime+t).toString())
        insertQueTakenTime(getSectionList.get(mSecPoss).secQueList!!.get(mQuePoss).queid.toString(),t.toString())
        mSecPoss = secPos
        mQuePoss = quePos
        getSectionList.get(secPos).secQueList!!.get(mQuePoss).setSelected(true)

        loadQuestionData(secPos, quePos)

    }
}
