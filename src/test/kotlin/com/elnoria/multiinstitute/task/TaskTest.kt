/*
 * Exercises the student and teacher task screens under Robolectric against the in-process
 * WebService. The student test goes from list to search, instruction screen and task detail, then
 * answers, attaches, removes, downloads and submits. It checks both the screen and the
 * taskStudents, taskAnswers and taskImages rows the service keeps. Each step depends on the rows
 * and views left by the ones before, such as the tile positions in the attachment area. The other
 * tests check paging and searching of both lists with copied rows, and what the teacher's list
 * shows.
 */
package com.elnoria.multiinstitute.task

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.elnoria.multiinstitute.AppTest
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.test.InstructionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import webservice.TaskCalls
import webservice.WebService
import java.io.File

class TaskTest : AppTest() {

    /**
     * The single taskStudents row with TestStudentID 8801; single() fails if the seed holds none
     * or several.
     */
    private fun student8801() = WebService.rows("taskStudents", "TestStudentID" to "8801").single()

    @Test
    fun studentAnswersAttachesAndSubmitsTask() {
        session("9876500001")
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The controller is kept so the list can be paused and resumed after the detail screen
        // closes.
        val listScreen = Robolectric.buildActivity(TaskActivity::class.java, Intent(context, TaskActivity::class.java)).setup()
        val list = listScreen.get()
        val rvWork = list.findViewById<RecyclerView>(R.id.rvWork)
        // Institute 1's tasks of the student (not institute 2's), nearest deadline first, with their status.
        waitUntil { list.getWorkListArr.size == 5 }
        assertEquals(listOf("Integration Practice", "Kinematics Graphs", "Newton's Laws Worksheet",
            "Organic Reactions Chart", "Vectors Project"), rowTexts(rvWork, R.id.txtName))
        assertEquals(listOf("Result", "Lapsed", "Start", "Pending", "Upcoming"), rowTexts(rvWork, R.id.tvExamStatus))
        // The third row, Newton's Laws Worksheet, shows the date that TaskCalls.date(2) yields.
        assertEquals(TaskCalls.date(2), rowTexts(rvWork, R.id.tvTestTotalTime)[2])

        // With submit false only the query text changes; the wait below shows the list filtering
        // on that text to one task.
        list.findViewById<SearchView>(R.id.searchView).setQuery("newton", false)
        waitUntil { list.getWorkListArr.size == 1 }
        assertEquals(listOf("Newton's Laws Worksheet"), rowTexts(rvWork, R.id.txtName))
        rows(rvWork)[0].performClick()
        // Its start button becomes visible only once the instruction screen has loaded, hence the
        // wait before tapping it.
        val instruction = Robolectric.buildActivity(InstructionActivity::class.java, started(list)).setup().get()
        val start = instruction.findViewById<View>(R.id.btnStartTest)
        waitUntil { start.visibility == View.VISIBLE }
        start.performClick()
        // The detail controller is kept so the screen can be destroyed after it finishes.
        val detailScreen = Robolectric.buildActivity(TaskDetailActivity::class.java, started(instruction)).setup()
        val detail = detailScreen.get()
        // The detail is loaded, then the images rebuild the attachment area: the unsectioned part with its add
        // tile, which has no remove icon, and the task's two sections.
        waitUntil { detail.getSectionListForImage.size == 3 && detail.getSectionListForImage[0].imageList.size == 1 }
        assertEquals("10", detail.findViewById<TextView>(R.id.tvMark).text.toString())
        assertEquals(listOf("Section A: Laws", "Section B: Problems"), detail.getSectionList.map { it.name })

        // Nothing written and nothing attached: the service refuses the submit and the screen stays.
        val submit = detail.findViewById<View>(R.id.imgSubmit)
        submit.performClick()
        waitUntil { !detail.progressBar.dialog.isShowing }
        assertFalse(detail.isFinishing)
        // StatusID 5 is what the successful submit at the end stores, so anything else here means
        // this submit was not recorded.
        assertTrue(student8801()["StatusID"] != "5")

        settle()
        detail.findViewById<EditText>(R.id.edtAnswer).setText("Rest stays at rest. a = F/m = 5 m/s^2")
        // The answer is saved from the text change alone, with no tap; singleOrNull keeps the wait
        // polling while there is no row or more than one.
        waitUntil { WebService.rows("taskAnswers", "TestStudentID" to "8801").singleOrNull()?.get("Answer") ==
            "Rest stays at rest. a = F/m = 5 m/s^2" }

        // Two photos picked through the add tile are uploaded and shown; one is then removed.
        val rvSections = detail.findViewById<RecyclerView>(R.id.rvSectionName)
        val tiles = rows(rvSections)[0].findViewById<RecyclerView>(R.id.rvSelectedImage)
        // Row 0 of the first section's images is the add tile, which has no remove icon.
        assertEquals(View.GONE, rows(tiles)[0].findViewById<View>(R.id.ivRemoveImage).visibility)
        rows(tiles)[0].findViewById<View>(R.id.ivAdd).performClick()
        val pick = shadowOf(detail).nextStartedActivityForResult
        assertEquals(111, pick.requestCode)
        val photos = listOf("page1.png", "page2.png").map { name ->
            Uri.fromFile(File(context.cacheDir, name).apply { writeBytes(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte())) })
        }
        // Both URIs come back in one result under SELECTED_PHOTOS, as one pick of two photos.
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", ArrayList(photos)))
        // Three tiles are the add tile plus two photos. Three GetTestStudentImage calls are one at
        // load plus one reload per upload (1 + 2).
        waitUntil { detail.getSectionListForImage[0].imageList.size == 3 &&
            WebService.log.count { it.path == "GetTestStudentImage" } == 3 }
        // Both uploads reload the list: let the second answer land before using the rows.
        settle()
        val stored = WebService.rows("taskImages", "TestStudentID" to "8801")
        // Two stored rows, and each FileName is a key in WebService.uploads, so both files reached
        // the service.
        assertEquals(2, stored.size)
        assertTrue(stored.all { WebService.uploads.containsKey(it["FileName"]) })
        // Both are removed, one right after the other: each answer removes its own image.
        val shown = rows(rvSections)[0].findViewById<RecyclerView>(R.id.rvSelectedImage)
        // Rows 1 and 2 are the two photos, since row 0 is the add tile. The second tap comes
        // before the first removal is settled, yet one tile and no stored images remain.
        rows(shown)[1].findViewById<View>(R.id.ivRemoveImage).performClick()
        rows(shown)[2].findViewById<View>(R.id.ivRemoveImage).performClick()
        settle()
        assertEquals(1, detail.getSectionListForImage[0].imageList.size)
        assertEquals(0, WebService.rows("taskImages", "TestStudentID" to "8801").size)

