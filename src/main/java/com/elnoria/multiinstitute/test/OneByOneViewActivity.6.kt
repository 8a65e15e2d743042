package com.elnoria.multiinstitute.test

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.learning.asimov.work.WorkMcqAdapter
import com.elnoria.multiinstitute.R

class OneByOneViewActivity : AppCompatActivity(), NavQuestionAdapter.QueAdapterCallback, NavSectionAdapter.SectionAdapterCallback, WorkMcqAdapter.WorkAdapterCallback, WorkCheckBoxAdapter.WorkAdapterCallback{

    private var mSecPoss = 0
    private var mQuePoss = 0
    private val getSectionList: MutableList<TestDetailModel.SectionList> = ArrayList()
    
    override fun onWorkRadioAdapterCallbackMethodCallback(currPos: Int) {
        // A question without an answer yet counts towards the section's attempt limit
        if (getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer == ""
            || getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer == "null"
            || getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer == null
        ) {
            // The limit applies only when the section's totalQuestion string differs from
            // outOfQuestion. When they are equal, any number may be answered and attemptedQuestion
            // is not touched.
            if (getSectionList[mSecPoss].totalQuestion != getSectionList[mSecPoss].outOfQuestion) {
                // The limit is reached once attemptedQuestion is at least totalQuestion, with null
                // read as 0. For example, "5" attempted with a total of "5" is refused.
                if (Integer.parseInt(getSectionList[mSecPoss].totalQuestion ?: "0") <= Integer.parseInt(getSectionList[mSecPoss].attemptedQuestion ?: "0")) {
                    Toast.makeText(this@OneByOneViewActivity, "Please attempt only "+getSectionList[mSecPoss].totalQuestion+" questions out of "+getSectionList[mSecPoss].outOfQuestion, Toast.LENGTH_LONG).show()
                    // Clears every option of this question so the refused pick does not stay shown
                    // as chosen.
                    for (x in 0 until (getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist!!.size)) {
                        getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(x)?.setSelected("0")
                    }
                    findViewById<RecyclerView>(R.id.rvQueOption).adapter?.notifyDataSetChanged()
                    // Returning here means no answer is stored for the refused pick.
                    return
                } else {
                    // Counted only when the question had no answer, so changing an existing answer
                    // never uses another attempt.
                    val attemptNo: Int = Integer.parseInt(getSectionList[mSecPoss].attemptedQuestion ?: "0") + 1
                    getSectionList[mSecPoss].attemptedQuestion = attemptNo.toString()
                }
            }
        }
        // Every option marked "1" is stored and sent. If more than one is marked, the last one is
        // left in givenanswer.
        var x: Int = 0
        while (x < getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist!!.size) {
            if (getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(x)?.isSelected() == "1") {
                println("R==> S :"+mSecPoss+" Q :"+mQuePoss+" M :"+x+"--> "+getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(x)?.isSelected())
                getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer = getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(x)?.mcqID.toString()
                insertAnswer(
                    getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(x)?.mcqID.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].mark.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].testQueID.toString()
                )
            }
            x++
        }
    }

    override fun onWorkCheckAdapterCallbackMethodCallback(currPos: Int) {
        // A question without an answer yet counts towards the section's attempt limit
        if (getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer == ""
            || getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer == "null"
            || getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer == null
        ) {
            if (getSectionList[mSecPoss].totalQuestion != getSectionList[mSecPoss].outOfQuestion) {
                if (Integer.parseInt(getSectionList[mSecPoss].totalQuestion ?: "0") <= Integer.parseInt(getSectionList[mSecPoss].attemptedQuestion ?: "0")) {
                    Toast.makeText(this@OneByOneViewActivity, "Please attempt only " + getSectionList[mSecPoss].totalQuestion + " questions out of " + getSectionList[mSecPoss].outOfQuestion, Toast.LENGTH_LONG).show()
                    for (x in 0 until (getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist!!.size)) {
                        getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(x)?.setSelected("0")
                    }
                    // Posted so the refresh runs after the current RecyclerView pass, which
                    // rejects data change notifications during layout.
                    findViewById<RecyclerView>(R.id.rvQueOption).post {
                        findViewById<RecyclerView>(R.id.rvQueOption).adapter?.notifyDataSetChanged()
                    }
                    return
                } else {
                    val attemptNo: Int = Integer.parseInt(getSectionList[mSecPoss].attemptedQuestion ?: "0") + 1
                    getSectionList[mSecPoss].attemptedQuestion = attemptNo.toString()
                }
            }
        }

        val arrayList = arrayListOf<Int>()
        var x: Int = 0
        while (x < getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist!!.size) {
            if (getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(x)?.isSelected() == "1") {
                println("C==> S :" + mSecPoss + " Q :" + mQuePoss + " M :" + x + "--> " + getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(
                                                                                                x    )?.isSelected())
                // mcqID must be present and numeric. A null or non-numeric ID throws here.
                arrayList.add(getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(x)?.mcqID?.toInt()!!)
                // Sorting makes the same set of boxes always give the same string. Ticking 12 and
                // then 7 yields "7,12", because joinToString's ", " has its spaces stripped.
                arrayList.sort()
            }
            x++
        }
        if (arrayList.isNotEmpty()) {
            getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer =
                arrayList.joinToString().replace("\\s".toRegex(), "")
            insertAnswer(
                getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
                arrayList.joinToString().replace("\\s".toRegex(), ""),
                getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
                getSectionList[mSecPoss].secQueList!![mQuePoss].mark.toString(),
                getSectionList[mSecPoss].secQueList!![mQuePoss].testQueID.toString()
            )
        } else {
            // Unticking every box gives this question's attempt back to the section count.
            getSectionList[mSecPoss].attemptedQuestion = ((getSectionList[mSecPoss].attemptedQuestion?.toInt() ?: 0) - 1).toString()
            // Storing an empty answer makes the next tick count as a new attempt.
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
