/*
 * Drives the offline paper of test 751 for attempt 8051 through Robolectric, from the work list to
 * submission, and checks each screen against the WebService's stored rows, uploads and request
 * log. openPaper brings both tests to the same start: the paper at question 1/5, with the earlier
 * uploaded sheet already loaded. sheetsShown reads the upload card and pick feeds it through the
 * picker's result. Saves reach the service asynchronously, so each step waits with waitUntil for
 * the matching row before going on. The first test follows a manual submission into the result,
 * solution and review screens; the second keeps picks unsent and lets the timer submit.
 */
package com.elnoria.multiinstitute.test.offlinetest

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnoria.multiinstitute.AppTest
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.test.InstructionActivity
import com.elnoria.multiinstitute.test.ResultReviewActivity
import com.elnoria.multiinstitute.test.WorkActivity
import com.karumi.dexter.DexterActivity
import droidninja.filepicker.FilePickerActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import webservice.WebService

/**
 * Null until the question's answer row exists, so a waitUntil on it simply stays false until the
 * save lands.
 */
private fun answer(qid: String) = WebService.rows("testAnswers", "TestStudentID" to "8051", "QuestionID" to qid).firstOrNull()
/**
 * Every sheet row of attempt 8051; the counts checked later include the one sheet uploaded before
 * the test.
 */
private fun sheets() = WebService.rows("testImages", "TestStudentID" to "8051")

/** J13: the student resumes the offline paper from the test list, answers it, uploads answer sheets and submits. */
class OfflineTestTest : AppTest() {

    /** The offline screen as the list row, its instructions and their start button open it. */
    private fun openPaper(): OfflineViewActivity {
        session("9876500001")
        // Granted up front so pick() reaches the file picker directly; the second test denies it
        // again to go through the permission screen.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val work = open(WorkActivity::class.java)
        // The list loads asynchronously, and indexOfFirst on an empty list would give -1.
        waitUntil { work.getWorkListArr.isNotEmpty() }
        // The row is found by its test id, not its position, so the order of the list does not
        // matter.
        work.findViewById<RecyclerView>(R.id.rvWork).row(work.getWorkListArr.indexOfFirst { it.fKTestID == "751" }).performClick()
        // started(work) is the intent the row click started, opened here as a real activity.
        val instructions = open(InstructionActivity::class.java, started(work))
        waitUntil { instructions.findViewById<View>(R.id.btnStartTest).visibility == View.VISIBLE }
        instructions.click(R.id.btnStartTest)
        val paper = open(OfflineViewActivity::class.java, started(instructions))
        // The sheets uploaded before come with a call of their own.
        waitUntil { paper.text(R.id.tvCounts) == "1/5" && paper.getSectionListForImage.getOrNull(1)?.imageList?.isNotEmpty() == true }
        return paper
    }

    /** Sections of the upload card: the section's images as (tag, file name). */
    private fun OfflineViewActivity.sheetsShown() = getSectionListForImage.map { s -> s.imageList.map { it.tag + ":" + it.name } }

