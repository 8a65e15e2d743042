package com.elnoria.multiinstitute.test.offlinetest

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.test.NavQuestionAdapter
import com.elnoria.multiinstitute.test.NavSectionAdapter
import com.elnoria.multiinstitute.utils.SessionManager
import kotlinx.android.synthetic.main.activity_offline_view.*

class OfflineViewActivity : AppCompatActivity(), NavQuestionAdapter.QueAdapterCallback,
    NavSectionAdapter.SectionAdapterCallback, OfflineWorkMcqAdapter.OfflineWorkMcqAdapterCallback,
    OfflineCheckBoxAdapter.OfflineWorkCheckboxAdapterCallback {
    lateinit var activity: Activity

    private var testId = ""
    private var testStudentID = ""
    private var testStatusID = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline_view)
        mSessionManager = SessionManager(this)
        activity = this
        imgBack.setOnClickListener {
            onBackPressed()
        }
        val intent = intent
        val bundle = intent.extras
        if (bundle != null) {

            // getString returns null for a missing key, and toString() turns that into the text
            // "null", not an empty string.
            txtSubjectName.text = bundle.getString("testName").toString()
            testId = bundle.getString("testId").toString()
            testStudentID = bundle.getString("testStudentID").toString()
            testStatusID = bundle.getString("testStatusID").toString()

            courseId = bundle.getString("courseId").toString()
            subjectId = bundle.getString("subjectId").toString()
            isFrom = bundle.getString("isFrom").toString()
            bandId = bundle.getString("bandId").toString()
            courseName = bundle.getString("courseName").toString()
            selectedBelt = bundle.getString("selectedBelt").toString()

            // The test detail is requested only when extras are present. Otherwise the ids stay
            // empty.
            getTestDetail(testId,testStudentID)

        }
        // For this status, the answer-taking controls are hidden and the result views are shown.
        if (testStatusID == "5") { imgSubmit.visibility = View.GONE
            ivFlag.visibility = View.GONE
            tvMark.visibility = View.VISIBLE
            llResult.visibility = View.VISIBLE
            llTestTaking.visibility = View.GONE
        }

        nav_recyclerView.layoutManager = LinearLayoutManager(Activity(),
            LinearLayoutManager.VERTICAL, false)

        imgDrawer.setOnClickListener {
            drawerSecQue.openDrawer(GravityCompat.END)
        }


        btnNextQue.setOnClickListener {
            adapterSecOfflineWorkMcq.askPermission()
            // mSecPoss indexes the section and mQuePoss the question inside it. A section with no
            // questions leaves both unchanged.
            if (getGetSectionList().get(mSecPoss).getSecQueList() != null &&
                getGetSectionList().get(mSecPoss).getSecQueList()!!.size > 0
            ) {
                //Last Question of that section
                if (getGetSectionList().get(mSecPoss).getSecQueList()!!.size - 1 == mQuePoss) {
                    // Moving into the next section resets the question index to 0 and adds the new
                    // section's size to mTotalQue. For example, entering a section of 6 questions
                    // raises it by 6.
                    if (mSecPoss != getGetSectionList().size - 1) {
                        ivLeft.visibility = View.VISIBLE
                        btnPreviousQue.visibility = View.VISIBLE
                        mSecPoss++
                        mQuePoss = 0

                        mSecTotalQueLength = getGetSectionList()[mSecPoss].getSecQueList()!!.size
                        mTotalQue += mSecTotalQueLength
                        setTotalQueLength(mQuePoss, mSecTotalQueLength, mTotalQue)

                    }
                    //is last question of last section
                    else {
                        Toast.makeText(
                            activity,
                            "First Question of the First Section",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                //Mid Question of that section
                else {
                    if (mQuePoss < getGetSectionList().get(mSecPoss).getSecQueList()!!.size) {
                        ivLeft.visibility = View.VISIBLE
                        btnPreviousQue.visibility = View.VISIBLE
                        mQuePoss++

                    }
                }
            }
            // The hint is cleared before setQuestion redraws the new question.
            btnNextQue.setHint("")
            setQuestion()
            // The drawer list is redrawn because the current indices changed.
            nav_recyclerView.adapter?.notifyDataSetChanged()
            scrollViewQuestion.smoothScrollTo(0, 0)

        }
        btnPreviousQue.setOnClickListener(View.OnClickListener {
            if (mQuePoss == 0) {
                // At the first question of the first section, the indices stay as they are.
                if (mSecPoss == 0) {
                    ivLeft.visibility = View.INVISIBLE
                    Toast.makeText(
                        activity,
                        "First Question of the First Section",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@OnClickListener
                }
                // Leaving the last section brings back the regular submit button and the forward
                // arrow hidden there.
                if (mSecPoss == getGetSectionList().size - 1) {
                    imgSubmit.visibility = View.VISIBLE
                    imgSubmitForLastQue.visibility = View.GONE
                    ivRight.visibility = View.VISIBLE
                }
                // Stepping back from a section's first question lands on the last question of the
                // section before.
                mSecPoss--
                if (mSecPoss >= 0) {
                    mQuePoss = if (
                        getGetSectionList().get(mSecPoss).getSecQueList()!!.size >= 0
                    ) {
                        getGetSectionList().get(mSecPoss).getSecQueList()!!.size - 1
                    } else {
                        0

                    }
                }
                mSecTotalQueLength = getGetSectionList()[mSecPoss].getSecQueList()!!.size
                mTotalQue -= mSecTotalQueLength

            } else {
                mQuePoss--
            }
            btnPreviousQue.setHint("")
            setQuestion()
            imgBack.isClickable = true
            nav_recyclerView.adapter?.notifyDataSetChanged()
            scrollViewQuestion.smoothScrollTo(0, 0)
            setTotalQueLength(mQuePoss, mSecTotalQueLength, mTotalQue)
        })
        ivLeft.visibility = View.INVISIBLE
        ivLeft.setOnClickListener { view: View? ->
            ivLeft.setImageResource(R.drawable.ic_left_arrow_black)
            // Jumps to the last question of the previous section and puts the regular submit
            // button back.
            mSecPoss--
            mSecTotalQueLength = getGetSectionList()[mSecPoss].getSecQueList()!!.size
            mTotalQue -= mSecTotalQueLength
            imgSubmitForLastQue.visibility = View.GONE
            imgSubmit.visibility = View.VISIBLE
            ivRight.visibility = View.VISIBLE
            mQuePoss = getGetSectionList()[mSecPoss].getSecQueList()!!.size - 1
            setMSecPoss(mSecPoss)
            setMQuePoss(mQuePoss)
            mSecTitle?.text = getGetSectionList()[mSecPoss].getSecName()
            mTxtSubName?.text = getGetSectionList()[mSecPoss].getSecDetail()
            setQuestion()
            btnNextQue.setHint("")
            setTotalQueLength(mQuePoss, mSecTotalQueLength, mTotalQue)


        }
        ivRight.setOnClickListener(View.OnClickListener {
            // Jumps to the first question of the next section.
            mSecPoss++
            mQuePoss = 0
            mSecTotalQueLength = getGetSectionList()[mSecPoss].getSecQueList()!!.size
            mTotalQue += mSecTotalQueLength + 1

            // In the last section, the forward arrow is replaced by the last-question submit
            // button.
            if (mSecPoss == getGetSectionList().size - 1) {
                ivRight.visibility = View.GONE
                imgSubmitForLastQue.visibility = View.VISIBLE
                imgSubmit.visibility = View.GONE
                imgSubmitForLastQue.isClickable = true
            }
            mTxtSubName?.text = getGetSectionList()[mSecPoss].getSecDetail()
            mSecTitle?.text = getGetSectionList()[mSecPoss].getSecName()
            setQuestion()
            btnPreviousQue.setHint("")
            setTotalQueLength(mQuePoss, mSecTotalQueLength, mTotalQue)

        })

        imgSubmit.setOnClickListener(View.OnClickListener {


        })

        imgSubmitForLastQue.setOnClickListener { view: View? ->


        }
        edtAnswer.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                Log.e("beforeTextChanged->", s.toString())
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Log.e("onTextChanged->", s.toString());


                // count is the number of characters just inserted. Zero means the change only
                // removed text, and that branch stores an empty answer for the question.
                if (count > 0) {
                    // A newly answered question counts towards the section's attempt limit
                    if (getGetSectionList().get(mSecPoss)
                            .getSecQueList()!!.get(mQuePoss).givenanswer == ""
                        || getGetSectionList().get(mSecPoss)
                            .getSecQueList()!!.get(mQuePoss).givenanswer == "null"
                        || getGetSectionList().get(mSecPoss)
                            .getSecQueList()!!.get(mQuePoss).givenanswer == null
                    ) {
                        // The limit applies only when the section asks for fewer answers than it
                        // offers. For example, with a total of 3 and out-of of 5, a fourth newly
                        // answered question is refused. When the two are equal, nothing is
                        // counted.
                        if (getGetSectionList().get(mSecPoss)
                                .getTotalQuestion() != getGetSectionList().get(mSecPoss)
                                .getOutOfQuestion()
                        ) {
                            // A null total or attempted count is treated as 0.
                            if ((getGetSectionList().get(mSecPoss)
                                    .getTotalQuestion()?.toInt() ?: 0) <= (getGetSectionList().get(mSecPoss)
                                    .getAttemptedQuestion()?.toInt() ?: 0)
                            ) {
                                Toast.makeText(
                                    this@OfflineViewActivity,
                                    "Please attempt only " + getGetSectionList().get(mSecPoss)
                                        .getTotalQuestion()
                                            + " questions out of " + getGetSectionList().get(
                                        mSecPoss
                                    )
                                        .getOutOfQuestion(),
                                    Toast.LENGTH_LONG
                                ).show()
                                // Clearing the field re-enters onTextChanged with count 0. The
                                // stored answer is still empty then, so the attempt counter is
                                // left alone and an empty answer is saved.
                                edtAnswer.setText("")
                                // Returning here skips storing and saving the refused text.
                                return
                            } else {
                                // This runs only on the first input into an empty answer. Later
                                // keystrokes find givenanswer set, so each question adds at most
                                // one attempt.
                                var counter =
                                    getGetSectionList().get(mSecPoss).getAttemptedQuestion()
                                        ?.toInt() ?: 0
                                counter = counter + 1
                                getGetSectionList().get(mSecPoss)
                                    .setAttemptedQuestion(counter.toString())
                            }
                        }
                    }

                    // The answer is kept on the question and saved through insertAnswer on every
                    // keystroke.
                    getGetSectionList().get(mSecPoss).getSecQueList()?.get(mQuePoss)
                        ?.setGivenanswer(s.toString())
                    insertAnswer(
                        getGetSectionList().get(mSecPoss).getSecQueList()!!.get(mQuePoss)
                            .queid.toString(),
                        s.toString(),
                        getGetSectionList().get(mSecPoss).getSecQueList()!!.get(mQuePoss)
                            .secid.toString(),
                        getGetSectionList().get(mSecPoss).getSecQueList()!!.get(mQuePoss)
                            .mark.toString(),
                        getGetSectionList().get(mSecPoss).getSecQueList()!!.get(mQuePoss)
                            .testQueID.toString()
                    )
                }
                else if (count == 0) {
                    // Clearing a given answer frees one attempt in the section
                    if (getGetSectionList().get(mSecPoss)
                            .getSecQueList()!!.get(mQuePoss).givenanswer != ""
                        && getGetSectionList().get(mSecPoss)
                            .getSecQueList()!!.get(mQuePoss).givenanswer != "null"
                        && getGetSectionList().get(mSecPoss)
                            .getSecQueList()!!.get(mQuePoss).givenanswer != null
                    ) {

                        // This mirrors the limit check above, so a section without a limit keeps
                        // its attempt counter untouched.
                        if (getGetSectionList().get(mSecPoss)
                                .getTotalQuestion() != getGetSectionList().get(mSecPoss)
                                .getOutOfQuestion()
                        ) {
                            var counter =
                                getGetSectionList().get(mSecPoss).getAttemptedQuestion()
                                    ?.toInt() ?: 0
                            counter = counter - 1
                            getGetSectionList().get(mSecPoss)
                                .setAttemptedQuestion(counter.toString())
                        }
                    }
                    // Resetting givenanswer means the next character typed is counted as a new
                    // attempt again.
                    getGetSectionList().get(mSecPoss).getSecQueList()!!.get(mQuePoss)
                        .givenanswer = ""

                    insertAnswer(
                        getGetSectionList().get(mSecPoss).getSecQueList()!!.get(mQuePoss)
                            .queid.toString(),
                        "",
                        getGetSectionList().get(mSecPoss).getSecQueList()!!.get(mQuePoss)
                            .secid.toString(),
                        getGetSectionList().get(mSecPoss).getSecQueList()!!.get(mQuePoss)
                            .mark.toString(),
                        getGetSectionList().get(mSecPoss).getSecQueList()!!.get(mQuePoss)
                            .testQueID.toString()
                    )

                }

            }

            override fun afterTextChanged(s: Editable) {
                Log.e("afterTextChanged->", s.toString());
            }
        })

        radioTrue.setOnClickListener(View.OnClickListener {
        })
        radioFalse.setOnClickListener(View.OnClickListener {
        })


        ivFlag.setOnClickListener(View.OnClickListener {
            // This only ever sets the flag, so repeated taps leave it on.
            getGetSectionList().get(mSecPoss).getSecQueList()!!.get(mQuePoss)
                .setFlag(true)
            //Call for update flag
            setQuestion()
        })

        ivClearAns.setOnClickListener {
            // Setting null clears the field through the same text watcher, which frees the attempt
            // and saves an empty answer.
            edtAnswer.text=null
            adapterSecOfflineWorkMcq.askPermission()

        }

        tvHint.setOnClickListener {

        }

        ivCloseImageUpload.setOnClickListener {
            ivImageUpload.visibility=View.GONE


        }

        ivImageUpload.setOnClickListener {

        }

        ivSelectImage.setOnClickListener {

        }
        ivUpload.setOnClickListener {
            adapterSecOfflineWorkMcq.askPermission()

        }

        ivDesAnsKey.setOnClickListener {
          ivDesAnsKey.visibility=View.GONE
        }

    }
}
