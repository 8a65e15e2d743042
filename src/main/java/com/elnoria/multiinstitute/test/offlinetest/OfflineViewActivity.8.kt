package com.elnoria.multiinstitute.test.offlinetest

import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.text.InputType
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.test.NavQuestionAdapter
import com.elnoria.multiinstitute.test.NavSectionAdapter
import com.elnoria.multiinstitute.test.TestDetailModel
import com.elnoria.multiinstitute.utils.AppUtils
import kotlin.jvm.internal.Ref

// This file is one excerpt of the OfflineViewActivity class. It holds the code that
// loads a question into the screen: its timer, visited state, answer widgets and flags.
// Members declared in other parts and used here:
//   var timer: CountDownTimer
//   private fun setVisited(s: String, s1: String, secPos: Int, quePos: Int)
class OfflineViewActivity : AppCompatActivity(), NavQuestionAdapter.QueAdapterCallback, NavSectionAdapter.SectionAdapterCallback, OfflineWorkMcqAdapter.OfflineWorkMcqAdapterCallback, OfflineCheckBoxAdapter.OfflineWorkCheckboxAdapterCallback {

    //Timer part....
    private var lPerQueTime: Long = 0
    /**
     * Seconds left on a question, multiplied by 1000 for the countdown. Used once, for the first
     * timed load in status "2", then reset to 0.
     */
    private var lastqueremaintime = 0

    private var duration = ""
    private var isTimeBase = ""
    private var testStatusID = ""

    /**
     * Seconds allowed per question in timed mode, e.g. 90 gives a 90000 ms countdown.
     */
    private var perQueTime = 0

    var displayTime = 0

    private var totalQue = ""
    private val getSectionList: MutableList<TestDetailModel.SectionList> = ArrayList()

    private var mSecPoss = 0
    private var mQuePoss = 0

    var t = 0


