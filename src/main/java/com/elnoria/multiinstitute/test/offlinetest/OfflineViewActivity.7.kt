package com.elnoria.multiinstitute.test.offlinetest

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.test.NavQuestionAdapter
import com.elnoria.multiinstitute.test.NavSectionAdapter
import com.elnoria.multiinstitute.test.TestDetailModel

class OfflineViewActivity : AppCompatActivity(), NavQuestionAdapter.QueAdapterCallback,
    NavSectionAdapter.SectionAdapterCallback,
    OfflineWorkMcqAdapter.OfflineWorkMcqAdapterCallback,
    OfflineCheckBoxAdapter.OfflineWorkCheckboxAdapterCallback {

    // Structure of the test: sections → questions → MCQ options
    private val getSectionList: MutableList<TestDetailModel.SectionList> = mutableListOf()

    // Current section and question indices navigated by the user
    private var mSecPoss = 0
    private var mQuePoss = 0

    /**
     * Called when user selects / deselects an option in a MCQ (radio) question.
     * Enforces attempt-limit rules for unanswered questions, then stores
     * the selected option as the answer.
     */
    override fun onOfflineWorkRadioAdapterCallbackMethodCallback(currPos: Int) {
        // An answer of "", the literal string "null" or null all count as unanswered; only then
        // does the attempt limit apply, so changing an existing answer never counts again.
        if (getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer == "" ||
            getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer == "null" ||
            getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer == null
        ) {
            // The limit applies only when the two counts differ, e.g. totalQuestion "5" of
            // outOfQuestion "8". Equal counts mean every question may be answered.
            if (getSectionList[mSecPoss].totalQuestion != getSectionList[mSecPoss].outOfQuestion) {
                // Null counts are treated as 0; a non-numeric string makes toInt throw. With
                // totalQuestion "5" and attemptedQuestion "5", the new answer is refused.
                if ((getSectionList[mSecPoss].totalQuestion?.toInt() ?: 0) <= (getSectionList[mSecPoss].attemptedQuestion?.toInt() ?: 0)) {
                    Toast.makeText(
                        this,
                        "Please attempt only ${getSectionList[mSecPoss].totalQuestion} questions out of ${getSectionList[mSecPoss].outOfQuestion}",
                        Toast.LENGTH_LONG
                    ).show()
                    // Deselect all options when limit exceeded
                    for (m in 0 until getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist!!.size) {
                        getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(m)?.isSelected =
                            "0"
                    }
                    findViewById<RecyclerView>(R.id.rvQueOption).adapter?.notifyDataSetChanged()
                    return
                } else {
                    // The counter is kept as a string, so it is parsed, incremented and written
                    // back, e.g. "3" becomes "4".
                    getSectionList[mSecPoss].attemptedQuestion =
                        ((getSectionList[mSecPoss].attemptedQuestion?.toInt() ?: 0) + 1).toString()
                }
            }
        }

        // Every option marked "1" overwrites givenanswer and is passed to insertAnswer, so the
        // last selected option in list order is the stored answer.
        for (m in 0 until getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist!!.size) {
            if (getSectionList[mSecPoss].secQueList?.get(mQuePoss)?.mcqlist?.get(m)
                    ?.isSelected == "1"
            ) {
                println("R==> S :$mSecPoss Q :$mQuePoss M :$m--> ${getSectionList[mSecPoss].secQueList?.get(mQuePoss)?.mcqlist?.get(m)?.isSelected}")
                getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer =
                    getSectionList[mSecPoss].secQueList?.get(mQuePoss)?.mcqlist?.get(m)?.mcqID.toString()

                insertAnswer(
                    getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(m)?.mcqID.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].mark.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].testQueID.toString()
                )
            }
        }
    }

    /**
     * Called when user selects / deselects options in a multi-select (checkbox) question.
     * Enforces attempt-limit rules for unanswered questions, then collects all
     * selected option IDs and saves the combined string.
     */
    override fun onOfflineWorkCheckAdapterCallbackMethodCallback(currPos: Int) {
        if (getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer == "" ||
            getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer == "null" ||
            getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer == null
        ) {
            if (getSectionList[mSecPoss].totalQuestion != getSectionList[mSecPoss].outOfQuestion) {

                if ((getSectionList[mSecPoss].totalQuestion?.toInt() ?: 0) <= (getSectionList[mSecPoss].attemptedQuestion?.toInt() ?: 0)) {
                    Toast.makeText(
                        this,
                        "Please attempt only ${getSectionList[mSecPoss].totalQuestion} questions out of ${getSectionList[mSecPoss].outOfQuestion}",
                        Toast.LENGTH_LONG
                    ).show()
                    // Deselect all options when limit exceeded
                    for (m in 0 until getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist!!.size) {
                        getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(m)?.isSelected =
                            "0"
                    }
                    // Posting defers the refresh until after this callback returns, so the adapter
                    // is not notified while it is still handling the click.
                    findViewById<RecyclerView>(R.id.rvQueOption).post {
                        findViewById<RecyclerView>(R.id.rvQueOption).adapter?.notifyDataSetChanged()
                    }
                    return
                } else {
                    getSectionList[mSecPoss].attemptedQuestion =
                        ((getSectionList[mSecPoss].attemptedQuestion?.toInt() ?: 0) + 1).toString()
                }
            }
        }

        // Build a sorted list of selected option IDs for this question
        var givenAnswerString: MutableList<Int> = mutableListOf()
        for (m in 0 until getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist!!.size) {
            if (getSectionList[mSecPoss].secQueList?.get(mQuePoss)?.mcqlist?.get(m)
                    ?.isSelected == "1"
            ) {
                println("C==> S :$mSecPoss Q :$mQuePoss M :$m--> ${getSectionList[mSecPoss].secQueList?.get(mQuePoss)?.mcqlist?.get(m)?.isSelected}")
                givenAnswerString.add(
                    getSectionList[mSecPoss].secQueList?.get(mQuePoss)?.mcqlist?.get(m)?.mcqID?.toInt()!!
                )
                givenAnswerString.sort()
            }
        }
        if (givenAnswerString.isNotEmpty()) {
            // The IDs are in ascending order, so the same set of choices always gives the same
            // string whatever order they were ticked in. joinToString gives "2, 5, 9", and
            // removing the whitespace leaves "2,5,9".
            var strString = givenAnswerString.joinToString()
            strString = strString.replace("\\s".toRegex(), "")
            getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer = strString
            insertAnswer(
                getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
                strString,
                getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
                getSectionList[mSecPoss].secQueList!![mQuePoss].mark.toString(),
                getSectionList[mSecPoss].secQueList!![mQuePoss].testQueID.toString()
            )
        } else {
            // No options selected — clear the answer
            getSectionList[mSecPoss].attemptedQuestion =
                ((getSectionList[mSecPoss].attemptedQuestion?.toInt() ?: 0) - 1).toString()
            // Storing "" marks the question unanswered, so the next selection passes through the
            // attempt-limit check again.
            getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer = ""
            insertAnswer(
                getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
                "",
                getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
                getSectionList[mSecPoss].secQueList!![mQuePoss].mark.toString(),
                getSectionList[mSecPoss].secQueList!![mQuePoss].testQueID.toString()
            )
        }
    }
}
