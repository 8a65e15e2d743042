/*
 * Walks the self-test creation screens for student 9876500004 under two institutes and checks the
 * tests, sections and questions stored in the WebService. subjectScreen, chapterScreen and
 * typeScreen chain the steps: each opens an activity from the intent the previous screen started
 * and waits for its list's adapter before returning it. Under institute 1 a test is built from
 * chosen chapters and per-type counts; under institute 2 it is built from the course's exam
 * pattern. The last test seeds self-test attempts to check the list's paging and search.
 */
package com.elnoria.multiinstitute.test.selftest

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.elnoria.multiinstitute.AppTest
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.test.InstructionActivity
import com.elnoria.multiinstitute.test.OneByOneViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import webservice.Row
import webservice.WebService

/**
 * findViewById typed as RecyclerView, shortened for the many list lookups below.
 */
private fun Activity.list(id: Int) = findViewById<RecyclerView>(id)

/** J16: a student (account type 5) makes self tests from chapters or from the course's exam pattern. */
class SelfTestTest : AppTest() {

    // The session switches institute, which changes the screen that follows a subject tap.
    private fun student(institute: String) = session("9876500004", institute)

    /** From the self-test list's create button to the subject screen that follows a tap on [subject]. */
    private fun subjectScreen(subject: String): android.content.Intent {
        val list = open(SelfTestListActivity::class.java)
        list.click(R.id.fab_create_self_test)
        val step = open(CreateSelfTestStepOneActivity::class.java, started(list))
        waitUntil { step.list(R.id.rvSelfTestCourse).adapter != null }
        // The one course row holds the subjects; the tap on the named subject starts the next
        // screen, which is the chapter screen for Physics and the pattern screen for Accountancy.
        rows(rows(step.list(R.id.rvSelfTestCourse)).single().findViewById(R.id.rvSelfTestSubject))
            .single { it.text(R.id.tvSubjectName) == subject }.performClick()
        return started(step)
    }

    private fun chapterScreen(): CreateSelfTestSelectChapterActivity {
        val chapters = open(CreateSelfTestSelectChapterActivity::class.java, subjectScreen("Physics"))
        // The chapters load asynchronously, so the adapter is awaited before rows are read.
        waitUntil { chapters.list(R.id.rvChapter).adapter != null }
        return chapters
    }

    private fun typeScreen(chapters: CreateSelfTestSelectChapterActivity): CreateSelfTestQuestionTypeActivity {
        // Next starts the type screen only once at least one chapter is chosen.
        chapters.click(R.id.tvNext)
        val types = open(CreateSelfTestQuestionTypeActivity::class.java, started(chapters))
        waitUntil { types.list(R.id.rvQueType).adapter != null }
        return types
    }

    // Finds a type row by its label; single() fails if the label is missing or repeated.
    private fun RecyclerView.row(name: String) = rows(this).single { it.text(R.id.tvQuestionType) == name }

