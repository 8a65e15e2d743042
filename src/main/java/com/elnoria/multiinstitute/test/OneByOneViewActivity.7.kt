package com.elnoria.multiinstitute.test

import android.os.Build
import android.os.CountDownTimer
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
import com.learning.asimov.work.WorkMcqAdapter
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.utils.AppUtils
import kotlin.jvm.internal.Ref

/**
 * Shows a test one question at a time with section and question navigation, optional per-question
 * timing, and a read-only result view when status is "5".
 */
class OneByOneViewActivity : AppCompatActivity(), NavQuestionAdapter.QueAdapterCallback,
    NavSectionAdapter.SectionAdapterCallback, WorkMcqAdapter.WorkAdapterCallback, WorkCheckBoxAdapter.WorkAdapterCallback {

    private var mSecPoss = 0
    private var mQuePoss = 0

    private var duration = ""
    private var perQueTime = 0
    private var lastqueremaintime = 0
    /**
     * Per-question countdown length in milliseconds.
     */
    private var lPerQueTime = 0.toLong()
    private var isTimeBase = ""
    internal var t = 0
    internal var displayTime = 0
    private var testStatusID = ""
    private var totalQue = ""
    private val getSectionList: MutableList<TestDetailModel.SectionList> = ArrayList()

    /**
     * Shows the question at the given section and question position.
     */
    private fun loadQuestionData(loadCurrentSection: Int, loadCurrentQuestion: Int, isFromClear: Boolean) {
        findViewById<TextView>(R.id.btnNextQue).visibility = View.VISIBLE
        findViewById<TextView>(R.id.btnPreviousQue).visibility = View.VISIBLE
        findViewById<TextView>(R.id.imgSubmitForLastQue).visibility = View.GONE
        findViewById<ImageView>(R.id.ivDesAnsKey).visibility = View.GONE
        findViewById<WebView>(R.id.webGivenAnswer).visibility = View.GONE
        // Status "5" shows a stored result: timers stay hidden, inputs are read-only, and marks,
        // explanation and remarks are shown.
        if (testStatusID != "5") {
            // A non-"0" duration shows both timer views but starts no per-question countdown here.
            if (duration != "0") {
                findViewById<TextView>(R.id.tvPerQueTimer).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvQueTimer).visibility = View.VISIBLE
            } else if (isTimeBase == "1") {
                findViewById<TextView>(R.id.tvPerQueTimer).visibility = View.VISIBLE
                // In time-based mode the drawer is locked and Previous is hidden, so the user can
                // only move forward.
                findViewById<DrawerLayout>(R.id.drawerSecQue).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                findViewById<ImageView>(R.id.imgDrawer).visibility = View.GONE
                findViewById<TextView>(R.id.btnNextQue).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btnPreviousQue).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvQueTimer).visibility = View.VISIBLE

                // Mutable box shared with the timer callbacks; it holds the seconds left and drops
                // by one per tick.
                val timeInt0 = Ref.IntRef()
                // When isFromClear is true the running countdown is left alone and t is not reset,
                // so clearing an answer never restarts the question's time.
                if (!isFromClear) {
                    // A resumed test continues with the remaining time of the last question
                    if (testStatusID.equals("2")) {
                        if (lastqueremaintime != 0) {
                            // Seconds to milliseconds for CountDownTimer, e.g. 45 left becomes
                            // 45000.
                            lPerQueTime = (lastqueremaintime * 1000).toLong()
                            timeInt0.element = lastqueremaintime
                            // Zeroed after use so only the first question shown after resuming
                            // gets the leftover time; later questions get the full perQueTime.
                            lastqueremaintime = 0
                        } else {
                            lPerQueTime = (perQueTime * 1000).toLong()
                            timeInt0.element = perQueTime
                        }
                    } else {
                        lPerQueTime = (perQueTime * 1000).toLong()
                        timeInt0.element = perQueTime
                    }

                    // Stops the previous question's countdown so two timers never write to
                    // tvPerQueTimer; any exception from cancel is ignored.
                    try {
                        timer.cancel()
                    } catch (e: Exception) {

                    }

                    // The label counts down from timeInt0 rather than from the tick's remaining
                    // millis. onFinish is empty, so expiry does not move to the next question
                    // here.
                    timer = object : CountDownTimer(lPerQueTime, 1000) {
                        override fun onTick(l: Long) {
                            timeInt0.element -= 1
                            findViewById<TextView>(R.id.tvPerQueTimer).text = timeInt0.element.toString()
                        }

                        override fun onFinish() {
                        }
                    }
                    timer.start()
                }
            }
        }
        // Marks the question visited before it is drawn.
        setVisited(getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].secid.toString(), getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].queid.toString(), loadCurrentSection, loadCurrentQuestion)
        if (!isFromClear) {
            // t restarts for each newly shown question but carries on across a clear.
            t = 0
        }

        if (testStatusID == "5") {
            // Both WebViews are blanked first so the previous question's explanation or remarks do
            // not linger when this one has none.
            findViewById<WebView>(R.id.wvExplanation).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, "", "text/html", "UTF-8", null)
            findViewById<WebView>(R.id.wvRemarks).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, "", "text/html", "UTF-8", null)

            //Check Explaination
            if (getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].explaination != null && getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].explaination!!.isNotEmpty()) {
                findViewById<WebView>(R.id.wvExplanation).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, "<b>Explanation : </b> <br>" + getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].explaination, "text/html", "UTF-8", null)
            }

            //Check Remarks
            if (getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].rm != null && getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].rm!!.isNotEmpty()) {
                findViewById<WebView>(R.id.wvRemarks).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, "<b>Remarks : </b> <br>" + getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].rm, "text/html", "UTF-8", null)
            }

            findViewById<TextView>(R.id.tvQueTimer).text = getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].takentime//Display Time
            // Obtained over total marks, e.g. 2 of 4 shows "2/4".
            findViewById<TextView>(R.id.tvMark).text = getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].obtainmark.toString() + "/" + getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].mark
            findViewById<ImageView>(R.id.ivClearAns).visibility = View.GONE
            // isquecorrect "0" shows a cross, "1" a tick, and any other value hides the mark.
            if (getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].isquecorrect == "0") {
                findViewById<ImageView>(R.id.ivRightWrongAns).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivRightWrongAns).setImageResource(R.drawable.ic_cross_ans)
            } else if (getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].isquecorrect == "1") {
                findViewById<ImageView>(R.id.ivRightWrongAns).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivRightWrongAns).setImageResource(R.drawable.ic_done_ans)
            } else {
                findViewById<ImageView>(R.id.ivRightWrongAns).visibility = View.GONE
            }
        }

        //Display Time
        if (getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].takentime != null
                && getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].takentime!!.isNotEmpty()) {
            // Parsed only when non-empty, otherwise displayTime keeps its last value; non-numeric
            // text throws NumberFormatException.
            displayTime = getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].takentime!!.toInt()
        }
        val recyclerView = findViewById<RecyclerView>(R.id.nav_recyclerView)
        // Refreshes the navigation list so the visited state set above shows at once.
        if (recyclerView.adapter != null) {
            recyclerView.adapter!!.notifyDataSetChanged()
        }

        //HIDE NEXT BUTTON ON THE LAST QUESTION
        if (loadCurrentSection == (getSectionList!!.size - 1) && loadCurrentQuestion == getSectionList!![loadCurrentSection].secQueList!!.size - 1) {
            findViewById<TextView>(R.id.btnNextQue).visibility = View.INVISIBLE
            if (testStatusID != "5") {
                findViewById<TextView>(R.id.imgSubmitForLastQue).visibility = View.VISIBLE
            }
        }

        // The first question of the first section never shows Previous, whatever the timer block
        // set.
        if (loadCurrentSection == 0 && loadCurrentQuestion == 0) {
            findViewById<TextView>(R.id.btnPreviousQue).visibility = View.INVISIBLE
        }

        // The flag icon reads mSecPoss and mQuePoss, not the parameters, so those fields must
        // already point at the question being loaded before this runs.
        if (getSectionList!![mSecPoss].secQueList!![mQuePoss].review == "0") {
            findViewById<ImageView>(R.id.ivFlag).setImageResource(R.drawable.black_flag)
        } else {
            findViewById<ImageView>(R.id.ivFlag).setImageResource(R.drawable.blue_flag)
        }

        //SHOW QUESTION TITLE AS HTML
        findViewById<WebView>(R.id.webTitle).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].title.toString(), "text/html", "UTF-8", null)
        // Serial number over the test total, e.g. "3/20".
        findViewById<TextView>(R.id.tvCounts).text = getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].srno.toString() + "/" + totalQue

        // The hint icon and colour are only applied when hintused is not "1"; otherwise the view
        // keeps whatever it last showed.
        if (getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].hintused != "1") {
            val tvHint = findViewById<TextView>(R.id.tvHint)
            val img = ContextCompat.getDrawable(this, R.drawable.ic_hint)
            // setCompoundDrawables uses the drawable's own bounds, so without these 28x28 px
            // bounds the icon would not be drawn.
            img!!.setBounds(0, 0, 28, 28)
            tvHint.setCompoundDrawables(img, null, null, null)
            tvHint.setTextColor(ContextCompat.getColor(this, R.color.hintcolor))
        }

        // All answer widgets are hidden first, then one is shown per quetype; an unrecognised
        // quetype leaves none visible.
        findViewById<RecyclerView>(R.id.rvQueOption).visibility = View.GONE
        findViewById<EditText>(R.id.edtAnswer).visibility = View.GONE
        findViewById<RadioGroup>(R.id.rgTrueFalse).visibility = View.GONE
        findViewById<TextView>(R.id.tvAnswer).visibility = View.GONE
        if (getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].quetype == "1") {
            //Single choice options
            findViewById<RecyclerView>(R.id.rvQueOption).visibility = View.VISIBLE
            // quetype "1" uses single-choice rows and "7" uses checkboxes, both over mcqlist.
            findViewById<RecyclerView>(R.id.rvQueOption).setAdapter(WorkMcqAdapter(getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].mcqlist, this, testStatusID))
        } else if (getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].quetype == "7") {
            findViewById<RecyclerView>(R.id.rvQueOption).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rvQueOption).setAdapter(WorkCheckBoxAdapter(getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].mcqlist, this, testStatusID))
        } else if (getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].quetype == "2") {
            //Text input
            findViewById<EditText>(R.id.edtAnswer).setText(getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].givenanswer)
            findViewById<EditText>(R.id.edtAnswer).visibility = View.VISIBLE
            findViewById<EditText>(R.id.edtAnswer).inputType = InputType.TYPE_CLASS_TEXT
            // In status "5" the edit box is replaced by a WebView showing the given answer, and
            // the key icon appears only when an answer exists.
            if (testStatusID == "5") {
                findViewById<EditText>(R.id.edtAnswer).visibility = View.GONE
                if (getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].givenanswer != null && getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].givenanswer!!
                                .isNotEmpty()) {
                    findViewById<WebView>(R.id.webGivenAnswer).visibility = View.VISIBLE
                    findViewById<WebView>(R.id.webGivenAnswer).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, "<b>Answer :</b><br>" + getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].givenanswer, "text/html", "UTF-8", null)
                }

                if (getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].answer != null && getSectionList!![loadCurrentSection]
                        .secQueList!![loadCurrentQuestion].answer!!.isNotEmpty()) {
                    findViewById<ImageView>(R.id.ivDesAnsKey).visibility = View.VISIBLE
                }
            }
        } else if (getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].quetype == "5") {
            //Text input
            findViewById<EditText>(R.id.edtAnswer).setText(getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].givenanswer)
            findViewById<EditText>(R.id.edtAnswer).visibility = View.VISIBLE
            findViewById<EditText>(R.id.edtAnswer).inputType = InputType.TYPE_CLASS_TEXT
            if (testStatusID == "5") {
                findViewById<EditText>(R.id.edtAnswer).visibility = View.GONE
                if (getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].givenanswer != null && getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].givenanswer!!
                                .isNotEmpty()) {
                    findViewById<WebView>(R.id.webGivenAnswer).visibility = View.VISIBLE
                    findViewById<WebView>(R.id.webGivenAnswer).loadDataWithBaseURL(AppUtils.QUE_CONTAIN_URL, "<b>Answer :</b><br>" + getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].givenanswer, "text/html", "UTF-8", null)
                }

                if (getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].answer != null && getSectionList!![loadCurrentSection]
                        .secQueList!![loadCurrentQuestion].answer!!.isNotEmpty()) {
                    findViewById<ImageView>(R.id.ivDesAnsKey).visibility = View.VISIBLE
                }
            }
        } else if (getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].quetype == "8") {
            findViewById<EditText>(R.id.edtAnswer).setText(getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].givenanswer)
            findViewById<EditText>(R.id.edtAnswer).visibility = View.VISIBLE
            // Numeric keyboard allowing a sign and a decimal point.
            findViewById<EditText>(R.id.edtAnswer).inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_CLASS_NUMBER
            if (testStatusID == "5") {
                // The numeric answer stays visible but disabled in status "5", and is hidden only
                // when nothing was entered.
                findViewById<EditText>(R.id.edtAnswer).isEnabled = false
                findViewById<TextView>(R.id.tvAnswer).visibility = View.VISIBLE

                //STYLE FOR ANSWER TEXT
                if (Build.VERSION.SDK_INT >= 24) {
                    findViewById<TextView>(R.id.tvAnswer).text = Html.fromHtml(resources
                            .getString(R.string.ca) + " [" + getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].answer + "]", Html.FROM_HTML_MODE_COMPACT)
                } else {
                    findViewById<TextView>(R.id.tvAnswer).text = Html.fromHtml(resources
                            .getString(R.string.ca) + " [" + getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].answer + "]")
                }

                if (getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].givenanswer == null || getSectionList!![loadCurrentSection]
                                .secQueList!![loadCurrentQuestion].givenanswer!!.isEmpty()) {
                    findViewById<EditText>(R.id.edtAnswer).visibility = View.GONE
                }
            }
        } else if (getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].quetype == "4") {
            //TRUE FALSE
            findViewById<RadioGroup>(R.id.rgTrueFalse).visibility = View.VISIBLE
            // The radios and highlights are reset because the same views serve every question. A
            // givenanswer other than "1" or "0" leaves both unchecked.
            findViewById<RadioButton>(R.id.radioTrue).isChecked = false
            findViewById<RadioButton>(R.id.radioFalse).isChecked = false
            findViewById<LinearLayout>(R.id.llTrue).setBackgroundResource(0)
            findViewById<LinearLayout>(R.id.llFalse).setBackgroundResource(0)
            if (getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].givenanswer == "1") {
                findViewById<RadioButton>(R.id.radioTrue).isChecked = false
                findViewById<RadioButton>(R.id.radioFalse).isChecked = false
                findViewById<RadioButton>(R.id.radioTrue).isChecked = true
            } else if (getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].givenanswer == "0") {
                findViewById<RadioButton>(R.id.radioTrue).isChecked = false
                findViewById<RadioButton>(R.id.radioFalse).isChecked = false
                findViewById<RadioButton>(R.id.radioFalse).isChecked = true
            }

            if (testStatusID == "5") {
                findViewById<RadioButton>(R.id.radioTrue).isClickable = false
                findViewById<RadioButton>(R.id.radioFalse).isClickable = false
                // A green border marks the correct option beside the user's checked choice.
                if (getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].answer == "1") {
                    findViewById<LinearLayout>(R.id.llTrue).setBackgroundResource(R.drawable.corner_green)
                    findViewById<LinearLayout>(R.id.llFalse).setBackgroundResource(0)
                } else if (getSectionList!![loadCurrentSection].secQueList!![loadCurrentQuestion].answer == "0") {
                    findViewById<LinearLayout>(R.id.llTrue).setBackgroundResource(0)
                    findViewById<LinearLayout>(R.id.llFalse).setBackgroundResource(R.drawable.corner_green)
                }
            }
        }

    }
}
