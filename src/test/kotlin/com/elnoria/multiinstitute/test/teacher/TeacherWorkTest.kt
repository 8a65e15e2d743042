/*
 * Checks the teacher's list of tests against the web service's data. The first test signs in as a
 * teacher, opens the screen and waits until the loaded list is non-empty. It then reads the shown
 * rows of rvWork and compares their names, subjects, states and durations in order. The second
 * test adds 51 copies of test 701 and passes paging and search checks to a shared helper.
 */
package com.elnoria.multiinstitute.test.teacher

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnoria.multiinstitute.AppTest
import com.elnoria.multiinstitute.R
import org.junit.Assert.assertEquals
import org.junit.Test
import webservice.WebService

class TeacherWorkTest : AppTest() {

    @Test
    fun teacherListsTheInstitutesTestsOfTheirSubjects() {
        session("9876500002")
        val screen = open(TeacherWorkActivity::class.java)
        waitUntil { screen.getWorkListArr.isNotEmpty() }
        val rv = screen.findViewById<RecyclerView>(R.id.rvWork)
        val rows = rows(rv)
        // A view that is not VISIBLE reads as "-", so a hidden field still takes its place in the
        // list instead of being dropped.
        fun shown(id: Int) = rows.map { row -> row.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else "-" } }
        // Physics and mathematics tests of institute 1 (not chemistry, not institute 2), newest first, with their state.
        assertEquals(listOf("Mathematics Chapter Test", "Physics Unit Test 1", "Physics Revision: Motion", "Mathematics Weekly Test"),
            shown(R.id.txtName))
        assertEquals(listOf("Mathematics", "Physics", "Physics", "Mathematics"), shown(R.id.tvSubject))
        assertEquals(listOf("Upcoming", "Ongoing", "Ongoing", "Closed"), shown(R.id.tvExamStatus))
        // The third row expects "-", so its duration view must be hidden, not merely blank.
        assertEquals(listOf("60 Min", "30 Min", "-", "20 Min"), shown(R.id.tvTestTotalTime))
        // With rows present, the empty-state view must be GONE, not just invisible.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.noDataFound).visibility)
    }

    @Test
    fun testListPagesOnceAndShowsTheLatestSearchOnce() {
        copies("tests", WebService.rows("tests", "TestID" to "701").single(), 51, "TestID", "TestName")
        session("9876500002")
        pagesAndSearches({ open(TeacherWorkActivity::class.java).window.decorView }, "Institute_TestList", "CurrentPage", 50, 55, "Weekly", 1)
    }
}
