/*
 * Countdown for a single question of the offline test. Each tick lowers a shared IntRef and shows
 * it. On finish it either submits the test, when the timer belongs to the last question of the
 * last section, or records the time taken and moves the activity's section and question cursors
 * (mSecPoss, mQuePoss) to the next question and loads it. All navigation state lives on the
 * activity, and the constructor positions only detect the final question.
 */
package com.elnoria.multiinstitute.test.offlinetest

import android.os.CountDownTimer
import android.util.Log
import android.widget.TextView

import com.elnoria.multiinstitute.R

import kotlin.jvm.internal.Ref

class QuestionCountDownTimer(
    private val time: Ref.IntRef,
    private val activity: OfflineViewActivity,
    private val loadCurrentSection: Int,
    private val loadCurrentQuestion: Int,
    timeDuration: Long
) : CountDownTimer(timeDuration, 1000) {

    /**
    Timer Task for question time count down
     */

    override fun onTick(millisUntilFinished: Long) {
        // The shown counter drops by one each tick, separately from millisUntilFinished, so its
        // starting value decides what is displayed.
        time.element = time.element - 1
        activity.findViewById<TextView>(R.id.tvPerQueTimer).text = "" + time.element
        Log.e("Per Que Timer ==>", " " + time.element)
    }

    override fun onFinish() {
            // This uses the constructor positions, not the activity's cursors. For example, with 3
            // sections, a timer built for section 2 at its last question index submits the test.
            if (loadCurrentSection == activity.getSectionList.size - 1 && loadCurrentQuestion == activity.getSectionList[loadCurrentSection]
                    .secQueList!!.size - 1
            ) {
                activity.testSubmit(true)
            } else {

                // This resets the per-question duration in milliseconds for the next timer:
                // perQueTime 30 gives 30000.
                activity.lPerQueTime = (activity.perQueTime * 1000).toLong()

                if (activity.mSecPoss <= activity.getSectionList.size) {

                    // The cursor moves first, so index mQuePoss - 1 below is the question that
                    // just timed out.
                    activity.mQuePoss = activity.mQuePoss + 1
                    if (activity.mQuePoss <= activity.getSectionList[activity.mSecPoss].secQueList!!.size - 1) {
                        activity.getSectionList[activity.mSecPoss].secQueList!![activity.mQuePoss - 1].isSelected =
                            false

                        // takentime stores displayTime + t, while insertQueTakenTime receives t
                        // alone.
                        activity.getSectionList[activity.mSecPoss].secQueList!![activity.mQuePoss - 1].takentime =
                            (activity.displayTime + activity.t).toString()
                        activity.insertQueTakenTime(
                            activity.getSectionList[activity.mSecPoss].secQueList!![activity.mQuePoss - 1].queid.toString(),
                            activity.t.toString()
                        )
                        activity.getSectionList[activity.mSecPoss].secQueList!![activity.mQuePoss].isSelected =
                            true
                        activity.loadQuestionData(activity.mSecPoss, activity.mQuePoss)
                    } else {
                        // Last question of the section: move on to the first question of the next section
                        activity.mSecPoss = activity.mSecPoss + 1
                        // The next section is entered only if one exists. Otherwise nothing more
                        // happens here.
                        if (activity.mSecPoss <= activity.getSectionList.size - 1) {

                            // mQuePoss still holds the index past the end, so mQuePoss - 1 is the
                            // last question of the section just left. For example, with 4
                            // questions mQuePoss becomes 4, fails 4 <= 3, and index 3 is closed.
                            activity.getSectionList[activity.mSecPoss - 1].secQueList!![activity.mQuePoss - 1].isSelected =
                                false
                            activity.getSectionList[activity.mSecPoss - 1].secQueList!![activity.mQuePoss - 1].takentime =
                                (activity.displayTime + activity.t).toString()
                            activity.insertQueTakenTime(
                                activity.getSectionList[activity.mSecPoss - 1].secQueList!![activity.mQuePoss - 1].queid.toString(),
                                activity.t.toString()
                            )
                            // The cursor goes back to the first question of the new section.
                            activity.mQuePoss = 0
                            activity.getSectionList[activity.mSecPoss].secQueList!![activity.mQuePoss].isSelected =
                                true
                            activity.loadQuestionData(activity.mSecPoss, activity.mQuePoss)
                        }

                    }

                }
            }
    }
}
