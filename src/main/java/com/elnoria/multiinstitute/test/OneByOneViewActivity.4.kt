package com.elnoria.multiinstitute.test

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.learning.asimov.work.WorkMcqAdapter
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.test.imageUpload.ImageWithSectionId
import com.elnoria.multiinstitute.utils.AppUtils

// Handlers for flagging and unflagging a question, clearing an answer, showing hints and
// counting the already uploaded images.
class OneByOneViewActivity : AppCompatActivity(),
    NavQuestionAdapter.QueAdapterCallback, NavSectionAdapter.SectionAdapterCallback,
    WorkMcqAdapter.WorkAdapterCallback, WorkCheckBoxAdapter.WorkAdapterCallback {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<ImageView>(R.id.ivFlag).setOnClickListener { view: View? ->
            if (getSectionList[mSecPoss].secQueList!![mQuePoss].review == "0") {
                getSectionList[mSecPoss].secQueList!![mQuePoss].review = "1"
                setReview(
                    getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(), "1"
                )
                findViewById<ImageView>(R.id.ivFlag).setImageResource(R.drawable.blue_flag)
                Toast.makeText(this, "Question Flagged", Toast.LENGTH_SHORT).show()
            } else {
                getSectionList[mSecPoss].secQueList!![mQuePoss].review = "0"
                setReview(
                    getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(), "0"
                )
                findViewById<ImageView>(R.id.ivFlag).setImageResource(R.drawable.black_flag)
                Toast.makeText(this, "Question Unflagged", Toast.LENGTH_SHORT).show()
            }
        }
        findViewById<TextView>(R.id.tvClear).setOnClickListener { view: View? ->
            if (testStatusID != "5") {
                // The attempted count drops only if an answer existed. Empty, null and the literal
                // text "null" all count as unanswered, so clearing twice does not decrement twice.
                if (getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer != ""
                    && getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer != "null"
                    && getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer != null
                ) {
                    // The count is left alone when totalQuestion equals outOfQuestion for this
                    // section.
                    if (getSectionList[mSecPoss].totalQuestion != getSectionList[mSecPoss].outOfQuestion) {
                        // A null attemptedQuestion is read as 0.
                        val count = getSectionList[mSecPoss].attemptedQuestion?.toInt() ?: 0
                        getSectionList[mSecPoss].attemptedQuestion = (count - 1).toString()
                    }
                }
                // The in-memory answer is cleared before insertAnswer stores "" so both hold the
                // same state when loadQuestionData redraws the question.
                getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer = ""
                for (i in getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist!!.indices) {
                    if (getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(i)?.isSelected == "1") getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(i)?.isSelected =
                        "0"
                }
                insertAnswer(
                    getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
                    "",
                    getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].mark.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].testQueID.toString()
                )
                loadQuestionData(mSecPoss, mQuePoss, true)
            }
        }

        findViewById<TextView>(R.id.tvHint).setOnClickListener { view: View? ->
            findViewById<TextView>(R.id.tvHintTitle).text = "Hint"
            findViewById<ImageView>(R.id.imgBulb).setImageResource(R.drawable.ic_hint)

            // The close listener is set again on every tap, replacing the previous one.
            findViewById<ImageView>(R.id.ivCloseHint).setOnClickListener { v: View? ->
                findViewById<CardView>(R.id.cardHint).visibility = View.GONE
            }
            // A hint is available when either hint or hintmore is non-empty. "No Hint Available"
            // shows only when both are empty.
            if (!(getSectionList[mSecPoss].secQueList!![mQuePoss].hint.isNullOrEmpty() && getSectionList[mSecPoss].secQueList!![mQuePoss].hintmore.isNullOrEmpty())) {
                // A hint already used ("1") is shown again without spending from availableHint.
                if (getSectionList[mSecPoss].secQueList!![mQuePoss].hintused == "1") {
                    findViewById<CardView>(R.id.cardHint).visibility = View.VISIBLE
                    val animation = AnimationUtils.loadAnimation(
                        this@OneByOneViewActivity, R.anim.top_to_bottom
                    )
                    findViewById<CardView>(R.id.cardHint).startAnimation(animation)

                    // When one of the two parts is empty, they are joined without "<br>" to avoid
                    // a leading or trailing line break.
                    if (getSectionList[mSecPoss].secQueList!![mQuePoss].hint.isNullOrEmpty() || getSectionList[mSecPoss].secQueList!![mQuePoss].hintmore.isNullOrEmpty()) {
                        findViewById<WebView>(R.id.webHint).loadDataWithBaseURL(
                            AppUtils.QUE_CONTAIN_URL,
                            (getSectionList[mSecPoss].secQueList!![mQuePoss].hint
                                .toString() + getSectionList[mSecPoss].secQueList!![mQuePoss].hintmore),
                            "text/html",
                            "UTF-8",
                            null
                        )
                    } else {
                        findViewById<WebView>(R.id.webHint).loadDataWithBaseURL(
                            AppUtils.QUE_CONTAIN_URL,
                            (getSectionList[mSecPoss].secQueList!![mQuePoss].hint
                                .toString() + "<br>" + getSectionList[mSecPoss].secQueList!![mQuePoss].hintmore),
                            "text/html",
                            "UTF-8",
                            null
                        )
                    }
                } else if (getSectionList[mSecPoss].secQueList!![mQuePoss].hintused == "0") {
                    // With no hints left, "Hint Over" shows and hintused stays "0". A hintused
                    // value other than "0" or "1" does nothing.
                    if (availableHint != 0) {
                        val tempDrawable: Drawable? = ContextCompat.getDrawable(
                            this@OneByOneViewActivity, R.drawable.ic_hint_blue
                        )
                        // setCompoundDrawables draws using the drawable's own bounds, so they must
                        // be set first. Here they are 28x28 pixels.
                        tempDrawable!!.setBounds(0, 0, 28, 28)
                        findViewById<TextView>(R.id.tvHint).setCompoundDrawables(
                            tempDrawable, null, null, null
                        )
                        findViewById<TextView>(R.id.tvHint).setTextColor(
                            ContextCompat.getColor(
                                this@OneByOneViewActivity, R.color.appBlue
                            )
                        )
                        // Decrement before updating the label so it shows the remaining count,
                        // e.g. 3 available becomes "Hint 2".
                        availableHint--
                        getSectionList[mSecPoss].secQueList!![mQuePoss].hintused = "1"
                        findViewById<TextView>(R.id.tvHint).text = "Hint $availableHint"
                        // The hint is marked used in memory and persisted before it is displayed.
                        insertHintUsed(getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString())

                        findViewById<CardView>(R.id.cardHint).visibility = View.VISIBLE
                        val animation =
                            AnimationUtils.loadAnimation(this@OneByOneViewActivity, R.anim.top_to_bottom)
                        findViewById<CardView>(R.id.cardHint).startAnimation(animation)
                        findViewById<WebView>(R.id.webHint).loadDataWithBaseURL(
                            AppUtils.QUE_CONTAIN_URL,
                            (getSectionList[mSecPoss].secQueList!![mQuePoss].hint
                                .toString() + "<br>" + getSectionList[mSecPoss].secQueList!![mQuePoss].hintmore),
                            "text/html",
                            "UTF-8",
                            null
                        )
                    } else Toast.makeText(this@OneByOneViewActivity, "Hint Over", Toast.LENGTH_SHORT)
                        .show()
                }
            } else {
                Toast.makeText(this@OneByOneViewActivity, "No Hint Available", Toast.LENGTH_SHORT)
                    .show()
            }
        }

        findViewById<TextView>(R.id.tvSubmit1).setOnClickListener { view: View? ->
            findViewById<CardView>(R.id.cardImageUpload).visibility = View.GONE
            val resultList = ArrayList<ImageWithSectionId>()
            resultList.clear()
            // Only images tagged "old" in every section are counted. For example, sections holding
            // 2 and 1 such images show "3".
            for (i in getSectionListForImage.indices) {
                for (j in getSectionListForImage[i].imageList.indices) {
                    if (getSectionListForImage[i].imageList[j].tag == "old") resultList.add(
                        ImageWithSectionId(
                            getSectionListForImage[i].imageList[j].path.toString(),
                            getSectionListForImage[i].sectionID
                        )
                    )
                }
            }
            findViewById<TextView>(R.id.tvImageCount).text = resultList.size.toString()
        }
    }
}
