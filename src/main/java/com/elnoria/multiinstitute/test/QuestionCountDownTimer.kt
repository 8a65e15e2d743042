/*
 * Per-question countdown that ticks every second, decrements the shared time counter and shows it
 * in tvPerQueTimer. When it finishes, the test is submitted if the constructor's section and
 * question indexes point at the final question of the final section. Otherwise it advances the
 * activity's mSecPoss and mQuePoss cursor. Advancing unselects the previous question and stores
 * its takentime as displayTime plus t. It then reports the question through insertQueTakenTime,
 * selects the next question or the first question of the next section, and calls loadQuestionData.
 */
package com.elnoria.multiinstitute.test

import android.os.CountDownTimer
import android.util.Log
import android.widget.TextView

import com.elnoria.multiinstitute.R

import kotlin.jvm.internal.Ref

class QuestionCountDownTimer(
    private val time: Ref.IntRef,
    private val activity: OneByOneViewActivity,
    private val loadCurrentSection: Int,
    private val loadCurrentQuestion: Int,
    millisInFuture: Long
) : CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        // time is an IntRef shared with the creator, so the decrement is visible outside this
        // timer. It counts ticks and ignores millisUntilFinished.
        time.element--
        val timeTest = "" + time.element
        activity.findViewById<TextView>(R.id.tvPerQueTimer).text = timeTest
        Log.e("Per Que Timer ==>", " " + time.element)
    }

    override fun onFinish() {
        // CHECK IF ITS LAST QUESTION AND SKIPPING TO NEXT QUESTION SUBMITS THE TEST
        if ((loadCurrentSection == activity.getSectionList.size - 1)
            && (loadCurrentQuestion == activity.getSectionList[loadCurrentSection]
                .secQueList!!.size - 1)
        ) {
            activity.testSubmit(true)
        } else {

            // Resets the per-question allowance in milliseconds before the next question loads;
            // for example, a perQueTime of 30 gives 30000.
            activity.lPerQueTime = activity.perQueTime.toLong() * 1000
            if (activity.mSecPoss <= activity.getSectionList.size) {
                // SET FALSE FOR SELECTING QUESTION
                activity.mQuePoss++

                if (activity.mQuePoss <= (activity.getSectionList[activity.mSecPoss]
                        .secQueList!!.size - 1)
                ) {
                    (activity.getSectionList[activity.mSecPoss]
                        .secQueList!![activity.mQuePoss - 1])
                        .selected = false
                    (activity.getSectionList[activity.mSecPoss]
                        .secQueList!![activity.mQuePoss - 1])
                        .takentime = (activity.displayTime + activity.t).toString()
                    // Only t is sent here, while the takentime stored just above is displayTime
                    // plus t.
                    activity.insertQueTakenTime(
                        (activity.getSectionList[activity.mSecPoss]
                            .secQueList!![activity.mQuePoss - 1])
                            .queid.toString(), activity.t.toString()
                    )

                    // SET TRUE FOR SELECTING QUESTION
                    (activity.getSectionList[activity.mSecPoss]
                        .secQueList!![activity.mQuePoss])
                        .selected = true
                    activity.loadQuestionData(activity.mSecPoss, activity.mQuePoss)
                } else {
                    // The current section has no more questions, so the cursor moves to the next
                    // section. If no section follows, nothing is loaded and no submit happens.
                    activity.mSecPoss++
                    if (activity.mSecPoss <= activity.getSectionList.size - 1) {
                        (activity.getSectionList[activity.mSecPoss - 1]
                            .secQueList!![activity.mQuePoss - 1])
                            .selected = false
                        (activity.getSectionList[activity.mSecPoss - 1]
                            .secQueList!![activity.mQuePoss - 1])
                            .takentime = (activity.displayTime + activity.t).toString()
                        activity.insertQueTakenTime(
                            (activity.getSectionList[activity.mSecPoss - 1]
                                .secQueList!![activity.mQuePoss - 1])
                                .queid.toString(), activity.t.toString()
                        )

                        // SET TRUE TO SELECT FIRST QUESTION OF START OF NEW SECTION
                        activity.mQuePoss = 0

                        (activity.getSectionList[activity.mSecPoss]
                            .secQueList!![activity.mQuePoss])
                            .selected = true
                        activity.loadQuestionData(activity.mSecPoss, activity.mQuePoss)
                    }
                }
            }
        }
    }
}
