package com.elnoria.multiinstitute.test.offlinetest

import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.test.NavQuestionAdapter
import com.elnoria.multiinstitute.test.NavSectionAdapter

class OfflineViewActivity : AppCompatActivity(),
    NavQuestionAdapter.QueAdapterCallback,
    NavSectionAdapter.SectionAdapterCallback,
    OfflineWorkMcqAdapter.OfflineWorkMcqAdapterCallback,
    OfflineCheckBoxAdapter.OfflineWorkCheckboxAdapterCallback {

        private fun onFalseOptionClick(v: View) {
            // A first answer counts against the section's attempt limit when only some questions must be attempted
            if (getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer == "" || getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer =="null" || getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer == null){
                if(getSectionList[mSecPoss].totalQuestion != getSectionList[mSecPoss].outOfQuestion){
                    // With totalQuestion "5", outOfQuestion "8" and attemptedQuestion "5", a sixth
                    // first answer is refused. Missing counts are read as 0.
                    if((getSectionList[mSecPoss].totalQuestion?.toInt() ?: 0) <= (getSectionList[mSecPoss].attemptedQuestion?.toInt() ?: 0)){
                        Toast.makeText(
                            this,
                            "Please attempt only " + getSectionList[mSecPoss].totalQuestion + " questions out of " + getSectionList[mSecPoss].outOfQuestion,
                            Toast.LENGTH_LONG
                        ).show()
                        // Unchecks the button so the screen does not show an answer that was
                        // refused and never saved.
                        findViewById<RadioButton>(R.id.radioFalse).isChecked=false
                        return
                    }else{
                        getSectionList[mSecPoss].attemptedQuestion=((getSectionList[mSecPoss].attemptedQuestion?.toInt() ?: 0)+1).toString()

                    }
                }
            }
            // True and False exclude each other, and "0" is the answer value stored for False.
            findViewById<RadioButton>(R.id.radioTrue).isChecked=false
            getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer = "0"

            val questionID = getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString()
            val answer = "0"
            val sectionID = getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString()
            val mark = getSectionList[mSecPoss].secQueList!![mQuePoss].mark.toString()
            val testQueID = getSectionList[mSecPoss].secQueList!![mQuePoss].testQueID.toString()
            insertAnswer(questionID, answer, sectionID, mark, testQueID)
        }

        private fun onFlagClick(v: View) {
            // Any review value other than "0", including null, counts as flagged, so this click
            // unflags it.
            if (getSectionList[mSecPoss].secQueList!![mQuePoss].review=="0") {
                getSectionList[mSecPoss].secQueList!![mQuePoss].review = "1"
                setReview(
                    getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
                    "1"
                )
                findViewById<ImageView>(R.id.ivFlag).setImageResource(R.drawable.blue_flag)
                Toast.makeText(this, "Question Flagged", Toast.LENGTH_SHORT).show()
            }else{
                getSectionList[mSecPoss].secQueList!![mQuePoss].review = "0"
                setReview(
                    getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
                    "0"
                )
                findViewById<ImageView>(R.id.ivFlag).setImageResource(R.drawable.black_flag)
                Toast.makeText(this, "Question Unflagged", Toast.LENGTH_SHORT).show()
            }
        }

        private fun onClearAnswerClick(v: View) {
            // When testStatusID is "5", clearing does nothing: the answer, the selections and the
            // stored row stay as they are.
            if(testStatusID != "5") {
                if (getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer != "" && getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer != "null" && getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer != null) {
                    if (getSectionList[mSecPoss].totalQuestion != getSectionList[mSecPoss].outOfQuestion) {
                        // Undoes the count added by a first answer. Only a question that had an
                        // answer gets here, so clearing an empty question leaves the count as it
                        // is.
                        getSectionList[mSecPoss].attemptedQuestion = ((getSectionList[mSecPoss].attemptedQuestion?.toInt() ?: 0) - 1).toString()
                    }
                }
                getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer=""
                // Resets every selected option as well, so the question stays cleared when it is
                // shown again.
                for (i in 0..getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist!!.size - 1) {
                    val isSelected = getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(i)?.isSelected
                    if ( isSelected == "1") {
                        getSectionList[mSecPoss].secQueList!![mQuePoss].mcqlist?.get(i)?.isSelected="0"
                    }
                }
                val questionID = getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString()
                val answer = ""
                val sectionID = getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString()
                val mark = getSectionList[mSecPoss].secQueList!![mQuePoss].mark.toString()
                val testQueID = getSectionList[mSecPoss].secQueList!![mQuePoss].testQueID.toString()
                insertAnswer(questionID, answer, sectionID, mark, testQueID)
                // Reloads the current question so the view matches the cleared state.
                loadQuestionData(mSecPoss,mQuePoss,true)
            }
        }
    }
