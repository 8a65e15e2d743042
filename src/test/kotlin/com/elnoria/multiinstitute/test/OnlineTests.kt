/*
 * Takes a student through online and revision tests under Robolectric, checking both screen texts
 * and the answer and attempt rows the in-process WebService keeps. listRow() opens WorkActivity
 * and returns the intent a tap on a given test's row starts. startTest() passes that intent
 * through InstructionActivity and builds OneByOneViewActivity, recording its controller in
 * testScreens. closeTestScreens() runs after each test, destroys those controllers and clears the
 * static OneByOneViewActivity.testStatus. OnlineTestJobsTest follows whole student jobs, and
 * OnlineTestRulesTest checks marking and timer rules by moving the main looper's clock forward
 * with idleFor.
 */
package com.elnoria.multiinstitute.test

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnoria.multiinstitute.AppTest
import com.elnoria.multiinstitute.AppTest.Companion.click
import com.elnoria.multiinstitute.AppTest.Companion.row
import com.elnoria.multiinstitute.R
import com.google.android.youtube.player.YouTubePlayerView
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import webservice.WebService

/**
 * Returns the text as a String so it compares equal to string literals.
 */
private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()
/**
 * Taps row i's clickView rather than the row view itself.
 */
private fun RecyclerView.pick(i: Int) = row(i).findViewById<View>(R.id.clickView).performClick()

/**
 * firstOrNull lets waits poll before the answer row exists; the two filters narrow it to one
 * question of one attempt.
 */
private fun answer(tsid: String, qid: String) = WebService.rows("testAnswers", "TestStudentID" to tsid, "QuestionID" to qid).firstOrNull()
/**
 * single() fails if the attempt has no row or more than one.
 */
private fun attempt(tsid: String) = WebService.rows("testAttempts", "TestStudentID" to tsid).single()

/** Test screens opened, closed after each test so their timer threads stop. */
private val testScreens = ArrayList<ActivityController<OneByOneViewActivity>>()

/**
 * Every test screen built here is recorded so closeTestScreens can destroy it.
 */
private fun testScreen(intent: Intent): OneByOneViewActivity =
    Robolectric.buildActivity(OneByOneViewActivity::class.java, intent).setup().also { testScreens.add(it) }.get()

private fun closeTestScreens() {
    testScreens.forEach { it.pause().stop().destroy() }
    testScreens.clear()
    // testStatus is shared across instances, so it is reset to keep one test's state from reaching
    // the next.
    OneByOneViewActivity.testStatus = ""
}

/** From the instructions a list row opens to the test screen with its questions loaded. */
private fun AppTest.startTest(fromList: Intent): OneByOneViewActivity {
    val instructions = open(InstructionActivity::class.java, fromList)
    // The start button is not visible at first (for a test before its time it stays GONE), so the
    // wait covers the screen's loading.
    waitUntil { instructions.findViewById<View>(R.id.btnStartTest).visibility == View.VISIBLE }
    instructions.click(R.id.btnStartTest)
    val test = testScreen(started(instructions))
    // A non-empty section list means the questions have loaded, so counts and options can be read.
    waitUntil { test.getSectionList.isNotEmpty() }
    return test
}

/** The intent a tap on the student's list row of [testId] gives. */
private fun AppTest.listRow(testId: String): Intent {
    val work = open(WorkActivity::class.java)
    waitUntil { work.getWorkListArr.isNotEmpty() }
    // The row position is testId's index in getWorkListArr; indexOfFirst gives -1 if the test is
    // not in the loaded list.
    work.findViewById<RecyclerView>(R.id.rvWork).row(work.getWorkListArr.indexOfFirst { it.fKTestID == testId }).performClick()
    return started(work)
}

/** J12 and J14: a student takes an online test and a revision test from the test list. */
class OnlineTestJobsTest : AppTest() {
    @After
    fun closeTests() = closeTestScreens()

