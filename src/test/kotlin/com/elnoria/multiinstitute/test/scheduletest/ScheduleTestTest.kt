/*
 * Checks the schedule list of student 9876500001 and the test schedule it opens for a batch. The
 * group list holds a single batch, whose seven day rows begin with today's weekday, and the
 * batch's schedule icon passes group 501 on to GetTestScheduleActivity.
 */
package com.elnoria.multiinstitute.test.scheduletest

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elnoria.multiinstitute.AppTest
import com.elnoria.multiinstitute.R
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test

class ScheduleTestTest : AppTest() {

    @Test
    fun scheduleListThenATestSchedule() {
        session("9876500001")
        val list = open(ScheduleTestListActivity::class.java)
        val rvGroup = list.findViewById<RecyclerView>(R.id.rvGroup)
        waitUntil { rvGroup.adapter != null }
        // Institute 1 only: the student's Weekend Batch belongs to institute 2.
        val header = rows(rvGroup).single()
        assertEquals("Morning Batch", header.text(R.id.tvHeader))
        val days = rows(header.findViewById(R.id.rvSchedule))
        assertEquals(7, days.size)
        // Expected days and dates come from today's date, so the checks hold on any day the test
        // runs; day names are compared in English.
        val today = LocalDate.now()
        assertEquals(today.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.ENGLISH), days[0].text(R.id.tvDay))
        assertEquals(today.plusDays(1).dayOfWeek.getDisplayName(TextStyle.FULL, Locale.ENGLISH), days[1].text(R.id.tvDay))

        val schedule = header.findViewById<View>(R.id.ivScheduleTest)
        assertEquals(View.VISIBLE, schedule.visibility)
        schedule.performClick()
        val intent = started(list)
        // The group id travels as a string extra.
        assertEquals("501", intent.getStringExtra("groupId"))
        val tests = open(GetTestScheduleActivity::class.java, intent)
        val rvTests = tests.findViewById<RecyclerView>(R.id.rvTestList)
        waitUntil { rvTests.adapter != null }
        val f = DateTimeFormatter.ofPattern("dd/MM/yyyy")
        // Each row's three fields are joined, and the two tests fall two and nine days ahead, in
        // dd/MM/yyyy.
        assertEquals(listOf("Unit Test 1|Class 12 Science Physics|" + today.plusDays(2).format(f),
                "Unit Test 2|Class 12 Science Mathematics|" + today.plusDays(9).format(f)),
            rows(rvTests).map { it.text(R.id.tvDay) + "|" + it.text(R.id.tvTestName) + "|" + it.text(R.id.tvTime) })
    }
}
