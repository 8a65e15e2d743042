package com.elnoria.multiinstitute.test.offlinetest

import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.test.NavQuestionAdapter
import com.elnoria.multiinstitute.test.NavSectionAdapter
import com.elnoria.multiinstitute.test.TestDetailModel

class OfflineViewActivity : AppCompatActivity(), NavQuestionAdapter.QueAdapterCallback,
    NavSectionAdapter.SectionAdapterCallback, OfflineWorkMcqAdapter.OfflineWorkMcqAdapterCallback,
    OfflineCheckBoxAdapter.OfflineWorkCheckboxAdapterCallback {
    var mQuePoss = 0
    internal var t= 0


    internal var displayTime = 0

        private fun nextQuestionClick(activity: OfflineViewActivity, view: View)
        {
            activity.hideKeyboard(activity)
            if (activity.mSecPoss <= activity.getSectionList.size) {
                // mQuePoss is advanced first, so the question being left is at mQuePoss - 1 and
                // the question being opened is at mQuePoss.
                activity.mQuePoss += 1
                if (activity.mQuePoss <= activity.getSectionList.get(activity.mSecPoss).secQueList!!.size - 1) {
                    activity.getSectionList.get(activity.mSecPoss).secQueList!!.get(activity.mQuePoss - 1)
                        .setSelected(false)
                    // The stored taken time is displayTime + t as a string, while
                    // insertQueTakenTime receives t alone.
                    activity.getSectionList.get(activity.mSecPoss).secQueList!!.get(activity.mQuePoss - 1)
                        .setTakentime((activity.displayTime + activity.t).toString())
                    activity.insertQueTakenTime(activity.getSectionList[activity.mSecPoss].secQueList!!.get(activity.mQuePoss - 1)
                        .queid.toString(),
                        activity.t.toString())
                    activity.getSectionList.get(activity.mSecPoss).secQueList?.get(activity.mQuePoss)!!.setSelected(true)
                    activity.loadQuestionData(activity.mSecPoss, activity.mQuePoss)
                } else {



                        activity.mSecPoss += 1

                    if (activity.mSecPoss <= activity.getSectionList.size - 1) {
                        // move on to the first question of the next section
                        activity.getSectionList.get(activity.mSecPoss - 1).secQueList!!.get(activity.mQuePoss - 1)
                            .setSelected(false)
                        activity.getSectionList.get(activity.mSecPoss - 1).secQueList!!.get(activity.mQuePoss - 1)
                            .setTakentime((activity.displayTime + activity.t).toString())
                        activity.insertQueTakenTime(activity.getSectionList[activity.mSecPoss - 1].secQueList!!.get(activity.mQuePoss - 1)
                            .queid.toString(),
                            activity.t.toString())
                        // Reset only after the last question of the previous section has been
                        // closed out, because those calls index it through mQuePoss - 1.
                        activity.mQuePoss = 0
                        activity.getSectionList.get(activity.mSecPoss).secQueList?.get(activity.mQuePoss)!!.setSelected(true)
                        activity.loadQuestionData(activity.mSecPoss, activity.mQuePoss)
                    }
                }
            }
        }

    private fun previousQuestionClick(activity: OfflineViewActivity, view: View)
    { activity.hideKeyboard(activity)
        if (activity.mSecPoss == 0 || activity.mSecPoss > 0) {
            if (activity.mQuePoss == 0 || activity.mQuePoss > 0) {
                // A result of -1 means the current question was the first of its section.
                activity.mQuePoss -= 1
                if (activity.mQuePoss == -1) {
                    // step back to the last question of the previous section
                    activity.getSectionList.get(activity.mSecPoss).secQueList?.get(activity.mQuePoss + 1)!!.setSelected(false)
                    activity.getSectionList.get(activity.mSecPoss).secQueList!!.get(activity.mQuePoss + 1)
                        .setTakentime((activity.displayTime + activity.t).toString())
                    activity.insertQueTakenTime(activity.getSectionList[activity.mSecPoss].secQueList!!.get(activity.mQuePoss + 1)
                        .queid.toString(),
                        activity.t.toString())
                    // The outgoing question is addressed through mQuePoss + 1 while mSecPoss still
                    // points at its section, so these steps must stay in this order.
                    activity.mSecPoss -= 1
                    // Lands on the last index of the earlier section; for example, a section of 6
                    // questions puts mQuePoss at 5.
                    activity.mQuePoss = activity.getSectionList.get(activity.mSecPoss).secQueList!!.size - 1
                    activity.getSectionList.get(activity.mSecPoss).secQueList?.get(activity.mQuePoss)!!.setSelected(true)
                    activity.loadQuestionData(activity.mSecPoss, activity.mQuePoss)
                } else {
                    activity.getSectionList.get(activity.mSecPoss).secQueList?.get(activity.mQuePoss + 1)!!.setSelected(false)
                    activity.getSectionList.get(activity.mSecPoss).secQueList!!.get(activity.mQuePoss + 1)
                        .setTakentime((activity.displayTime + activity.t).toString())
                    activity.insertQueTakenTime(activity.getSectionList[activity.mSecPoss].secQueList!!.get(activity.mQuePoss + 1)
                        .queid.toString(),
                        activity.t.toString())
                    activity.getSectionList.get(activity.mSecPoss).secQueList?.get(activity.mQuePoss)!!.setSelected(true)
                    activity.loadQuestionData(activity.mSecPoss, activity.mQuePoss)
                }
            }
        }
    }
    private fun previousImageClick(activity: OfflineViewActivity, view: View)
    {
        activity.findViewById<ImageView>(R.id.ivRight).visibility = View.VISIBLE
        activity.posForImage = activity.posForImage - 1
        activity.displayImage()
        // The left arrow hides at index 0, and the right arrow is always shown because stepping
        // back leaves a later image.
        if (activity.posForImage == 0) {
            activity.findViewById<ImageView>(R.id.ivLeft).visibility = View.INVISIBLE
        }
    }

    private fun nextImageClick(activity: OfflineViewActivity, view: View) {
        activity.findViewById<ImageView>(R.id.ivLeft).visibility = View.VISIBLE
        if (activity.posForImage <= activity.getImageList.size-1)
        {
            activity.posForImage = activity.posForImage + 1
            activity.displayImage()
        }
        // The right arrow hides once posForImage reaches the last index, for example 3 for a list
        // of 4 images.
        if (activity.posForImage == activity.getImageList.size-1) {
            activity.findViewById<ImageView>(R.id.ivRight).visibility = View.INVISIBLE
        }
    }

    private fun onStatisticsClick1(activity: OfflineViewActivity, view: View) {
        activity.testQueStatistics()

    }

    /**
     * Both statistics handlers make the same testQueStatistics call.
     */
    private fun onStatisticsClick2(activity: OfflineViewActivity, view: View) {
        activity.testQueStatistics()

    }

    private fun onTrueClick(activity: OfflineViewActivity, view: View)
    {
        // a first answer to this question counts against the section's attempt limit
        if ( (activity.getSectionList[activity.mSecPoss].secQueList!!.get(activity.mQuePoss).givenanswer == "" ||
                    activity.getSectionList[activity.mSecPoss].secQueList!!.get(activity.mQuePoss).givenanswer == "null" ||
                    activity.getSectionList[activity.mSecPoss].secQueList!!.get(activity.mQuePoss).givenanswer == null))
        {
            // The limit applies only when totalQuestion and outOfQuestion differ. For example,
            // totalQuestion "5" of outOfQuestion "8" with attemptedQuestion "5" rejects the
            // answer, while attemptedQuestion "3" becomes "4". A null count reads as 0.
            if (activity.getSectionList[activity.mSecPoss].totalQuestion != activity.getSectionList[activity.mSecPoss].outOfQuestion)
            {
                if ((activity.getSectionList[activity.mSecPoss].totalQuestion?.toInt() ?: 0) <= (activity.getSectionList[activity.mSecPoss].attemptedQuestion?.toInt() ?: 0)) {
                    Toast.makeText(
                        activity,
                        "Please attempt only " + activity.getSectionList[activity.mSecPoss].totalQuestion + " questions out of " + activity.getSectionList[activity.mSecPoss].outOfQuestion,
                        Toast.LENGTH_LONG
                    ).show()
                    // Returning here leaves givenanswer and the stored answer untouched, so only
                    // the radio is unchecked.
                    activity.findViewById<RadioButton>(R.id.radioTrue).isChecked = false
                    return
                }
               else
                {
                    // attemptedQuestion is held as a string, so the count is parsed, incremented
                    // and written back.
                    activity.getSectionList[activity.mSecPoss].attemptedQuestion = ((activity.getSectionList[activity.mSecPoss].attemptedQuestion?.toInt() ?: 0) + 1).toString()
                }
            }
        }
        // True and False act as one choice, so the other radio is cleared and the answer is
        // recorded as "1".
        activity.findViewById<RadioButton>(R.id.radioFalse).isChecked = false
        activity.getSectionList[activity.mSecPoss].secQueList!!.get(activity.mQuePoss).givenanswer = "1"
        activity.insertAnswer(
            activity.getSectionList[activity.mSecPoss].secQueList!!.get(
                activity.mQuePoss
            ).queid.toString(),
            "1",
            activity.getSectionList[activity.mSecPoss].secQueList!!.get(
                activity.mQuePoss
            ).secid.toString(),
            activity.getSectionList[activity.mSecPoss].secQueList!!.get(
                activity.mQuePoss
            ).mark.toString(),
            activity.getSectionList[activity.mSecPoss].secQueList!!.get(activity.mQuePoss).testQueID.toString()
        )



    }


}