    @Test
    fun takeTestAndSeeMarksFromAnswers() {
        session("9876500001")
        val work = open(WorkActivity::class.java)
        waitUntil { work.getWorkListArr.isNotEmpty() }
        assertFalse(work.getWorkListArr.any { it.fKTestID == "706" })   // another institute's test
        // Setting Duration to 90 before starting makes the timer read 89 or 90 minutes, depending
        // on whether a second has passed.
        WebService.rows("tests", "TestID" to "701").single()["Duration"] = "90"
        // A sheet stored earlier for this attempt, which the test screen should show in section
        // A's images.
        WebService.table("testImages").add(mutableMapOf("ID" to "2", "TestStudentID" to "8001", "SectionID" to "7011",
            "FileName" to "sheet_8051_1.png", "UserID" to "101"))
        val test = startTest(listRow("701"))
        val options = test.findViewById<RecyclerView>(R.id.rvQueOption)
        assertEquals("1/5", test.text(R.id.tvCounts))
        assertTrue(Regex("(89|90):\\d+").matches(test.text(R.id.tvPerQueTimer)))   // time left, in minutes

        options.pick(1)                                      // single choice, right: +4
        waitUntil { answer("8001", "70101")?.get("Answer") == "701012" }
        // The sheet uploaded before to section A of this started test (status 1) can be removed.
        val sheets = test.findViewById<RecyclerView>(R.id.rvSectionName).row(1).findViewById<RecyclerView>(R.id.rvSelectedImage)
        assertEquals(View.VISIBLE, sheets.row(0).findViewById<View>(R.id.ivRemoveImage).visibility)
        // The hint text replaces the label in place, and the answer row records HintUsed 1.
        test.click(R.id.tvHint)
        assertEquals("Hint 1", test.text(R.id.tvHint))
        waitUntil { answer("8001", "70101")?.get("HintUsed") == "1" }

        test.click(R.id.btnNextQue)                           // multiple choice, wrong: -2, marked for review
        // Each checkbox tap is saved at once: first one option id, then both ids joined by a
        // comma.
        options.row(0).findViewById<CheckBox>(R.id.checkBtnAns).performClick()
        waitUntil { answer("8001", "70102")?.get("Answer") == "701021" }
        options.row(1).findViewById<CheckBox>(R.id.checkBtnAns).performClick()
        test.click(R.id.ivFlag)
        waitUntil { answer("8001", "70102")?.let { it["Answer"] == "701021,701022" && it["Review"] == "1" } == true }
        // A row's view bound again for another option keeps the choices made.
        val checks = options.adapter!!
        // Binding a fresh holder to position 0 and then 2 mimics recycling; the stored answer must
        // stay unchanged afterwards.
        val recycled = checks.createViewHolder(options, 0)
        checks.bindViewHolder(recycled, 0)
        checks.bindViewHolder(recycled, 2)
        settle()
        assertEquals("701021,701022", answer("8001", "70102")?.get("Answer"))

        test.click(R.id.btnNextQue)                           // chosen, then cleared: unanswered
        options.pick(0)
        waitUntil { answer("8001", "70103")?.get("Answer") == "701031" }
        // Clear keeps the answer row and empties it, so answer() still finds the row with Answer
        // "".
        test.click(R.id.tvClear)
        waitUntil { answer("8001", "70103")?.get("Answer") == "" }

        test.click(R.id.btnNextQue)                           // true/false in section B, wrong: -0.5
        // After three Next taps, question 4 is the first of section B.
        assertEquals("4/5", test.text(R.id.tvCounts))
        test.click(R.id.radioTrue)
        waitUntil { answer("8001", "70104")?.get("Answer") == "1" }
        test.click(R.id.btnPreviousQue)
        assertEquals("3/5", test.text(R.id.tvCounts))
        // Row 1 of the navigation list is section B, and its question row 1 is question 5, so the
        // jump shows 5/5.
        val sectionB = test.findViewById<RecyclerView>(R.id.nav_recyclerView).row(1)
        sectionB.findViewById<RecyclerView>(R.id.rcvQuestions).row(1).performClick()
        assertEquals("5/5", test.text(R.id.tvCounts))
        test.click(R.id.radioTrue)                            // right: +2
        waitUntil { answer("8001", "70105")?.get("Answer") == "1" }

        test.click(R.id.imgSubmit)
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvAnswerd) != null }
        val statistics = ShadowDialog.getLatestDialog()
        // Five questions, four answered (70101, 70102, 70104, 70105) and one unanswered (70103,
        // cleared); each value starts with a space.
        assertEquals(listOf(" 5", " 4", " 1"), listOf(R.id.tvTotalQue, R.id.tvAnswerd, R.id.tvUnanswerd).map { statistics.text(it) })
        statistics.findViewById<View>(R.id.btn_yes).performClick()
        val resultIntent = started(test)
        val result = open(ResultReviewActivity::class.java, resultIntent)
        // 3.5 = +4 (Q1) - 2 (Q2) - 0.5 (Q4) + 2 (Q5), with Q3 unanswered at 0, out of 16; this
        // gives 2 correct, 2 incorrect and 1 unanswered.
        waitUntil { result.text(R.id.tvMarks) == "3.5 / 16" }
        assertEquals(listOf("2", "2", "1", "Your Rank: 1"), listOf(R.id.tvCorrect, R.id.tvIncorrect, R.id.tvUnans, R.id.tvRank).map { result.text(it) })
        assertEquals("5", attempt("8001")["StatusID"])

        result.click(R.id.btnReport)
        val report = open(WebReportActivity::class.java, started(result))
        val reportUrl = shadowOf(report.findViewById<WebView>(R.id.wvReport)).lastLoadedUrl
        // The report is loaded by URL with the attempt id as TSID, and fetching that URL shows the
        // same marks.
        assertTrue(reportUrl.endsWith("TSID=8001") && URL(reportUrl).readText().contains("Marks 3.5 / 16"))
        result.click(R.id.tvTimeReport)
        val times = open(WebTimeReportActivity::class.java, started(result))
        val timesPage = URL(shadowOf(times.findViewById<WebView>(R.id.wvReport)).lastLoadedUrl).readText()
        assertTrue(timesPage.contains("Physics Unit Test 1: time report") && timesPage.contains("<td>Q5</td>"))
        result.click(R.id.btnViewSolution)
        val review = testScreen(started(result))
        // The solution view is another test screen, tracked for closing, and shows Q1 scored 4 of
        // 4.
        waitUntil { review.text(R.id.tvMark) == "4/4" }

        // A summary answered with an HTTP error leaves the result as the list gave it.
        erring.add("TestResultSummary")
        // The submit's result intent is reused, so only the summary call differs from the first
        // opening.
        val unanswered = open(ResultReviewActivity::class.java, resultIntent)
        settle()
        assertFalse(unanswered.isFinishing)
    }

    @Test
    fun testListPagesOnceAndShowsTheLatestSearchOnce() {
        copies("testAttempts", attempt("8001"), 49, "TestStudentID")
        session("9876500001")
        pagesAndSearches({ open(WorkActivity::class.java).window.decorView }, "Student_TestList", "CurrentPage", 50, 55, "Weekly", 1)
    }

    @Test
    fun revisionTestAnswersSubmitAndVideo() {
        session("9876500001")
        // This QueTime is what tvQueTimer later shows on each question.
        WebService.rows("revisionTests", "RevisionID" to "7051").single()["QueTime"] = "30"
        val list = open(RevisionTestActivity::class.java, listRow("705"))
        val rv = list.findViewById<RecyclerView>(R.id.rvRevisionTest)
        waitUntil { list.revisionTests.size == 2 }
        // Row 0 reads View Video before its video has been watched.
        assertEquals("View Video", rv.row(0).findViewById<TextView>(R.id.tvExamStatus).text.toString())

        rv.row(0).findViewById<View>(R.id.txtName).performClick()
        val video = open(PlayVideoActivity::class.java, started(list))
        assertEquals("kKKM8Y-u7ds", video.findViewById<YouTubePlayerView>(R.id.youTubePlayerView).player.videoId)
        // rsid identifies row 0's attempt and is used to find its attempt and answer rows.
        val rsid = list.revisionTests[0].rsid!!
        waitUntil { WebService.rows("revisionAttempts", "RevisionStudentID" to rsid).single()["ShowVideo"] == "1" }

        video.findViewById<View>(R.id.btnStartRevisionTest).performClick()
        val start = started(video)
        // Questions that fail to load: Next does nothing.
        failing.add("Learning_Courses_Work_Revision_detail")
        // Both screens open from the same start intent, the first while the detail call fails and
        // the second after failing is cleared.
        val unloaded = open(RevisionOneByOneViewActivity::class.java, start)
        settle()
        // Next is tapped with no questions loaded; the test needs this to raise nothing.
        unloaded.click(R.id.btnNextQue)
        failing.clear()
        val revision = open(RevisionOneByOneViewActivity::class.java, start)
        waitUntil { revision.text(R.id.tvCounts) == "1/2" }
        assertEquals("30", revision.text(R.id.tvQueTimer))               // the revision's time per question
        val mcq = revision.findViewById<RecyclerView>(R.id.rvMcq)
        mcq.pick(0)                                                     // right
        // A row's view bound again for another option shows that option's state.
        val recycled = mcq.adapter!!.createViewHolder(mcq, 0)
        mcq.adapter!!.bindViewHolder(recycled, 0)
        assertTrue(recycled.itemView.findViewById<RadioButton>(R.id.radioBtnAns).isChecked)
        mcq.adapter!!.bindViewHolder(recycled, 1)
        assertFalse(recycled.itemView.findViewById<RadioButton>(R.id.radioBtnAns).isChecked)
        revision.click(R.id.btnNextQue)
        revision.click(R.id.radioTrue)                                  // wrong
        // Two answer rows, one per question: the right choice and the wrong true/false.
        waitUntil { WebService.rows("revisionAnswers", "RevisionStudentID" to rsid).size == 2 }
        revision.click(R.id.btnSubmit)
        // Submit asks for confirmation; btn_yes sends it and starts the revision list again.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_yes).performClick()

        val again = open(RevisionTestActivity::class.java, started(revision))
        // Two entries in testresult means this submit added a second attempt result to row 0.
        waitUntil { again.revisionTests.firstOrNull()?.testresult?.size == 2 }
        val attempt2 = again.findViewById<RecyclerView>(R.id.rvRevisionTest).row(0)
            .findViewById<RecyclerView>(R.id.rvAttemptResult).row(1)
        // 1/2: one of the two answers was right.
        assertEquals("1/2", attempt2.findViewById<TextView>(R.id.tvAttemptResult).text.toString())
        assertEquals("Submitted", WebService.rows("revisionAttempts", "RevisionStudentID" to rsid).single()["Status"])
        attempt2.performClick()
        val review = open(RevisionOneByOneViewActivity::class.java, started(again))
        waitUntil { review.revisionQuestions.size == 2 }
        // The review marks question 1 True and question 2 False, matching the answers given.
        assertEquals(listOf("True", "False"), review.revisionQuestions.map { it.iscorrect })
        // In the review too: the chosen option's view bound again for another shows it unchosen.
        val shown = review.findViewById<RecyclerView>(R.id.rvMcq)
        val again0 = shown.adapter!!.createViewHolder(shown, 0)
        shown.adapter!!.bindViewHolder(again0, 0)
        assertTrue(again0.itemView.findViewById<RadioButton>(R.id.radioBtnAns).isChecked)
        shown.adapter!!.bindViewHolder(again0, 1)
        assertFalse(again0.itemView.findViewById<RadioButton>(R.id.radioBtnAns).isChecked)
    }
}

