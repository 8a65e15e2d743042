package com.elnoria.multiinstitute.test

import android.Manifest
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.SystemClock
import android.view.View
import android.widget.RadioButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.learning.asimov.work.WorkMcqAdapter
import com.elnoria.multiinstitute.R

/**
 * Host screen for a one-by-one test.
 */
class OneByOneViewActivity : AppCompatActivity(), NavQuestionAdapter.QueAdapterCallback,
    NavSectionAdapter.SectionAdapterCallback,
    WorkMcqAdapter.WorkAdapterCallback,
    WorkCheckBoxAdapter.WorkAdapterCallback {

    private val PERMISSION_STRING_WRITE =
        Manifest.permission.WRITE_EXTERNAL_STORAGE

    private val PERMISSION_STRING_READ =
        Manifest.permission.READ_EXTERNAL_STORAGE

    private val COM_CAMERA =
        Manifest.permission.CAMERA


    internal var itemSize = 0
    internal var t = 0
    internal var displayTime: Int = 0
    internal var displyTime: Int=0

    internal lateinit var countDownTimer: CountDownTime

    internal var startTime = SystemClock.uptimeMillis()


    private val timerHandler = Handler()

    val customerListfound = TestDetailModel()
    val getSectionList: MutableList<TestDetailModel.SectionList> = ArrayList()
    val getSectionExInst = ArrayList<TestDetailModel.SectionExInstList>()

    internal var testid = 0
    lateinit var testQue: String
    internal var screenHeight = 0
    internal var screenWidth = 0

    var diagram: Bitmap? = null
    var imageUri: Uri? = null

    var returnedBitmap: Bitmap? = null

    var mSecPoss = 0
    var mQuePoss = 0
    var mOptionPoss = 0
    var submit = false
    var attemeptedQue=0
    var SlowInternet=0


    /**
     * Navigates to the next question, advancing to the next section when the
     * current one is exhausted.
     */
    private fun NextClick(view: View) {
        hideKeyboard(this)
        if (mSecPoss <= getSectionList.size) {
            // Advancing first makes mQuePoss - 1 the question being left and mQuePoss the one
            // being opened.
            mQuePoss++

            if (mQuePoss <= getSectionList[mSecPoss].secQueList!!.size - 1) {
                getSectionList[mSecPoss].secQueList!![mQuePoss - 1].selected =
                    false
                // The question keeps displayTime + t as its taken time, while only t is passed to
                // insertQueTakenTime.
                getSectionList[mSecPoss].secQueList!![mQuePoss - 1].takentime =
                    (displayTime + t).toString()
                insertQueTakenTime(
                    getSectionList[mSecPoss].secQueList!![mQuePoss - 1].queid.toString(),
                    t.toString()
                )
                getSectionList[mSecPoss].secQueList!![mQuePoss].selected = true
                loadQuestionData(mSecPoss, mQuePoss)
            } else {
                // The section has run out, so the question being left is now at mSecPoss - 1,
                // mQuePoss - 1.
                mSecPoss++
                if (mSecPoss <= getSectionList.size - 1) {
                    getSectionList[mSecPoss - 1].secQueList!![mQuePoss - 1].selected =
                        false
                    getSectionList[mSecPoss - 1].secQueList!![mQuePoss - 1].takentime =
                        (displayTime+t).toString()
                    insertQueTakenTime(
                        getSectionList[mSecPoss - 1].secQueList!![mQuePoss - 1].queid.toString(),
                        t.toString()
                    )
                    // Moving to a new section always opens its first question.
                    mQuePoss = 0
                    getSectionList[mSecPoss].secQueList!![mQuePoss].selected = true
                    loadQuestionData(mSecPoss, mQuePoss)
                }
            }
        }
    }

    /**
     * Navigates to the previous question, stepping back to the last question
     * of the previous section when the current one is at its start.
     */
    private fun PreviousClick(view: View) {
        hideKeyboard(this)
        if (mSecPoss == 0 || mSecPoss > 0) {
            if (mQuePoss == 0 || mQuePoss > 0) {
                // Stepping back first makes mQuePoss + 1 the question being left.
                mQuePoss--
                if (mQuePoss == -1) {
                    // mQuePoss is -1 here, so index 0 of the current section is the question being
                    // left.
                    getSectionList[mSecPoss].secQueList!![mQuePoss + 1].selected = false
                    getSectionList[mSecPoss].secQueList!![mQuePoss + 1].takentime = (displayTime+t).toString()
                    insertQueTakenTime(
                        getSectionList[mSecPoss].secQueList!![mQuePoss + 1].queid.toString(), t.toString()
                    )
                    // The view moves to the last question of the previous section.
                    mSecPoss--
                    mQuePoss = getSectionList[mSecPoss].secQueList!!.size - 1
                    getSectionList[mSecPoss].secQueList!![mQuePoss].selected = true
                    loadQuestionData(mSecPoss, mQuePoss)
                } else {
                    getSectionList[mSecPoss].secQueList!![mQuePoss + 1].selected = false
                    getSectionList[mSecPoss].secQueList!![mQuePoss + 1].takentime = (displayTime+t).toString()
                    insertQueTakenTime(
                        getSectionList[mSecPoss].secQueList!![mQuePoss + 1].queid.toString(), t.toString()
                    )
                    getSectionList[mSecPoss].secQueList!![mQuePoss].selected = true
                    loadQuestionData(mSecPoss, mQuePoss)
                }
            }
        }
    }


    private fun StatisticsClick(view: View) {
        testQueStatistics()

    }

    private fun SecondStatisticsClick(view: View) {
        testQueStatistics()

    }

    /**
     * Stores the "true" answer for the current question, enforcing the
     * per-section attempt limit.
     */
    private fun TrueClick(view: View) {
        // An empty string, the literal "null" and a real null all count as unanswered.
        val answered = (getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer != "" && getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer != "null" && getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer != null)
        // Only a first answer counts toward the attempt limit; changing an existing answer skips
        // the check and the counter.
        if (!answered) {
            // The limit applies only when the section's totalQuestion and outOfQuestion strings
            // differ, so the candidate answers a subset.
            if (getSectionList[mSecPoss].totalQuestion != getSectionList[mSecPoss].outOfQuestion) {
                // Missing counts are read as 0, and a non-numeric string makes toInt throw. With
                // totalQuestion "5", outOfQuestion "8" and attemptedQuestion "5", a new answer is
                // refused.
                if ((getSectionList[mSecPoss].totalQuestion?.toInt() ?: 0) <=
                    (getSectionList[mSecPoss].attemptedQuestion?.toInt() ?: 0)) {

                    Toast.makeText(this,"Please attempt only "+getSectionList[mSecPoss].totalQuestion+" questions out of "+getSectionList[mSecPoss].outOfQuestion,Toast.LENGTH_LONG).show()
                    // The refused choice is unchecked and nothing is stored.
                    findViewById<RadioButton>(R.id.radioTrue).isChecked = false
                    return
                }
               
                // The counter is stored back as a string, so "5" becomes "6".
                getSectionList[mSecPoss].attemptedQuestion=((getSectionList[mSecPoss].attemptedQuestion?.toInt()?:0)+1).toString()
                
            }
        }
        // The other radio is cleared so only one of the pair shows as checked.
        findViewById<RadioButton>(R.id.radioFalse).isChecked = false
        // A true answer is stored as "1". FalseClick stores "0".
        getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer = "1"
        insertAnswer(
            getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
            "1",
            getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
            getSectionList[mSecPoss].secQueList!![mQuePoss].mark.toString(),
            getSectionList[mSecPoss].secQueList!![mQuePoss].testQueID.toString()
        )
    }

    /**
     * Stores the "false" answer for the current question, enforcing the
     * per-section attempt limit.
     */
    private fun FalseClick(view: View) {
        // Unanswered means the same here as in TrueClick: empty, "null" or null.
        val answered = (getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer != "" && getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer != "null" && getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer != null)
        // As in TrueClick, only a first answer is checked against the limit and counted.
        if (!answered) {
            if (getSectionList[mSecPoss].totalQuestion != getSectionList[mSecPoss].outOfQuestion) {
                if ((getSectionList[mSecPoss].totalQuestion?.toInt() ?: 0) <=
                    (getSectionList[mSecPoss].attemptedQuestion?.toInt() ?: 0)) {

                    Toast.makeText(this,"Please attempt only "+getSectionList[mSecPoss].totalQuestion+" questions out of "+getSectionList[mSecPoss].outOfQuestion,Toast.LENGTH_LONG).show()
                    // The refused choice is unchecked and nothing is stored.
                    findViewById<RadioButton>(R.id.radioFalse).isChecked = false
                    return
                }
               
                getSectionList[mSecPoss].attemptedQuestion=((getSectionList[mSecPoss].attemptedQuestion?.toInt()?:0)+1).toString()
            }
        }
        // The other radio is cleared so only one of the pair shows as checked.
        findViewById<RadioButton>(R.id.radioTrue).isChecked = false
        getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer = "0"
        insertAnswer(
            getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
            "0",
            getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
            getSectionList[mSecPoss].secQueList!![mQuePoss].mark.toString(),
            getSectionList[mSecPoss].secQueList!![mQuePoss].testQueID.toString()
        )
    }

    companion object {
        val CAMERA_REQUESTX = 1888
        val CAMERA_REQUEST_DIAGRAM = 1888
    }

}