    /** Picks [names] (new files) through the picker for the section chosen in the card. */
    private fun OfflineViewActivity.pick(vararg names: String) {
        // The click starts the picker; nextStartedActivity consumes that start, so it must be read
        // right after the click.
        click(R.id.ivSelectImage)
        val picker = shadowOf(this).nextStartedActivity
        assertEquals(FilePickerActivity::class.java.name, picker.component!!.className)
        // Each file is written with three bytes so that it exists when the screen uploads it.
        val uris = ArrayList(names.map { Uri.fromFile(File(cacheDir, it).apply { writeBytes(byteArrayOf(1, 2, 3)) }) })
        // The picked files join the section currently chosen in the card's spinner, so callers
        // select a section first.
        shadowOf(this).receiveResult(picker, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", uris))
    }

    // The marks expected at the end, 5 / 13, are B in question 1 (+2) plus 18 in question 5 (+3).
    @Test
    fun answerUploadSheetsSubmitAndSeeSolutions() {
        val paper = openPaper()
        val options = paper.findViewById<RecyclerView>(R.id.rvQueOption)
        // The question paper's two images, with arrows between them.
        assertEquals(listOf("chem_paper_1.png", "chem_paper_2.png"), paper.getImageList.map { it.imgurl })
        // On the first of the two images the left arrow is hidden; one step right reaches position
        // 1, the last image, and hides the right arrow.
        assertEquals(View.INVISIBLE, paper.findViewById<View>(R.id.ivLeft).visibility)
        paper.click(R.id.ivRight)
        assertEquals(1, paper.posForImage)
        assertEquals(View.INVISIBLE, paper.findViewById<View>(R.id.ivRight).visibility)
        // Only the m:s shape is checked, since the exact seconds depend on the clock.
        assertTrue(Regex("\\d+:\\d+").matches(paper.text(R.id.tvPerQueTimer)))   // 10 of 15 minutes left

        options.row(1).findViewById<View>(R.id.clickView).performClick()   // B, right: +2
        // The stored answer is compared as saved, not as the letter shown on screen.
        waitUntil { answer("75101")?.get("Answer") == "751012" }
        // A second tap on the chosen option keeps it selected rather than clearing it.
        options.row(1).findViewById<View>(R.id.clickView).performClick()   // B again: stays chosen
        assertTrue(options.row(1).findViewById<RadioButton>(R.id.radioBtnAns).isChecked)
        // Opening the hint changes the label, shows the hint card and saves HintUsed on the same
        // answer row.
        paper.click(R.id.tvHint)
        assertEquals("Hint 0", paper.text(R.id.tvHint))
        assertEquals(View.VISIBLE, paper.findViewById<View>(R.id.cardHint).visibility)
        waitUntil { answer("75101")?.get("HintUsed") == "1" }

        paper.click(R.id.btnNextQue)
        assertEquals("2/5", paper.text(R.id.tvCounts))
        // The section navigator: Part B's first question, a written answer.
        val partB = paper.findViewById<RecyclerView>(R.id.nav_recyclerView).row(1)
        partB.findViewById<RecyclerView>(R.id.rcvQuestions).row(0).performClick()
        // Part B's first question is question 4, so the navigator jumps from 2/5 straight to 4/5.
        assertEquals("4/5", paper.text(R.id.tvCounts))
        // Showing a question saves its empty answer: let that land before typing, as a user would.
        settle()
        paper.findViewById<EditText>(R.id.edtAnswer).setText("It releases heat")
        waitUntil { answer("75104")?.get("Answer") == "It releases heat" }
        paper.click(R.id.btnNextQue)
        assertEquals("5/5", paper.text(R.id.tvCounts))
        // The submit icon shows only on the last question.
        assertEquals(View.VISIBLE, paper.findViewById<View>(R.id.imgSubmitForLastQue).visibility)
        settle()
        paper.findViewById<EditText>(R.id.edtAnswer).setText("18")           // right: +3
        // The flag and the typed answer land in the same row, so the wait checks both together.
        paper.click(R.id.ivFlag)
        waitUntil { answer("75105")?.let { it["Answer"] == "18" && it["Review"] == "1" } == true }
        paper.click(R.id.btnPreviousQue)
        // Going back shows question 4's saved written answer again.
        assertEquals("It releases heat", paper.text(R.id.edtAnswer))

        // Answer sheets: the one uploaded before is listed under Part A; two more go to Part B.
        paper.click(R.id.llTestTaking)
        assertEquals(View.VISIBLE, paper.findViewById<View>(R.id.cardImageUpload).visibility)
        // Three entries; the earlier sheet is at index 1, Part A, tagged old, and the other two
        // are empty.
        assertEquals(listOf(emptyList(), listOf("old:sheet_8051_1.png"), emptyList<String>()), paper.sheetsShown())
        paper.findViewById<Spinner>(R.id.spinnerSelectSection).setSelection(2)
        // Lets the spinner's selection be handled before the picker is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        paper.pick("partB_1.jpg", "partB_2.jpg")
        assertEquals(listOf("new:partB_1.jpg", "new:partB_2.jpg"), paper.sheetsShown()[2])
        paper.click(R.id.ivUpload)
        // The first GetTestStudentImage call comes when the paper opens, so a count of 2 means the
        // list was fetched again after the upload.
        waitUntil { WebService.log.count { it.path == "GetTestStudentImage" } == 2 && paper.sheetsShown().isNotEmpty() }
        // Once fetched again, the new sheets are tagged old and carry the service's file names.
        assertEquals(listOf(emptyList(), listOf("old:sheet_8051_1.png"), listOf("old:1_partB_1.jpg", "old:2_partB_2.jpg")), paper.sheetsShown())
        // The earlier sheet is in section 7511; both new ones are in 7512.
        assertEquals(listOf("7511", "7512", "7512"), sheets().map { WebService.str(it["SectionID"]) })
        // Only the two new rows are checked for stored upload content.
        sheets().drop(1).forEach { assertNotNull(WebService.uploads[it["FileName"]]) }
        // Removing uploaded sheets, one right after the other, removes each from the service too.
        val partBSheets = paper.findViewById<RecyclerView>(R.id.rvSectionName).row(2).findViewById<RecyclerView>(R.id.rvSelectedImage)
        partBSheets.row(0).findViewById<View>(R.id.ivRemoveImage).performClick()
        // The second removal is clicked before the first has settled, so both requests are in
        // flight together.
        partBSheets.row(1).findViewById<View>(R.id.ivRemoveImage).performClick()
        settle()
        assertEquals(1, sheets().size)
        assertEquals(emptyList<String>(), paper.sheetsShown()[2])
        paper.click(R.id.ivCloseImageUpload)
        // Only the earlier Part A sheet is left, so the count reads 1.
        assertEquals("1", paper.text(R.id.tvImageCount))

        // From question 4 back to 5, where the submit icon shows.
        paper.click(R.id.btnNextQue)
        paper.click(R.id.imgSubmitForLastQue)
        // The statistics dialog appears only after a call, so the test waits for its answered
        // field.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvAnswerd) != null }
        val statistics = ShadowDialog.getLatestDialog()
        // Five questions, three of them answered (1, 4 and 5), two not (2 and 3); each value has a
        // leading space.
        assertEquals(listOf(" 5", " 3", " 2"), listOf(R.id.tvTotalQue, R.id.tvAnswerd, R.id.tvUnanswerd)
            .map { statistics.findViewById<TextView>(it).text.toString() })
        statistics.findViewById<View>(R.id.btn_yes).performClick()
        val result = open(ResultReviewActivity::class.java, started(paper))
        assertEquals("Test Submitted!!", ShadowToast.getTextOfLatestToast())
        // A submission by the user is stored with IsAutoSubmit 0; the timed-out one in the second
        // test stores 1.
        assertEquals("0", WebService.rows("testAttempts", "TestStudentID" to "8051").single()["IsAutoSubmit"])
        waitUntil { result.text(R.id.tvMarks) == "5 / 13" }
        assertEquals(View.INVISIBLE, result.findViewById<View>(R.id.btnReport).visibility)

        // The solution images, and the paper in review with the written answer's key.
        waitUntil { result.findViewById<View>(R.id.btnAnsKey).visibility == View.VISIBLE }
        result.click(R.id.btnAnsKey)
        val solutions = open(TestSolutionImageActivity::class.java, started(result))
        waitUntil { solutions.findViewById<RecyclerView>(R.id.rvImages).adapter != null }
        assertEquals(listOf("chem_solution_1.png", "chem_solution_2.png"), solutions.getUploadedImages.map { it.filename })
        result.click(R.id.btnViewSolution)
        val review = open(OfflineViewActivity::class.java, started(result))
        // Question 1 in review shows full marks for choosing B.
        waitUntil { review.text(R.id.tvMark) == "2/2" }
        val reviewB = review.findViewById<RecyclerView>(R.id.nav_recyclerView).row(1)
        reviewB.findViewById<RecyclerView>(R.id.rcvQuestions).row(0).performClick()
        // The written question's answer key opens a dialog holding a web view.
        review.click(R.id.ivDesAnsKey)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.wvAns) != null)
    }

    /** Picks not yet uploaded: removed on the screen alone, kept back by the back key; then the time runs out. */
    @Test
    fun unsentPicksAndTheTimeRunningOut() {
        val paper = openPaper()
        // Opens the upload card and chooses Part A, index 1.
        paper.click(R.id.llTestTaking)
        paper.findViewById<Spinner>(R.id.spinnerSelectSection).setSelection(1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Without the storage permission the permission library's own screen asks first; once granted the picker opens.
        shadowOf(context).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        paper.click(R.id.ivSelectImage)
        // Without the permission the click starts the permission library's screen instead of the
        // picker; resolveActivity shows that screen is declared.
        val asking = shadowOf(paper).nextStartedActivity
        assertNotNull(context.packageManager.resolveActivity(asking, 0))
        // The permission screen is built from the very intent the paper started, and the granted
        // result is handed to it.
        val dexter = Robolectric.buildActivity(DexterActivity::class.java, asking).setup().get()
        val request = shadowOf(dexter).lastRequestedPermission
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Consumes the picker start that the grant caused, so that pick() reads its own picker
        // start next.
        assertEquals(FilePickerActivity::class.java.name, shadowOf(paper).nextStartedActivity.component!!.className)
        paper.pick("partA_2.jpg")
        // A new pick is listed after the earlier uploaded sheet, tagged new.
        assertEquals(listOf("old:sheet_8051_1.png", "new:partA_2.jpg"), paper.sheetsShown()[1])
        val partA = paper.findViewById<RecyclerView>(R.id.rvSectionName).row(1).findViewById<RecyclerView>(R.id.rvSelectedImage)
        partA.row(1).findViewById<View>(R.id.ivRemoveImage).performClick()
        assertEquals(listOf("old:sheet_8051_1.png"), paper.sheetsShown()[1])
        paper.click(R.id.ivUpload)                                         // nothing new: nothing sent
        paper.pick("partA_3.jpg")
        paper.click(R.id.ivCloseImageUpload)
        // The count stays 1 while partA_3 is picked but unsent.
        assertEquals("1", paper.text(R.id.tvImageCount))
        paper.onBackPressed()                                              // an unsent pick holds the way out
        val ask = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertEquals("Please Upload Selected Image", shadowOf(ask).message.toString())
        // Confirming the dialog reopens the upload card instead of leaving the paper.
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, paper.findViewById<View>(R.id.cardImageUpload).visibility)
        // Neither an upload nor a removal reached the service in this test.
        assertTrue(WebService.log.none { it.path == "Upload_TestStudent_File" || it.path == "RemoveTestLiteImage" })
        assertEquals(1, sheets().size)

        // 10 of the 15 minutes are left; when they have passed, the paper submits itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
        // The auto-submit opens the result screen from the paper.
        open(ResultReviewActivity::class.java, started(paper))
        val attempt = WebService.rows("testAttempts", "TestStudentID" to "8051").single()
        // A timed-out paper is stored with IsAutoSubmit 1 and StatusID 5.
        assertEquals("1" to "5", attempt["IsAutoSubmit"] to attempt["StatusID"])
    }
}