/** What marks and timers rest on: negative marks, unanswered questions, submitting when time runs out. */
class OnlineTestRulesTest : AppTest() {
    @After
    fun closeTests() = closeTestScreens()

    @Test
    fun testTimeRunningOutSubmitsWithNegativeAndUnansweredMarks() {
        session("9876500001")
        attempt("8001")["UsedSeconds"] = 1790.0                          // 10 s of 30 min left
        val test = startTest(listRow("701"))
        test.findViewById<RecyclerView>(R.id.rvQueOption).pick(0)        // wrong: -1
        waitUntil { answer("8001", "70101")?.get("Answer") == "701011" }
        // Eleven seconds is one more than the 10 left (1800 - 1790), so the test timer runs out
        // and submits by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        val result = open(ResultReviewActivity::class.java, started(test))
        // -1 comes from the wrong first answer, and the four unanswered questions add 0.
        waitUntil { result.text(R.id.tvMarks) == "-1 / 16" }
        assertEquals(listOf("0", "1", "4"), listOf(R.id.tvCorrect, R.id.tvIncorrect, R.id.tvUnans).map { result.text(it) })
        // IsAutoSubmit 1 marks a submit made by the timer rather than by a tap.
        assertEquals("1", attempt("8001")["IsAutoSubmit"])
    }