    /**
     * Loads the question at section secPoss, index quepos into the screen: timers, visited state,
     * review details, navigation buttons, flag, hint and answer widget. Both indexes must be valid
     * for getSectionList and its secQueList, and secQueList must be non-null, or the !! and list
     * lookups throw. With isFromClear true, no new countdown is started and t is kept.
     */
    private fun loadQuestionData(secPoss: Int, quepos: Int, isFromClear: Boolean) {
        // Restore the default buttons first; the checks below hide or swap them for the timed mode
        // and for the first or last question.
        findViewById<TextView>(R.id.btnNextQue).visibility = View.VISIBLE
        findViewById<TextView>(R.id.btnPreviousQue).visibility = View.VISIBLE
        findViewById<TextView>(R.id.imgSubmitForLastQue).visibility = View.GONE
        findViewById<ImageView>(R.id.ivDesAnsKey).visibility = View.GONE
        findViewById<WebView>(R.id.webGivenAnswer).visibility = View.GONE

        if (testStatusID != "5") {
            if (duration != "0") {
                findViewById<TextView>(R.id.tvPerQueTimer).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvQueTimer).visibility = View.VISIBLE

            } else if (isTimeBase == "1") {
                findViewById<TextView>(R.id.tvPerQueTimer).visibility = View.VISIBLE
                findViewById<DrawerLayout>(R.id.drawerSecQue).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                findViewById<ImageView>(R.id.imgDrawer).visibility = View.GONE
                findViewById<TextView>(R.id.btnNextQue).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btnPreviousQue).visibility = View.INVISIBLE

                findViewById<TextView>(R.id.tvQueTimer).visibility = View.VISIBLE
                // Assigned on every path inside the !isFromClear branch before QuestionCountDown
                // reads it.
                lateinit var ms: Ref.IntRef
                if (!isFromClear) {

                    if (testStatusID == "2") {
                        if (lastqueremaintime != 0) {
                            lPerQueTime = (lastqueremaintime * 1000).toLong()
                            ms = Ref.IntRef()
                            ms.element = lastqueremaintime
                            // Cleared so only the first question loaded uses the stored remaining
                            // time; later loads fall back to perQueTime.
                            lastqueremaintime = 0
                        } else {

                            lPerQueTime = (perQueTime * 1000).toLong()
                            ms = Ref.IntRef()
                            ms.element = perQueTime
                        }
                    } else {
                        lPerQueTime = (perQueTime * 1000).toLong()
                        ms = Ref.IntRef()
                        ms.element = perQueTime
                    }
                    // Stop the previous question's countdown before replacing it so two timers
                    // never run together; any exception is ignored so the new timer still starts.
                    try {
                        timer.cancel()
                    } catch (e: Exception) {
                    }

                    timer = QuestionCountDown(ms, this, secPoss, quepos, lPerQueTime)
                    timer.start()
                }
            }
        }

        setVisited(getSectionList[secPoss].secQueList!![quepos].secid.toString(),
            getSectionList[secPoss].secQueList!![quepos].queid.toString(), secPoss, quepos)

        // The counter restarts for a newly loaded question but carries on when the same question
        // is reloaded after clearing.
        if (!isFromClear) t = 0



        if (testStatusID == "5") {

            // Empty both views first so text from the previous question is not left on screen.
            findViewById<WebView>(R.id.wvExplanation).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, "", "text/html", "UTF-8", null)

            findViewById<WebView>(R.id.wvRemarks).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, "", "text/html", "UTF-8", null)

            if (getSectionList[secPoss].secQueList!![quepos].explaination.isNullOrEmpty()) {
            } else {
                findViewById<WebView>(R.id.wvExplanation).visibility = View.VISIBLE
                findViewById<WebView>(R.id.wvExplanation).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL,
                    "<b>Explanation : </b> <br>" + getSectionList[secPoss].secQueList!![quepos].explaination,
                    "text/html", "UTF-8", null)
            }

            if (getSectionList[secPoss].secQueList!![quepos].rm.isNullOrEmpty()) {

            } else {
                findViewById<WebView>(R.id.wvRemarks).visibility = View.VISIBLE
                findViewById<WebView>(R.id.wvRemarks).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL,
                    "<b>Remarks : </b> <br>" + getSectionList[secPoss].secQueList!![quepos].rm,
                    "text/html", "UTF-8", null)
            }

            findViewById<TextView>(R.id.tvQueTimer).text = getSectionList[secPoss].secQueList!![quepos].takentime
            findViewById<TextView>(R.id.tvMark).text = getSectionList[secPoss].secQueList!![quepos].obtainmark.toString() + "/" + getSectionList[secPoss].secQueList!![quepos].mark
            findViewById<ImageView>(R.id.ivClearAns).visibility = View.GONE
            if (getSectionList[secPoss].secQueList!![quepos].isquecorrect == "0") {
                findViewById<ImageView>(R.id.ivRightWrongAns).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivRightWrongAns).setImageResource(R.drawable.ic_cross_ans)
            } else if (getSectionList[secPoss].secQueList!![quepos].isquecorrect == "1") {
                findViewById<ImageView>(R.id.ivRightWrongAns).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivRightWrongAns).setImageResource(R.drawable.ic_done_ans)
            } else {
                findViewById<ImageView>(R.id.ivRightWrongAns).visibility = View.GONE
            }
        }

        if (!getSectionList[secPoss].secQueList!![quepos].takentime.isNullOrEmpty()) {
            // A non-empty takentime must hold a whole number, e.g. "37" gives 37; toInt throws on
            // anything else.
            displayTime = getSectionList[secPoss].secQueList!![quepos].takentime!!.toInt()
        }

        // Redraw the navigator so the visited state set above shows at once.
        findViewById<RecyclerView>(R.id.nav_recyclerView).adapter?.notifyDataSetChanged()

        // On the last question of the last section, Next is hidden and, outside status "5", submit
        // is shown instead.
        if (secPoss == getSectionList.size - 1 && quepos == getSectionList[secPoss].secQueList!!.size - 1) {
            findViewById<TextView>(R.id.btnNextQue).visibility = View.INVISIBLE
            if (testStatusID != "5") {
                findViewById<TextView>(R.id.imgSubmitForLastQue).visibility = View.VISIBLE
            }
        }
        if (secPoss == 0 && quepos == 0) {
            findViewById<TextView>(R.id.btnPreviousQue).visibility = View.INVISIBLE
        }

        // The flag reads review from mSecPoss and mQuePoss, not from the arguments, so it follows
        // whatever those fields hold when this runs.
        if (getSectionList[mSecPoss].secQueList!![mQuePoss].review == "0") {
            findViewById<ImageView>(R.id.ivFlag).setImageResource(R.drawable.black_flag)
        } else {
            findViewById<ImageView>(R.id.ivFlag).setImageResource(R.drawable.blue_flag)
        }

        findViewById<TextView>(R.id.tvCounts).text = getSectionList[secPoss].secQueList!![quepos].srno + "/" + totalQue
        // When hintused is "1", the hint view is left as it is.
        if (getSectionList[secPoss].secQueList!![quepos].hintused != "1") {
            val img: Drawable = ContextCompat.getDrawable(this@OfflineViewActivity, R.drawable.ic_hint)!!
            // setCompoundDrawables draws only within the drawable's bounds, so they must be set
            // here, 28 by 28 pixels.
            img.setBounds(0, 0, 28, 28)
            findViewById<TextView>(R.id.tvHint).setCompoundDrawables(img, null, null, null)
            findViewById<TextView>(R.id.tvHint).setTextColor(ContextCompat.getColor(this@OfflineViewActivity, R.color.hintcolor))
        }


        // Hide every answer widget, then show only the one for this quetype; an unknown type
        // leaves all hidden.
        findViewById<RecyclerView>(R.id.rvQueOption).visibility = View.GONE
        findViewById<EditText>(R.id.edtAnswer).visibility = View.GONE
        findViewById<RadioGroup>(R.id.rgTrueFalse).visibility = View.GONE
        findViewById<TextView>(R.id.tvAnswer).visibility = View.GONE
        if (getSectionList[secPoss].secQueList!![quepos].quetype == "1") {
            //mcq
            findViewById<RecyclerView>(R.id.rvQueOption).visibility = View.VISIBLE
            // A new adapter on each load binds the options of this question, with this activity as
            // callback.
            findViewById<RecyclerView>(R.id.rvQueOption).adapter = OfflineWorkMcqAdapter(getSectionList[secPoss].secQueList!![quepos].mcqlist, this, testStatusID)
        } else if (getSectionList[secPoss].secQueList!![quepos].quetype == "7") {
            //mcq
            findViewById<RecyclerView>(R.id.rvQueOption).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rvQueOption).adapter = OfflineCheckBoxAdapter(getSectionList[secPoss].secQueList!![quepos].mcqlist, this, testStatusID)
        } else if (getSectionList[secPoss].secQueList!![quepos].quetype == "2") {
            //Desc
            findViewById<EditText>(R.id.edtAnswer).setText(getSectionList[secPoss].secQueList!![quepos].givenanswer)
            findViewById<EditText>(R.id.edtAnswer).visibility = View.VISIBLE
            // The same EditText serves several types, so inputType is reset here after a numerical
            // question set it to digits.
            findViewById<EditText>(R.id.edtAnswer).inputType = InputType.TYPE_CLASS_TEXT
            if (testStatusID == "5") {
                findViewById<EditText>(R.id.edtAnswer).visibility = View.GONE

                if (getSectionList[secPoss].secQueList!![quepos].givenanswer.isNullOrEmpty()) {
                } else {
                    findViewById<WebView>(R.id.webGivenAnswer).visibility = View.VISIBLE
                    findViewById<WebView>(R.id.webGivenAnswer).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL,
                        "<b>Answer :</b><br>" + getSectionList[secPoss].secQueList!![quepos].givenanswer,
                        "text/html", "UTF-8", null)
                }

                if (getSectionList[secPoss].secQueList!![quepos].answer.isNullOrEmpty()) {
                } else {
                    findViewById<ImageView>(R.id.ivDesAnsKey).visibility = View.VISIBLE
                }
            }
        } else if (getSectionList[secPoss].secQueList!![quepos].quetype == "5") {
            //FillInBlanks
            findViewById<EditText>(R.id.edtAnswer).setText(getSectionList[secPoss].secQueList!![quepos].givenanswer)
            findViewById<EditText>(R.id.edtAnswer).visibility = View.VISIBLE
            findViewById<EditText>(R.id.edtAnswer).inputType = InputType.TYPE_CLASS_TEXT
            if (testStatusID == "5") {
                findViewById<EditText>(R.id.edtAnswer).visibility = View.GONE

                if (getSectionList[secPoss].secQueList!![quepos].givenanswer.isNullOrEmpty()) {
                } else {
                    findViewById<WebView>(R.id.webGivenAnswer).visibility = View.VISIBLE
                    findViewById<WebView>(R.id.webGivenAnswer).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL,
                        "<b>Answer :</b><br>" + getSectionList[secPoss].secQueList!![quepos].givenanswer,
                        "text/html", "UTF-8", null)
                }

                if (getSectionList[secPoss].secQueList!![quepos].answer.isNullOrEmpty()) {
                } else {
                    findViewById<ImageView>(R.id.ivDesAnsKey).visibility = View.VISIBLE
                }
            }

        } else if (getSectionList[secPoss].secQueList!![quepos].quetype == "8") {
            //Numerical
            findViewById<EditText>(R.id.edtAnswer).setText(getSectionList[secPoss].secQueList!![quepos].givenanswer)
            findViewById<EditText>(R.id.edtAnswer).visibility = View.VISIBLE
            // Accepts signs and decimals, e.g. "-2.5".
            findViewById<EditText>(R.id.edtAnswer).inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
            if (testStatusID == "5") {
                // Here the field stays visible but disabled, showing the given answer next to the
                // correct one; it is hidden only when no answer was given.
                findViewById<EditText>(R.id.edtAnswer).isEnabled = false
                findViewById<TextView>(R.id.tvAnswer).visibility = View.VISIBLE

                // Html.fromHtml with a flags argument needs API 24; older devices use the
                // one-argument form.
                findViewById<TextView>(R.id.tvAnswer).text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(
                        resources.getString(R.string.ca) + " [" + getSectionList[secPoss].secQueList!![quepos].answer + "]",
                        Html.FROM_HTML_MODE_COMPACT)
                } else {
                    Html.fromHtml(
                        resources.getString(R.string.ca) + " [" + getSectionList[secPoss].secQueList!![quepos].answer + "]")
                }

                if (getSectionList[secPoss].secQueList!![quepos].givenanswer.isNullOrEmpty()) {
                    findViewById<EditText>(R.id.edtAnswer).visibility = View.GONE

                }
            }
        } else if (getSectionList[secPoss].secQueList!![quepos].quetype == "4") {
            //Boolean
            findViewById<RadioGroup>(R.id.rgTrueFalse).visibility = View.VISIBLE
            // Clear both buttons and highlights first so the previous boolean question's state
            // does not carry over; a givenanswer other than "1" or "0" leaves both unchecked.
            findViewById<RadioButton>(R.id.radioTrue).isChecked = false
            findViewById<RadioButton>(R.id.radioFalse).isChecked = false
            findViewById<LinearLayout>(R.id.llTrue).setBackgroundResource(0)
            findViewById<LinearLayout>(R.id.llFalse).setBackgroundResource(0)

            if (getSectionList[secPoss].secQueList!![quepos].givenanswer == "1") {
                findViewById<RadioButton>(R.id.radioTrue).isChecked = false
                findViewById<RadioButton>(R.id.radioFalse).isChecked = false
                findViewById<RadioButton>(R.id.radioTrue).isChecked = true
            } else if (getSectionList[secPoss].secQueList!![quepos].givenanswer == "0") {
                findViewById<RadioButton>(R.id.radioTrue).isChecked = false
                findViewById<RadioButton>(R.id.radioFalse).isChecked = false
                findViewById<RadioButton>(R.id.radioFalse).isChecked = true
            }
            if (testStatusID == "5") {
                findViewById<RadioButton>(R.id.radioTrue).isClickable = false
                findViewById<RadioButton>(R.id.radioFalse).isClickable = false
                // Mark the correct choice in green; an answer other than "1" or "0" leaves no
                // highlight.
                if (getSectionList[secPoss].secQueList!![quepos].answer == "1") {
                    findViewById<LinearLayout>(R.id.llTrue).setBackgroundResource(R.drawable.corner_green)
                    findViewById<LinearLayout>(R.id.llFalse).setBackgroundResource(0)
                } else if (getSectionList[secPoss].secQueList!![quepos].answer == "0") {
                    findViewById<LinearLayout>(R.id.llTrue).setBackgroundResource(0)
                    findViewById<LinearLayout>(R.id.llFalse).setBackgroundResource(R.drawable.corner_green)
                }
            }
        }
    }

}