    @Test
    fun selfTestFromChaptersIsListedAndOpens() {
        student("1")
        val chapters = chapterScreen()
        val rows = rows(chapters.list(R.id.rvChapter))
        // The checkbox text is trimmed before comparing the chapter names.
        assertEquals(listOf("Motion in a Straight Line", "Laws of Motion", "Ray Optics"), rows.map { it.text(R.id.cbChapter).trim() })
        rows[0].findViewById<CheckBox>(R.id.cbChapter).performClick()
        rows[1].findViewById<CheckBox>(R.id.cbChapter).performClick()
        assertEquals("2 Selected", chapters.text(R.id.tvSelected))

        val types = typeScreen(chapters)
        assertEquals("2 Chapter Selected", types.text(R.id.tvChapterSelected))
        val rvQueType = types.list(R.id.rvQueType)
        // The maxima are the questions the two chosen chapters hold for each type.
        assertEquals(listOf("Single Choice|Max 3", "Multiple Choice|Max 1", "True / False|Max 2", "Numerical|Max 1"),
            rows(rvQueType).map { it.text(R.id.tvQuestionType) + "|" + it.text(R.id.tvQuestionCount) })
        rvQueType.row("Single Choice").findViewById<View>(R.id.ivPlus).performClick()
        rvQueType.row("Single Choice").findViewById<View>(R.id.ivPlus).performClick()
        rvQueType.row("True / False").findViewById<View>(R.id.ivPlus).performClick()
        // Two single-choice questions plus one true/false make 3.
        assertEquals("3", types.text(R.id.tvTotal))
        // A row's view bound again for another type keeps each type's count.
        val adapter = rvQueType.adapter!!
        // A fresh holder bound first for position 0 and then for 2 would carry the first count
        // across if counts lived in the row view; the total stays 3.
        val recycled = adapter.createViewHolder(rvQueType, 0)
        adapter.bindViewHolder(recycled, 0)
        adapter.bindViewHolder(recycled, 2)
        assertEquals("3", types.text(R.id.tvTotal))
        types.click(R.id.tvCreate)

        // The new test is taken like any online test.
        val taking = started(types)
        assertEquals(OneByOneViewActivity::class.java.name, taking.component!!.className)
        // SelfTestBy is 103, the same value the last test sets as UserID for its seeded attempts.
        val test = WebService.rows("tests", "TestID" to taking.getStringExtra("testId")!!).single()
        assertEquals("Physics Self Test 1" to "103", test["TestName"] to test["SelfTestBy"])
        val sections = WebService.rows("testSections", "TestID" to taking.getStringExtra("testId")!!)
        // Only types with a count above zero become sections, so Multiple Choice and Numerical
        // have none.
        assertEquals(listOf("Single Choice" to 2, "True / False" to 1),
            sections.map { it["Name"] to WebService.rows("testQuestions", "SectionID" to WebService.str(it["SectionID"])).size })
        val oneByOne = open(OneByOneViewActivity::class.java, taking)
        // Three questions: the two single-choice ones and the true/false one.
        waitUntil { oneByOne.text(R.id.tvCounts) == "1/3" }

        // The self-test list shows it, and a tap opens it for taking.
        val list = open(SelfTestListActivity::class.java)
        // The list loads asynchronously, so the rows are read once it is filled.
        waitUntil { list.getWorkListArr.isNotEmpty() }
        val row = rows(list.list(R.id.rvWork)).single()
        assertEquals("Physics Self Test 1", row.text(R.id.txtName))
        row.performClick()
        val start = started(list)
        assertEquals(InstructionActivity::class.java.name, start.component!!.className)
        // The list row opens the same attempt the creation started.
        assertEquals(taking.getStringExtra("testStudentID"), start.getStringExtra("testStudentID"))
    }

