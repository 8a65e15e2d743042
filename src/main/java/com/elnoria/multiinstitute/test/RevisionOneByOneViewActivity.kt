/*
 * Runs a timed revision quiz one question at a time, or replays a finished attempt with its
 * answers marked. onCreate reads the extras and calls getRevisionTestDetail, whose callback hands
 * the first index to loadQuestionData. In an attempt, loadQuestionData starts a CountDownTimer,
 * and its onFinish advances currentQuestion. Each true/false click, and in an attempt each MCQ
 * choice the adapter reports, saves the answer at once through insertAnswer, keyed by the shared
 * currentQuestion. Submitting goes through submitRevision and then finalSubmit, which opens
 * RevisionTestActivity; onPause and onResume carry the remaining seconds across a pause in t and
 * time.
 */
package com.elnoria.multiinstitute.test

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.CustomProgressBar
import com.elnoria.multiinstitute.utils.SessionManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements RevisionMcqAdapter.AdapterCallback so the MCQ list built in loadQuestionData can
 * report the chosen option's position back through onMethodCallback.
 */
class RevisionOneByOneViewActivity : AppCompatActivity(), RevisionMcqAdapter.AdapterCallback {

    internal var apiService: ApiInterface = ApiClient.getClient().create(ApiInterface::class.java)
    var TAG = javaClass.name
    /**
     * One progress dialog used by getRevisionTestDetail; it is shown before the call and dismissed
     * on success, on an exception and on failure.
     */
    val progressBar = CustomProgressBar()

    /**
     * Zero-based index into revisionQuestions of the question on screen; the buttons, the timer
     * callbacks and the answer handlers all read or advance it.
     */
    var currentQuestion = 0
    /**
     * Set to the number of loaded questions once the detail call succeeds, and 0 until then.
     */
    var totalQuestion = 0

    var revisionQuestions: MutableList<RevisionTestDetailModel.Question> = ArrayList()

    /**
     * Length in milliseconds of the next CountDownTimer; loadQuestionData resets it to queTime,
     * and onPause replaces it with the seconds left.
     */
    var time: Long = 20000
    /**
     * Per-question time in milliseconds, taken from the server's queTime; the initial value stays
     * only if the detail call does not succeed.
     */
    var queTime: Long = 20000

