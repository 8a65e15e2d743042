package com.elnoria.multiinstitute.test

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.learning.asimov.work.WorkMcqAdapter
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.utils.SessionManager

/**
 * Test-taking screen that shows the question at mQuePoss in section mSecPoss of getSectionList. It
 * also receives callbacks from the navigation and answer-list adapters it implements.
 */
class OneByOneViewActivity : AppCompatActivity(), NavQuestionAdapter.QueAdapterCallback, NavSectionAdapter.SectionAdapterCallback, WorkMcqAdapter.WorkAdapterCallback, WorkCheckBoxAdapter.WorkAdapterCallback {
    private var testId=""
    private var testStudentID=""
    private var testStatusID=""
    lateinit var activity: Activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_one_by_one_view)

        mSessionManager=SessionManager(this)
        activity = this

        findViewById<ImageView>(R.id.imgBack).setOnClickListener { onBackPressed()}
        val extras = intent.extras
        // Without extras no ids are read and no detail load starts, so testStatusID stays "" and
        // the test-taking layout is kept.
        if (extras!=null){
            // A missing key gives null, and toString() turns it into the text "null", not "".
            // Checks on these fields, such as from != "history", must allow for that.
            findViewById<TextView>(R.id.txtSubjectName).text=extras.getString("testName").toString()
            testId=extras.getString("testId").toString()
            testStudentID=extras.getString("testStudentID").toString()
            testStatusID=extras.getString("testStatusID").toString()
            courseId = extras.getString("courseId").toString()
            subjectId = extras.getString("subjectId").toString()
            from = extras.getString("isFrom").toString()
            bandId = extras.getString("bandId").toString()
            courseName = extras.getString("courseName").toString()
            selectedBelt = extras.getString("selectedBelt").toString()

            getTestDetail(testId,testStudentID)
        }
        // Status "5" opens the screen read-only. Submit, flag and the answer panel are hidden, and
        // the marks and result panel are shown.
        if (testStatusID=="5"){

            findViewById<TextView>(R.id.imgSubmit).visibility=View.GONE
            findViewById<ImageView>(R.id.ivFlag).visibility=View.GONE
            findViewById<TextView>(R.id.tvMark).visibility=View.VISIBLE
            findViewById<LinearLayout>(R.id.llResult).visibility=View.VISIBLE
            findViewById<LinearLayout>(R.id.llTestTaking).visibility=View.GONE
        }

        findViewById<RecyclerView>(R.id.nav_recyclerView).layoutManager=LinearLayoutManager(Activity(),RecyclerView.VERTICAL,false)
        findViewById<ImageView>(R.id.imgDrawer).setOnClickListener{
            findViewById<DrawerLayout>(R.id.drawerSecQue).
            openDrawer(Gravity.END)
        }
        findViewById<TextView>(R.id.btnNextQue).setOnClickListener {
            // Stops at the last section, so pressing Next there reloads the current section
            // instead of moving past it.
            val ms=if (mSecPoss<getSectionList.size-1){
                mSecPoss+1
            }
            else{
                mSecPoss
            }

            setSectionData(getSectionList[ms],ms)

        }
        findViewById<TextView>(R.id.btnPreviousQue).setOnClickListener {
            // Stops at the first section in the same way.
            val ms=if (mSecPoss>0){
                mSecPoss-1
            }
            else{
                mSecPoss
            }
            setSectionData(getSectionList[ms],ms)
        }
        findViewById<TextView>(R.id.imgSubmit).setOnClickListener {
            val ruller: IntRange = (0 until getSectionList.size)
            var correctAns = 0
            var tempStr=""
            var str= arrayListOf<String>()
            var temp = 0
            var isBlankAnsAvail=false
            // Only sections whose attemptedQuestion is not the text "null" add to the finished
            // total and the blank check. The others are still listed by name. For example, section
            // A with 7 of 10 attempted adds 7 to the total and the line " A : 7 (3 left)".
            for (mi in ruller) {
                if (getSectionList[mi].attemptedQuestion!="null"){
                    temp += getSectionList[mi].attemptedQuestion!!.toInt()
                    correctAns += getSectionList[mi].correctAnswerCount!!.toInt()
                    str.add(getSectionList[mi].attemptedQuestion.toString())
                    tempStr+="\n ${getSectionList[mi].sectionName} : ${getSectionList[mi].attemptedQuestion}"
                    // Negative or zero results add no "left" note and do not mark the test as
                    // having blanks.
                    val unAttemptedQCount=getSectionList[mi].totalQuestion!!.toInt()-getSectionList[mi].attemptedQuestion!!.toInt()
                    if (unAttemptedQCount>0){
                        tempStr+=" (${unAttemptedQCount} left)"
                    }
                    if (!isBlankAnsAvail && unAttemptedQCount>0){
                        isBlankAnsAvail =  true
                    }

                }else{
                    tempStr+="\n ${getSectionList[mi].sectionName} : ${getSectionList[mi].attemptedQuestion}"
                }
            }
            // The extra warning line appears when any counted section still has unanswered
            // questions.
            val message = if (isBlankAnsAvail) "Are you sure you want to finish this test? Some unanswered questions remain.\n$tempStr" else "Are you sure you want to finish this test?\n$tempStr"
            val evaluationPopUp = PopUpStandardDynamic()
            evaluationPopUp.alertMsg(
                "Finished ${temp} questions out of ${getTestDetailModel.totaLQuestion}",
                message,
                "Submit",
                "Go Back",
                "orange",
                "Questions",
                this,
                object : ReplaceWithCallback{
                    override fun onReplaceSubjectCallBackYes(value: String) {
                        // Only the Submit choice sends the test. "Go Back" just closes the popup.
                        callSubmitTest(false)
                    }
                })
        }
        // Builds the same summary and confirmation as the main submit button. Keep both in step
        // when either changes.
        findViewById<TextView>(R.id.imgSubmitForLastQue).setOnClickListener {
            val ruller: IntRange = (0 until getSectionList.size)
            var correctAns = 0
            var tempStr=""
            var str= arrayListOf<String>()
            var temp = 0
            var isBlankAnsAvail=false
            for (mi in ruller) {
                if (getSectionList[mi].attemptedQuestion!="null"){
                    temp += getSectionList[mi].attemptedQuestion!!.toInt()
                    correctAns += getSectionList[mi].correctAnswerCount!!.toInt()
                    str.add(getSectionList[mi].attemptedQuestion.toString())
                    tempStr+="\n ${getSectionList[mi].sectionName} : ${getSectionList[mi].attemptedQuestion}"
                    val unAttemptedQCount=getSectionList[mi].totalQuestion!!.toInt()-getSectionList[mi].attemptedQuestion!!.toInt()
                    if (unAttemptedQCount>0){
                        tempStr+=" (${unAttemptedQCount} left)"
                    }
                    if (!isBlankAnsAvail && unAttemptedQCount>0){
                        isBlankAnsAvail =  true
                    }

                }else{
                    tempStr+="\n ${getSectionList[mi].sectionName} : ${getSectionList[mi].attemptedQuestion}"
                }
            }
            val message = if (isBlankAnsAvail) "Are you sure you want to finish this test? Some unanswered questions remain.\n$tempStr" else "Are you sure you want to finish this test?\n$tempStr"
            val evaluationPopUp = PopUpStandardDynamic()
            evaluationPopUp.alertMsg(
                "Finished ${temp} questions out of ${getTestDetailModel.totaLQuestion}",
                message,
                "Submit",
                "Go Back",
                "orange",
                "Questions",
                this,
                object : ReplaceWithCallback{
                    override fun onReplaceSubjectCallBackYes(value: String) {
                        callSubmitTest(false)
                    }
                })
        }
        findViewById<EditText>(R.id.edtAnswer).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                Log.e("beforeTextChanged->",s.toString())
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Log.e("onTextChanged->",s.toString())
                // Keeps the section's attempted count in step with whether the current question holds an answer
                if (count>0){
                    // Only a question that had no stored answer ("", "null" or null) raises the
                    // attempted count. Further typing into an existing answer does not count it
                    // again.
                    if (getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer=="" ||
                        getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer=="null" ||
                        getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer==null) {
                        // The cap applies only when the student may answer fewer questions than
                        // the section holds. For example, with totalQuestion 5 and outOfQuestion
                        // 8, once 5 are attempted a sixth new answer is refused.
                        if (getSectionList[mSecPoss].totalQuestion!=getSectionList[mSecPoss].outOfQuestion){
                            if ((getSectionList[mSecPoss].totalQuestion?.toInt()?:0)<=(getSectionList[mSecPoss].attemptedQuestion?.toInt()?:0)){
                                Toast.makeText(
                                    this@OneByOneViewActivity,
                                    "Please attempt only ${getSectionList[mSecPoss].totalQuestion} questions out of ${getSectionList[mSecPoss].outOfQuestion}",
                                    Toast.LENGTH_LONG
                                ).show()
                                // Clearing the field calls onTextChanged again with count 0. The
                                // stored answer is still empty then, so the attempted count is not
                                // lowered and an empty answer is saved.
                                findViewById<EditText>(R.id.edtAnswer).setText("")
                                return
                            }
                                // A null attempted count starts at 1.
                                getSectionList[mSecPoss].attemptedQuestion="${getSectionList[mSecPoss].attemptedQuestion?.toInt()?.plus(1) ?: 1}"
                        }
                    }

                    // The whole field text is stored and saved on every insertion, not just the
                    // new characters.
                    getSectionList[mSecPoss].secQueList?.get(mQuePoss)?.givenanswer=s.toString()
                    insertAnswer(
                        getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
                        s.toString(),
                        getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
                        getSectionList[mSecPoss].secQueList!![mQuePoss].mark.toString(),
                        getSectionList[mSecPoss].secQueList!![mQuePoss].testQueID.toString()
                    )
                }
                else if (count==0){
                    if (getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer!="" &&
                        getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer!="null" &&
                        getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer!=null) {
                        // The decrement happens only when a previous answer existed and the
                        // section is capped, which mirrors the increment above.
                        if (getSectionList[mSecPoss].totalQuestion!=getSectionList[mSecPoss].outOfQuestion){
                            getSectionList[mSecPoss].attemptedQuestion = "${ (getSectionList[mSecPoss].attemptedQuestion?.toInt()?:0)-1}"
                        }
                    }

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
            override fun afterTextChanged(s: Editable) {
                Log.e("afterTextChanged->",s.toString())

            }
        })

        findViewById<RadioButton>(R.id.radioTrue).setOnClickListener {
            // True/False answers are stored as the strings "True" and "False" and saved at once.
            // They do not change the section's attempted count.
            getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer = "True"

            insertAnswer(
                getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
                "True",
                getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
                getSectionList[mSecPoss].secQueList!![mQuePoss].mark.toString(),
                getSectionList[mSecPoss].secQueList!![mQuePoss].testQueID.toString()
            )
        }
        findViewById<RadioButton>(R.id.radioFalse).setOnClickListener {
            getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer = "False"

            insertAnswer(
                getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
                "False",
                getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
                getSectionList[mSecPoss].secQueList!![mQuePoss].mark.toString(),
                getSectionList[mSecPoss].secQueList!![mQuePoss].testQueID.toString()
            )
        }
        findViewById<ImageView>(R.id.ivFlag).setOnClickListener {
            // Guards against a section with no questions, where mQuePoss would have nothing to
            // index.
            if (getSectionList[mSecPoss].secQueList != null && getSectionList[mSecPoss].secQueList!!.size>0) {
                // Toggles between "0" and "1". Any value other than "0" becomes "0".
                getSectionList[mSecPoss].secQueList!![mQuePoss].getIsflag = if (getSectionList[mSecPoss].secQueList!![mQuePoss].getIsflag == "0") "1" else "0"
                if (getSectionList[mSecPoss].secQueList!![mQuePoss].getIsflag == "1") {
                    findViewById<ImageView>(R.id.ivFlag).setImageResource(R.drawable.icon_flag_5)
                    findViewById<ImageView>(R.id.ivFlagTop).setImageResource(R.drawable.icon_flag_5)
                    getSectionList[mSecPoss].secQueList!![mQuePoss].getIsflag="1"
                }
                else {
                    findViewById<ImageView>(R.id.ivFlag).setImageResource(R.drawable.icon_flag_4)
                    findViewById<ImageView>(R.id.ivFlagTop).setImageResource(R.drawable.icon_flag_4)
                    getSectionList[mSecPoss].secQueList!![mQuePoss].getIsflag="0"
                }
                // The flag change is saved together with the current answer. A null answer is sent
                // as the text "null".
                insertAnswer(
                    getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].givenanswer.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].mark.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].testQueID.toString()
                )
                ShowAdapter()
            }
        }

        findViewById<ImageView>(R.id.ivClearAns).setOnClickListener {
            if (getSectionList[mSecPoss].secQueList != null && getSectionList[mSecPoss].secQueList!!.size>0) {
                // The answer is emptied in memory and saved before the input views are reset.
                getSectionList[mSecPoss].secQueList?.get(mQuePoss)?.givenanswer=""
                insertAnswer(
                    getSectionList[mSecPoss].secQueList!![mQuePoss].queid.toString(),
                    "",
                    getSectionList[mSecPoss].secQueList!![mQuePoss].secid.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].mark.toString(),
                    getSectionList[mSecPoss].secQueList!![mQuePoss].testQueID.toString()
                )
                findViewById<EditText>(R.id.edtAnswer).setText("")
                findViewById<RadioGroup>(R.id.radioGroup).clearCheck()

                ShowAdapter()
            }
        }

        findViewById<TextView>(R.id.tvHint).setOnClickListener {
            // Hints are offered only when the screen was not opened from history.
            if (from!="history"){
                val evaluationPopUp = PopUpStandardDynamic()
                // The request carries the current section's attempted and correct counts along
                // with the course, subject, test, band and belt values.
                val apiParamHint = ApiHintModel(mSessionManager?.getStudentID().toString(),getSectionList[mSecPoss].attemptedQuestion.toString(),getSectionList[mSecPoss].correctAnswerCount.toString(),
                    courseId,subjectId,"",testId.toString(),bandId.toString(),courseName.toString(),selectedBelt.toString())
                evaluationPopUp.setForInfinityHint(
                    "Hint",
                    "Score 1 point per correct answer.\n" +
                            "Cost to use hint for 5 question is 3points and for 10 question is 5points can be used after 3 attempts",
                    "Use Hint",
                    "Cancel,",
                    "#FF0000","blueDeep",
                    this, apiParamHint, object : InfinityHintCallback {
                        override fun onHintCallBack(
                            result: Boolean,
                            apiResp: ApiRespModel
                        ) {
                            if (result) {
                                // The hint is shown only when the call succeeds and the response
                                // reports success. Otherwise nothing is displayed.
                                if (apiResp.isSuccess!!) {
                                    val evaluationPopUp = PopUpStandardDynamic()
                                    evaluationPopUp.alertMsgWithoutNoButton(
                                        apiResp.mPoint.toString(),
                                        getSectionList[mSecPoss].secQueList!![mQuePoss].questionNo + ". " + apiResp.hintSuggestion.toString(),
                                        "OK",
                                        "Cancel",
                                        "blue",
                                        "Hint",
                                        this@OneByOneViewActivity,
                                        object : ReplaceWithCallback {
                                            override fun onReplaceSubjectCallBackYes(value: String) {

                                            }
                                        })
                                }
                            }
                        }
                    })
            }

        }

        findViewById<ImageView>(R.id.ivCloseImageUpload).setOnClickListener {
            // Emptying base64Image is what makes the upload button refuse until a new image is
            // chosen.
            base64Image=""
            findViewById<FrameLayout>(R.id.ivImageUpload).visibility=View.VISIBLE
            findViewById<FrameLayout>(R.id.flShowUploadedImage).visibility=View.GONE
            findViewById<ImageView>(R.id.ivShowUploadImage).visibility=View.GONE
            findViewById<TextView>(R.id.ivSelectImage).text=""
        }

        findViewById<FrameLayout>(R.id.ivImageUpload).setOnClickListener {//Image Upload
            selectImage()
        }
        findViewById<TextView>(R.id.ivSelectImage).setOnClickListener {
            selectImage()
        }

        findViewById<TextView>(R.id.ivUpload).setOnClickListener {//Image Upload
            // Nothing is sent until an image has been attached.
            if (base64Image.isEmpty()){
                showToast("Please attach image first")
                return@setOnClickListener
            }
            uploadImages()
        }

        findViewById<ImageView>(R.id.ivDesAnsKey).setOnClickListener {
            // Each tap sets the same state rather than toggling. The key text is visible when it
            // has content, and txtShowAnsKey is visible only when it is empty.
            val isAnsKeyShow=if (findViewById<TextView>(R.id.txtAnsKey).text.toString().isEmpty()) View.GONE else View.VISIBLE
            val txtShowAnsKey by lazy { if (isAnsKeyShow==View.GONE) View.VISIBLE else View.GONE  }
            findViewById<TextView>(R.id.txtShowAnsKey).visibility=txtShowAnsKey
            findViewById<TextView>(R.id.txtAnsKey).visibility=isAnsKeyShow
        }


    }
}