    @Test
    fun refusalsThenAPatternTest() {
        student("1")
        val chapters = chapterScreen()
        chapters.click(R.id.tvNext)                                        // no chapter chosen
        assertEquals("Please Select Chapter", ShadowToast.getTextOfLatestToast())
        chapters.click(R.id.tvSelector)
        // The selector chooses all three chapters at once.
        assertEquals("3 Selected", chapters.text(R.id.tvSelected))
        val types = typeScreen(chapters)
        types.click(R.id.tvCreate)                                         // no questions asked for
        assertEquals("Please Add Question", ShadowToast.getTextOfLatestToast())
        val rvQueType = types.list(R.id.rvQueType)
        rvQueType.row("Numerical").findViewById<View>(R.id.ivPlus).performClick()
        rvQueType.row("Numerical").findViewById<View>(R.id.ivPlus).performClick()   // only 1 there
        assertEquals("No More Question Available.", ShadowToast.getTextOfLatestToast())
        // With all three chapters chosen the bank holds 4 single-choice questions, so a typed 5 is
        // refused when creating.
        rvQueType.row("Single Choice").findViewById<EditText>(R.id.etQueCount).setText("5")
        types.click(R.id.tvCreate)
        val limit = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Max Limit Reached in Single Choice\nAvailable Question : 4", shadowOf(limit).message.toString())
        // None of the refusals sent a create request.
        assertEquals(0, WebService.log.count { it.path == "Self_Test_Create" })

        // The other institute's course has an exam pattern: its sections and counts make the test.
        student("2")
        val pattern = open(SelfTestCompititiveExamTemplateActivity::class.java, subjectScreen("Accountancy"))
        waitUntil { pattern.list(R.id.rvTemplate).adapter != null }
        val sections = rows(pattern.list(R.id.rvTemplate))
        assertEquals(listOf("Single Choice|Marks : 2|2", "True / False|Marks : 1|2"),
            sections.map { it.text(R.id.tvQueType) + "|" + it.text(R.id.tvMark) + "|" + it.text(R.id.etQueCount) })
        // Two taps raise the single-choice count from 2 to 4, one more than the 3 the bank holds.
        sections[0].findViewById<View>(R.id.ivPlus).performClick()
        rows(pattern.list(R.id.rvTemplate))[0].findViewById<View>(R.id.ivPlus).performClick()   // 4: the bank has 3
        pattern.click(R.id.tvCreate)
        // This refusal arrives asynchronously, so the test waits for the toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Not Enough Questions" }
        rows(pattern.list(R.id.rvTemplate))[1].findViewById<EditText>(R.id.etQueCount).setText("1")   // typed: kept
        rows(pattern.list(R.id.rvTemplate))[0].findViewById<View>(R.id.ivMinus).performClick()
        // Two minus taps bring the single-choice count back from 4 to 2.
        rows(pattern.list(R.id.rvTemplate))[0].findViewById<View>(R.id.ivMinus).performClick()
        // The typed true/false count survives the rebinding that the minus taps cause.
        assertEquals("1", rows(pattern.list(R.id.rvTemplate))[1].text(R.id.etQueCount))
        pattern.click(R.id.tvCreate)
        val taking = started(pattern)
        assertEquals(OneByOneViewActivity::class.java.name, taking.component!!.className)
        val made = WebService.rows("testSections", "TestID" to taking.getStringExtra("testId")!!).map {
            listOf(it["Name"], it["AttemptLimit"], WebService.rows("testQuestions", "SectionID" to WebService.str(it["SectionID"])).size)
        }
        assertEquals(listOf(listOf("Single Choice", "2", 3), listOf("True / False", "1", 2)), made)   // 2 of 3, 1 of 2 to answer
    }

    @Test
    fun selfTestListPagesOnceAndShowsTheLatestSearchOnce() {
        /** A self test of the student's made from test 701, named [name], with one attempt: that attempt. */
        fun selfTest(name: String): Row {
            // Copied into a new map, so test 701's own row stays unchanged while the copy gets a
            // new id, name and owner.
            val test = HashMap(WebService.rows("tests", "TestID" to "701").single())
            test.putAll(mapOf("TestID" to WebService.nextId("tests", "TestID"), "TestName" to name, "SelfTestBy" to "103"))
            WebService.table("tests").add(test)
            // Attempt 8001's row is copied the same way and pointed at the new test and user 103.
            val attempt = HashMap(WebService.rows("testAttempts", "TestStudentID" to "8001").single())
            attempt.putAll(mapOf("TestStudentID" to WebService.nextId("testAttempts", "TestStudentID"), "UserID" to "103", "TestID" to test["TestID"]))
            return attempt.also { WebService.table("testAttempts").add(it) }
        }
        // The Motion attempt is passed with 53 to copies, and a single Optics attempt is added
        // after it.
        copies("testAttempts", selfTest("Motion Self Test"), 53, "TestStudentID")
        selfTest("Optics Self Test")
        // The session starts after the seeding, so the list's first load already sees every seeded
        // attempt.
        student("1")
        // Paging and searching are checked with 50 and 55 against Self_Test_List's CurrentPage,
        // and a search for Optics expects 1.
        pagesAndSearches({ open(SelfTestListActivity::class.java).window.decorView }, "Self_Test_List", "CurrentPage", 50, 55, "Optics", 1)
    }
}