        // A photo picked with a section chosen in the upload card is filed and shown, as its first tile, under it.
        detail.findViewById<View>(R.id.ivImageUpload).performClick()
        detail.findViewById<Spinner>(R.id.spinnerSelectSection).setSelection(2)
        // The wait confirms the spinner's selection set the section id before the image is picked.
        waitUntil { detail.selectedSectionId == "77012" }
        detail.findViewById<View>(R.id.ivSelectImage).performClick()
        shadowOf(detail).receiveResult(shadowOf(detail).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", arrayListOf(photos[0])))
        // Index 2 is the second section, since index 0 is the unsectioned part.
        waitUntil { detail.getSectionListForImage[2].imageList.size == 1 }
        settle()
        // last() is the newest stored image, filed under the chosen section id.
        assertEquals("77012", WebService.rows("taskImages", "TestStudentID" to "8801").last()["SectionID"])
        val sectionB = rows(rows(rvSections)[2].findViewById<RecyclerView>(R.id.rvSelectedImage))[0]
        // In that section the first tile is the image itself, so its add icon is hidden.
        assertEquals(View.GONE, sectionB.findViewById<View>(R.id.ivAdd).visibility)
        assertEquals(View.VISIBLE, sectionB.findViewById<View>(R.id.ivSelectedImage).visibility)

        // The worksheet attachment downloads from the service into the phone's downloads.
        val rvAttachments = detail.findViewById<RecyclerView>(R.id.rvAttachments)
        assertEquals(listOf("File 1", "File 2"), rowTexts(rvAttachments, R.id.tvName))
        rows(rvAttachments)[1].performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog).performClick()
        // The download shows a ProgressDialog first, and since ProgressDialog is an AlertDialog,
        // the type check waits for the alert that follows it.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !is ProgressDialog } }
        assertEquals("Download Successfully.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        // The file lands in a fixed subfolder of the public Downloads directory, and its text must
        // equal the test resource.
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "Classpresso/Document/newton_worksheet.txt")
        assertEquals(javaClass.getResource("/files/TestFiles/newton_worksheet.txt")!!.readText(), saved.readText())

        submit.performClick()
        // After a successful submit the detail activity finishes and StatusID becomes 5.
        waitUntil { detail.isFinishing }
        assertEquals("5", student8801()["StatusID"])
        detailScreen.pause().stop().destroy()
        // Back on the list, the task shows as completed.
        listScreen.pause().resume()
        assertEquals(listOf("Completed"), rowTexts(rvWork, R.id.tvExamStatus))
    }

    @Test
    fun taskListsPageOnceAndShowTheLatestSearchOnce() {
        // The copies are made before signing in, and the paging helper then runs on the student's
        // list.
        copies("taskStudents", student8801(), 50, "TestStudentID")
        session("9876500001")
        pagesAndSearches({ open(TaskActivity::class.java).window.decorView }, "Student_TaskList", "CurrentPage", 50, 55, "Vectors", 1)
        // Task copies vary both TaskID and Name, while the student copies vary only TestStudentID.
        copies("tasks", WebService.rows("tasks", "TaskID" to "7701").single(), 50, "TaskID", "Name")
        session("9876500002")
        pagesAndSearches({ open(TeacherTaskActivity::class.java).window.decorView }, "Institute_TaskList", "CurrentPage", 50, 55, "Vectors", 1)
    }

    @Test
    fun teacherListsInstituteTasksOfTheirSubjects() {
        session("9876500002")
        val screen = open(TeacherTaskActivity::class.java)
        waitUntil { screen.getWorkListArr.size == 5 }
        val rv = screen.findViewById<RecyclerView>(R.id.rvWork)
        // Physics and mathematics tasks of institute 1 (not chemistry, not institute 2), with their state.
        assertEquals(listOf("Integration Practice", "Kinematics Graphs", "Newton's Laws Worksheet",
            "Matrices Revision Sheet", "Vectors Project"), rowTexts(rv, R.id.txtName))
        // The teacher sees each task's state (Closed, Ongoing, Upcoming) rather than a student's
        // status.
        assertEquals(listOf("Closed", "Closed", "Ongoing", "Ongoing", "Upcoming"), rowTexts(rv, R.id.tvExamStatus))
        assertEquals(listOf("Mathematics", "Physics", "Physics", "Mathematics", "Physics"), rowTexts(rv, R.id.tvSubject))
    }
}
