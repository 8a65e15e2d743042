package com.elnoria.multiinstitute.test.offlinetest

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.test.NavQuestionAdapter
import com.elnoria.multiinstitute.test.NavSectionAdapter
import com.elnoria.multiinstitute.test.TestDetailModel
import com.elnoria.multiinstitute.test.imageUpload.ImageSectionList
import com.elnoria.multiinstitute.test.imageUpload.ImageWithSectionId
import java.util.Timer

class OfflineViewActivity : AppCompatActivity(), NavQuestionAdapter.QueAdapterCallback,
    NavSectionAdapter.SectionAdapterCallback, OfflineWorkMcqAdapter.OfflineWorkMcqAdapterCallback,
    OfflineCheckBoxAdapter.OfflineWorkCheckboxAdapterCallback {

    companion object {

        /**
         * Held in the companion, so it is shared by every instance in the process.
         */
        var testStatus: String = ""
    }


    var mQuePoss = 0
    var mSecPoss = 0

    val getSectionList: MutableList<TestDetailModel.SectionList> = ArrayList()
    private val getSectionListForImage = ArrayList<ImageSectionList>()


    internal var questionTimer = Timer()
    internal var displayTime = 0
    internal var t = 0

    private val finalSelectedImages =
        ArrayList<ImageWithSectionId>()
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
       if(findViewById<CardView>(R.id.cardHint).visibility==View.VISIBLE){
           findViewById<CardView>(R.id.cardHint).visibility=View.GONE
        }else if (findViewById<CardView>(R.id.cardImageUpload).visibility == View.VISIBLE) {
            findViewById<CardView>(R.id.cardImageUpload).visibility = View.GONE
            // Counts only images tagged "old", so closing the card resets the shown count and
            // leaves out images picked since.
            val oldImages = ArrayList<ImageWithSectionId>()
            oldImages.clear()
            for (i in 0 until getSectionListForImage.size) {
                for (j in 0 until getSectionListForImage[i].imageList.size) {
                    if (getSectionListForImage[i].imageList[j].tag == "old") {
                        oldImages.add(
                            ImageWithSectionId(
                                getSectionListForImage[i].imageList[j].path.toString(),
                                getSectionListForImage[i].sectionID
                            )
                        )
                    }
                }
            }

            findViewById<TextView>(R.id.tvImageCount).text = oldImages.size.toString()
        } else {
            // Rebuilt on each press from the "new" tagged images, so earlier entries never pile
            // up.
            finalSelectedImages.clear()
            for (i in 0 until getSectionListForImage.size) {
                for (j in 0 until getSectionListForImage[i].imageList.size) {
                    if (getSectionListForImage[i].imageList[j].tag == "new") {
                        finalSelectedImages.add(
                            ImageWithSectionId(
                                getSectionListForImage[i].imageList[j].path.toString(),
                                getSectionListForImage[i].sectionID
                            )
                        )
                    }
                }
            }

            // When unsent picks exist, OK reopens the upload card and Cancel leaves as the branch
            // below does.
            if (finalSelectedImages.size > 0) {
                val alertBuilder =
                    AlertDialog.Builder(this@OfflineViewActivity)
                alertBuilder.setMessage("Please Upload Selected Image")
                alertBuilder.setPositiveButton(
                    "OK"
                ) { dialog, which ->
                    findViewById<CardView>(R.id.cardImageUpload).visibility = View.VISIBLE
                }
                alertBuilder.setNegativeButton(
                    "Cancel"
                ) { dialog, which ->
                    getTestStatus("back")
                    if (getSectionList != null && getSectionList!!.isNotEmpty()) {
                        // Records the total as displayTime + t (30 + 12 gives "42"), while
                        // insertQueTakenTime gets only t. mSecPoss and mQuePoss must index an
                        // existing question, and secQueList must be non-null.
                        getSectionList[mSecPoss].secQueList!![mQuePoss]!!.takentime =
                            (displayTime + t).toString()
                        insertQueTakenTime(
                            getSectionList[mSecPoss].secQueList!![mQuePoss]!!.queid.toString(),
                            t.toString()
                        )
                    }
                    // A cancelled Timer cannot be scheduled again, so timing resumes only on a new
                    // Timer.
                    questionTimer.cancel()
                }

                val alertDialog = alertBuilder.create()
                // The dialog can only be closed by one of its two buttons.
                alertDialog.setCanceledOnTouchOutside(false)
                alertDialog.setCancelable(false)
                alertDialog.show()
            } else {
                getTestStatus("back")
                if (getSectionList != null && getSectionList!!.isNotEmpty()) {
                    getSectionList[mSecPoss].secQueList!![mQuePoss]!!.takentime =
                        (displayTime + t).toString()
                    insertQueTakenTime(
                        getSectionList[mSecPoss].secQueList!![mQuePoss]!!.queid.toString(),
                        t.toString()
                    )
                }
                questionTimer.cancel()
            }
        }
    }


    fun hideKeyboard(activity: Activity) {
        // Hide the soft keyboard using the content view's window token
        val view = activity.findViewById<View>(android.R.id.content)
        if (view != null) {
            val inputManager =
                activity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }


}