    @Test
    fun questionTimeRunningOutMovesOnThenSubmits() {
        session("9876500001")
        val test = startTest(listRow("702"))
        assertEquals("1/2", test.text(R.id.tvCounts))
        test.findViewById<RecyclerView>(R.id.rvQueOption).pick(0)        // right: +1
        waitUntil { answer("8002", "70201")?.get("Answer") == "702011" }
        // Each 21-second step runs past one question's time: the first moves the screen to 2/2,
        // and the second ends the test and starts the result screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        assertEquals("2/2", test.text(R.id.tvCounts))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        val result = open(ResultReviewActivity::class.java, started(test))
        // 1 / 2: the first answer is right, and the second question is left unanswered when its
        // time runs out.
        waitUntil { result.text(R.id.tvMarks) == "1 / 2" }
        assertEquals("1", result.text(R.id.tvUnans))
    }

    @Test
    fun startCheckRefusesATestBeforeItsTime() {
        session("9876500001")
        val instructions = open(InstructionActivity::class.java, listRow("704"))
        // A test before its time shows tvNotStarted and keeps the start button hidden.
        waitUntil { instructions.findViewById<View>(R.id.tvNotStarted).visibility == View.VISIBLE }
        assertEquals(View.GONE, instructions.findViewById<View>(R.id.btnStartTest).visibility)
    }
}