    var revisionId: String = ""
    var revisionStudentID: String = ""
    /**
     * Compared with the strings "true" and "false"; any other value, including "null" from a
     * missing extra, matches neither comparison.
     */
    var isResult: String = ""
    lateinit var timer: CountDownTimer
    /**
     * Seconds shown on tvQueTimer. Each question sets it to one more than its time in seconds, and
     * onTick runs as the timer starts, so the display begins at the question's time.
     */
    var t = 21
    var revisionType:String=""
    var testId:String=""
    var revtitle:String=""
    /**
     * Created in onCreate and read for the user id in insertAnswer and submitRevision.
     */
    internal lateinit var mSessionManager: SessionManager
    /**
     * Set by onPause only when a timer was running, so onResume rebuilds a timer only after such a
     * pause.
     */
    var isPause = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_revision_one_by_one_view)

        val linearLayout: ConstraintLayout = findViewById(R.id.linearLayout)
        // The stored subject colour is prefixed with "#" so Color.parseColor accepts it; a value
        // that is not a hex colour makes parseColor throw.
        linearLayout.setBackgroundColor(Color.parseColor("#" + SessionManager.mgetFromPref("KEY_SUBJECT_COLOR")))

        // Setting statusBarColor needs API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = getWindow()
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor("#" + SessionManager.mgetFromPref("KEY_SUBJECT_COLOR"))
        }

        mSessionManager = SessionManager(this)


        val imgBack: ImageView = findViewById(R.id.imgBack)
        imgBack.setOnClickListener {
            finish()
        }

        val bundle = intent.extras
        if (bundle != null) {

            // toString on a missing extra yields the text "null", not an empty string.
            revisionId = bundle.getString("revisionId").toString()
            isResult = bundle.getString("isResult").toString()
            revisionStudentID = bundle.getString("revisionStudentID").toString()

            // A review opened from an attempt's result is given none of these three.
            testId = "" + bundle.getString("testId")
            revisionType = "" + bundle.getString("revisionType")
            revtitle = "" + bundle.getString("revtitle")

            val txtSubjectName: TextView = findViewById(R.id.txtSubjectName)
            txtSubjectName.text = bundle.getString("title").toString()
            // The question list is fetched only when extras are present; without them nothing is
            // loaded.
            getRevisionTestDetail(revisionId)
        }

        // Result mode hides the countdown and relabels submit, which then only closes the screen.
        if (isResult == "true") {
            val tvQueTimer: TextView = findViewById(R.id.tvQueTimer)
            tvQueTimer.visibility = View.GONE
            val btnSubmit: Button = findViewById(R.id.btnSubmit)
            btnSubmit.text = "Finish"
        }

        val radioTrue: RadioButton = findViewById(R.id.radioTrue)
        radioTrue.setOnClickListener {
            val radioFalse: RadioButton = findViewById(R.id.radioFalse)
            radioFalse.isChecked = false

            // The answer is stored on the question and sent to the server at once; "1" means true
            // and "0" false, the same values loadQuestionData compares in result mode.
            revisionQuestions.get(currentQuestion).givenAnswer = "1"
            insertAnswer(revisionStudentID, revisionId, revisionQuestions.get(currentQuestion).questionID.toString(), "1")
        }

        val radioFalse: RadioButton = findViewById(R.id.radioFalse)
        radioFalse.setOnClickListener {
            val radioTrue: RadioButton = findViewById(R.id.radioTrue)
            radioTrue.isChecked = false

            revisionQuestions.get(currentQuestion).givenAnswer = "0"
            insertAnswer(revisionStudentID, revisionId, revisionQuestions.get(currentQuestion).questionID.toString(), "0")
        }

        val btnNextQue: TextView = findViewById(R.id.btnNextQue)
        btnNextQue.setOnClickListener {
            // The timer exists only in an attempt whose questions loaded, so it is cancelled only
            // then.
            if (isResult == "false" && ::timer.isInitialized) {
                timer.cancel()
            }
            // Going past the end is undone by clamping to the last index, so a repeated tap on the
            // last question loads nothing.
            currentQuestion += 1

            if (currentQuestion < totalQuestion) {
                loadQuestionData(currentQuestion)
            } else {
                currentQuestion = totalQuestion - 1
            }

            // Example: with 5 questions, reaching index 4 swaps the next button for the submit
            // button.
            if ((currentQuestion + 1) == totalQuestion) {
                val btnSubmit: Button = findViewById(R.id.btnSubmit)
                btnSubmit.visibility = View.VISIBLE

                val btnNextQue: TextView = findViewById(R.id.btnNextQue)
                btnNextQue.visibility = View.GONE
            }
        }

        val btnSubmit: Button = findViewById(R.id.btnSubmit)
        btnSubmit.setOnClickListener {


            if (isResult == "true") {
                finish()
            } else {
                // In an attempt, submitting first asks for confirmation in a full-screen dialog;
                // only the yes button calls submitRevision.
                val dialog = Dialog(this, R.style.FullScreenDialogProfile)
                dialog.setCancelable(true)
                dialog.setContentView(R.layout.dialog_studyboard_test_submit)

                val noBtn: TextView = dialog.findViewById(R.id.btn_no)
                val yesBtn: TextView = dialog.findViewById(R.id.btn_yes)
                yesBtn.setOnClickListener {
                    submitRevision()
                    dialog.dismiss()
                }

                noBtn.setOnClickListener {
                    dialog.dismiss()
                }


                dialog.show()
            }
        }

    }

    /**
     * Renders the question at the given index into the shared views. The counter uses
     * currentQuestion while everything else uses the argument, and every caller passes
     * currentQuestion. Type "1" shows the MCQ list and type "4" the true/false group.
     */
    fun loadQuestionData(loadCurrentQuestion: Int) {
        val tvCounts: TextView = findViewById(R.id.tvCounts)
        tvCounts.text = (currentQuestion + 1).toString() + "/" + totalQuestion.toString()

        if (isResult == "true") {

            val ivTrueFalse: ImageView = findViewById(R.id.ivTrueFalse)
            ivTrueFalse.visibility=View.VISIBLE

            // In result mode the tick or cross comes from the question's iscorrect flag, compared
            // with the exact text "True".
            if (revisionQuestions.get(loadCurrentQuestion).iscorrect == "True")
                ivTrueFalse.setImageResource(R.drawable.ic_done_ans)
            else ivTrueFalse.setImageResource(R.drawable.ic_cross_ans)

            if (revisionQuestions.get(loadCurrentQuestion).questionType == "4") {

                val rgTrueFalse: RadioGroup = findViewById(R.id.rgTrueFalse)
                rgTrueFalse.visibility = View.VISIBLE
                val rvMcq: RecyclerView = findViewById(R.id.rvMcq)
                rvMcq.visibility = View.GONE

                val radioTrue: RadioButton = findViewById(R.id.radioTrue)
                // Both radios are cleared before the given answer is restored, because the same
                // views serve every question.
                radioTrue.isChecked = false
                val radioFalse: RadioButton = findViewById(R.id.radioFalse)
                radioFalse.isChecked = false

                val llTrue: LinearLayout = findViewById(R.id.llTrue)
                llTrue.setBackgroundResource(0)
                val llFalse: LinearLayout = findViewById(R.id.llFalse)
                llFalse.setBackgroundResource(0)

                if (revisionQuestions.get(loadCurrentQuestion).givenAnswer == "1")
                    radioTrue.isChecked = true
                else if (revisionQuestions.get(loadCurrentQuestion).givenAnswer == "0")
                    radioFalse.isChecked = true

                // The radios are locked so a review cannot change or resend an answer.
                radioTrue.isClickable = false
                radioFalse.isClickable = false

                // The correct option's row gets the green border whatever the student picked.
                if (revisionQuestions.get(loadCurrentQuestion).answer == "1") {
                    llTrue.setBackgroundResource(R.drawable.corner_green)
                    llFalse.setBackgroundResource(0)
                } else if (revisionQuestions.get(loadCurrentQuestion).answer == "0") {
                    llTrue.setBackgroundResource(0)
                    llFalse.setBackgroundResource(R.drawable.corner_green)
                }

            }
        } else {

            // Each question starts from the full queTime; for example, 30000 ms gives t = 31.
            time=queTime
            t = (queTime / 1000).toInt() + 1

            // Per-question countdown: moves on to the next question, or submits after the last one
            timer = object : CountDownTimer(time, 1000) {

                override fun onTick(millisUntilFinished: Long) {
                    t -= 1
                    val tvQueTimer: TextView = findViewById(R.id.tvQueTimer)
                    tvQueTimer.text = "" + t
                    Log.e("Timer ==>", "  " + t)

                }

                override fun onFinish() {
                    t = 21

                    // Expiry advances like the next button, but past the last question it submits
                    // automatically.
                    currentQuestion += 1
                    if (currentQuestion < totalQuestion) {
                        loadQuestionData(currentQuestion)
                        if ((currentQuestion + 1) == totalQuestion) {
                            val btnSubmit: Button = findViewById(R.id.btnSubmit)
                            btnSubmit.visibility = View.VISIBLE

                            val btnNextQue: TextView = findViewById(R.id.btnNextQue)
                            btnNextQue.visibility = View.GONE
                        }
                    } else {
                        currentQuestion = totalQuestion - 1

                        submitRevision()
                    }

                }
            }

            timer.cancel()
            timer.start()

        }

        val webTitle: WebView = findViewById(R.id.webTitle)
        // The question title is HTML, loaded against AppUtils.QUE_CONTAIN_URL so relative
        // references in it resolve.
        webTitle.loadDataWithBaseURL(
            AppUtils.QUE_CONTAIN_URL,
            revisionQuestions.get(loadCurrentQuestion).title,
            "text/html",
            "UTF-8",
            null
        )

        if (revisionQuestions.get(loadCurrentQuestion).questionType == "1") {

            val rvMcq: RecyclerView = findViewById(R.id.rvMcq)
            rvMcq.visibility=View.VISIBLE
            val rgTrueFalse: RadioGroup = findViewById(R.id.rgTrueFalse)
            rgTrueFalse.visibility=View.GONE

            // Each question gets a new adapter, which receives this activity as its callback along
            // with isResult.
            rvMcq.adapter = RevisionMcqAdapter(
                this,
                revisionQuestions.get(loadCurrentQuestion).mcq,
                isResult
            )
        }

        if (revisionQuestions.get(loadCurrentQuestion).questionType == "4") {


            // In an attempt the true/false radios are cleared for each new question; in result
            // mode the block above has already set them.
            if (isResult != "true") {

                val radioTrue: RadioButton = findViewById(R.id.radioTrue)
                radioTrue.isChecked = false
                val radioFalse: RadioButton = findViewById(R.id.radioFalse)
                radioFalse.isChecked = false
            }

            val rgTrueFalse: RadioGroup = findViewById(R.id.rgTrueFalse)
            rgTrueFalse.visibility = View.VISIBLE
            val rvMcq: RecyclerView = findViewById(R.id.rvMcq)
            rvMcq.visibility = View.GONE
        }
    }

    /**
     * Called by the MCQ adapter with the tapped option's position. Only in an attempt is that
     * option's mcqID sent as the answer for the current question.
     */
    override fun onMethodCallback(currPos: Int) {

        if (isResult == "false") {
            insertAnswer(
                revisionStudentID,
                revisionId,
                revisionQuestions.get(currentQuestion).questionID.toString(),
                revisionQuestions.get(currentQuestion).mcq?.get(currPos)?.mcqID.toString()
            )
        }
    }

    /**
     * Fetches the question set; an attempt sends RevisionStudentID "0", while a review sends the
     * id it was opened with.
     */
    private fun getRevisionTestDetail(revisionId: String) {

        // Without a network the method returns before the progress dialog is shown, so nothing is
        // loaded.
        if (!AppUtils.isNetworkAvailable(this@RevisionOneByOneViewActivity, true))
            return


        progressBar.show(this@RevisionOneByOneViewActivity, "Loading...")

        val mapParams: MutableMap<String, String> = HashMap()
        mapParams["TokenId"] = AppUtils.TOKEN_ID
        mapParams["RevisionID"] = revisionId
        if (isResult == "false") {
            mapParams["RevisionStudentID"] = "0"
        } else {
            mapParams["RevisionStudentID"] = revisionStudentID
        }

        apiService.getRevisionTestDetail(mapParams)
            .enqueue(object : Callback<RevisionTestDetailModel> {
                override fun onResponse(
                    call: Call<RevisionTestDetailModel>,
                    response: Response<RevisionTestDetailModel>
                ) {
                    try {
                        val data: RevisionTestDetailModel.Data? =
                            response.body()!!.data

                        // Questions are appended and the first one shown only when the status is
                        // "1" and data is present. Any exception, such as a null body, still
                        // dismisses the progress dialog.
                        if (response.body()!!.status.toString()=="1" && data != null) {

                            revisionQuestions.addAll(data.questions)

                            totalQuestion = revisionQuestions.size
                            // queTime arrives in seconds and is converted to milliseconds, so 15
                            // becomes 15000.
                            queTime =  data.queTime.toInt().times(1000).toLong()

                            loadQuestionData(currentQuestion)
                        }
                        progressBar.dialog.dismiss()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        progressBar.dialog.dismiss()
                    }
                }

                // On a network failure the list stays empty and only a toast reports it.
                override fun onFailure(call: Call<RevisionTestDetailModel>, t: Throwable) {
                    Log.e(TAG, t.toString())
                    Toast.makeText(
                        this@RevisionOneByOneViewActivity,
                        "Something went wrong.Please try again later !!",
                        Toast.LENGTH_SHORT
                    ).show()
                    progressBar.dialog.dismiss()
                }
            })
    }

    /**
     * Sends one answer as soon as it is chosen; the reply is only logged, and a failure shows a
     * toast without retrying.
     */
    private fun insertAnswer(
        revisionStudentID: String,
        revisionID: String,
        questionID: String,
        answer: String
    ) {
        if (!AppUtils.isNetworkAvailable(this@RevisionOneByOneViewActivity, true))
            return

        val mapParams: MutableMap<String, String> = HashMap()
        mapParams["TokenId"] = AppUtils.TOKEN_ID
        mapParams["UserID"] = mSessionManager.getFromPref("userid")
        mapParams["RevisionStudentID"] = revisionStudentID
        mapParams["RevisionID"] = revisionID
        mapParams["QuestionID"] = questionID
        mapParams["Answer"] = answer

        apiService.insertRevisionAnswer(mapParams)
            .enqueue(object : Callback<AnswerInsert> {
                override fun onResponse(
                    call: Call<AnswerInsert>,
                    response: Response<AnswerInsert>
                ) {
                    try {


                        Log.d("TrueFalse",response.body()!!.message.toString())

                    } catch (e: Exception) {
                        e.printStackTrace()

                    }
                }

                override fun onFailure(call: Call<AnswerInsert>, t: Throwable) {
                    Log.e(TAG, t.toString())
                    Toast.makeText(
                        this@RevisionOneByOneViewActivity,
                        "Something went wrong.Please try again later !!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }

    /**
     * Closes the attempt on the server; it is reached from the confirm dialog and from the last
     * timer expiry. Only a status of "1" moves on to finalSubmit, and any other reply leaves the
     * screen open.
     */
    fun submitRevision() {
        if (!AppUtils.isNetworkAvailable(this@RevisionOneByOneViewActivity, true))
            return


        val mapParams: MutableMap<String, String> = HashMap()
        mapParams["TokenId"] = AppUtils.TOKEN_ID
        mapParams["UserID"] = mSessionManager.getFromPref("userid")
        mapParams["RevisionStudentID"] = revisionStudentID
        mapParams["RevisionID"] = revisionId

        apiService.submitRevision(mapParams)
            .enqueue(object : Callback<SubmitRevision> {
                override fun onResponse(
                    call: Call<SubmitRevision>,
                    response: Response<SubmitRevision>
                ) {
                    try {

                        if (response.body()!!.status == "1") {

                            Toast.makeText(
                                this@RevisionOneByOneViewActivity,
                                "Revision Submitted ..",
                                Toast.LENGTH_SHORT
                            ).show()

                            finalSubmit()
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()

                    }
                }

                override fun onFailure(call: Call<SubmitRevision>, t: Throwable) {
                    Log.e(TAG, t.toString())
                    Toast.makeText(
                        this@RevisionOneByOneViewActivity,
                        "Something went wrong.Please try again later !!",
                        Toast.LENGTH_SHORT
                    ).show()

                }
            })
    }

    /**
     * Stops the countdown while the screen is hidden and keeps the seconds shown, as milliseconds,
     * in time; for example, t = 12 stores 12000.
     */
    override fun onPause() {
        super.onPause()
        if (isResult=="false" && ::timer.isInitialized){
            isPause = true
            timer.cancel()
            time=t*1000.toLong()
        }
    }

    override fun onResume() {
        super.onResume()
        if (isPause) {
            isPause = false
            // Rebuilds a timer for the saved time with the same tick and finish behaviour as in
            // loadQuestionData. t is not reset, so the display continues from the paused value.
            timer = object : CountDownTimer(time, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    t -= 1
                    val tvQueTimer: TextView = findViewById(R.id.tvQueTimer)
                    tvQueTimer.text = "" + t
                    Log.e("Timer ==>", "  " + t)
                }

                override fun onFinish() {
                    t = 21

                    currentQuestion += 1
                    if (currentQuestion < totalQuestion) {
                        loadQuestionData(currentQuestion)
                        if ((currentQuestion + 1) == totalQuestion) {
                            val btnSubmit: Button = findViewById(R.id.btnSubmit)
                            btnSubmit.visibility = View.VISIBLE

                            val btnNextQue: TextView = findViewById(R.id.btnNextQue)
                            btnNextQue.visibility = View.GONE
                        }
                    } else {
                        currentQuestion = totalQuestion - 1

                        submitRevision()
                    }

                }
            }
            timer.start()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling keeps onFinish from advancing or submitting after the activity is gone.
        if (isResult == "false" && ::timer.isInitialized) {
            timer.cancel()
        }

    }
    /**
     * Returns to RevisionTestActivity with the ids this screen was opened with and "Submit" as
     * isFrom, then finishes so that back does not return to the submitted attempt.
     */
    fun finalSubmit() {
        val i = Intent(this, RevisionTestActivity::class.java)
        i.putExtra("testId", testId)
        i.putExtra("revisionType", revisionType)
        i.putExtra("title", revtitle)
        i.putExtra("isFrom","Submit")
        startActivity(i)
        finish()
    }

}
