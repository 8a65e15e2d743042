package com.elnoria.multiinstitute.test.teacher

import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnoria.multiinstitute.AppTest
import com.elnoria.multiinstitute.R
import org.junit.Assert.assertEquals
import org.junit.Test

class TeacherWorkTest : AppTest() {

    @Test
    fun teacherListsTheInstitutesTestsOfTheirSubjects() {
        session("9876500002")
        val screen = open(TeacherWorkActivity::class.java)
        waitUntil { screen.getWorkListArr.isNotEmpty() }
        val rv = screen.findViewById<RecyclerView>(R.id.rvWork)
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        val rows = (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
        fun shown(id: Int) = rows.map { row -> row.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else "-" } }
        // Physics and mathematics tests of institute 1 (not chemistry, not institute 2), newest first, with their state.
        assertEquals(listOf("Mathematics Chapter Test", "Physics Unit Test 1", "Physics Revision: Motion", "Mathematics Weekly Test"),
            shown(R.id.txtName))
        assertEquals(listOf("Mathematics", "Physics", "Physics", "Mathematics"), shown(R.id.tvSubject))
        assertEquals(listOf("Upcoming", "Ongoing", "Ongoing", "Closed"), shown(R.id.tvExamStatus))
        assertEquals(listOf("60 Min", "30 Min", "-", "20 Min"), shown(R.id.tvTestTotalTime))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.noDataFound).visibility)
    }
}
