/*
 * Checks the teacher's batch list and the student list of one batch, reading every visible cell of
 * each row as one joined string. The batch screen fills its list once the service answers, and the
 * rows are compared in order. A tap on the first row starts the student screen, which is built
 * from that intent and waited on in the same way.
 */
package com.elnoria.multiinstitute.mybatch

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnoria.multiinstitute.AppTest
import com.elnoria.multiinstitute.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class MyBatchTest : AppTest() {

    /**
     * Joins the given text views of a row with " | ". Name, code, student count and the two dates
     * make "Morning Batch | ESA-M1 | 1 | 01/06/2026 | 31/03/2027".
     */
    private fun View.text(vararg ids: Int) = ids.joinToString(" | ") { findViewById<TextView>(it).text.toString() }

    @Test
    fun teacherListsBatchesAndOpensOneWithItsStudents() {
        session("9876500002")
        val batches = open(MyBatchActivity::class.java)
        val rv = batches.findViewById<RecyclerView>(R.id.rvBatch)
        // The adapter is set only after the service answers, so its presence marks the list as
        // loaded.
        waitUntil { rv.adapter != null }
        assertEquals(listOf("Morning Batch | ESA-M1 | 1 | 01/06/2026 | 31/03/2027", "Evening Batch | ESA-E1 | 1 | 01/06/2026 | 31/03/2027"),
            rows(rv).map { it.text(R.id.tvName, R.id.tvCode, R.id.tvStudents, R.id.tvStartDate, R.id.tvEndDate) })

        // Tapping the first batch starts its student list.
        rows(rv)[0].performClick()
        val students = Robolectric.buildActivity(MyBatchStudentActivity::class.java, started(batches)).setup().get()
        // The student screen reuses the rvBatch id for its own list.
        val list = students.findViewById<RecyclerView>(R.id.rvBatch)
        waitUntil { list.adapter != null }
        assertEquals("Morning Batch", students.findViewById<TextView>(R.id.txtSubjectName).text.toString())
        assertEquals(listOf("Asha Verma | 101"), rows(list).map { it.text(R.id.tvName, R.id.tvCode) })
    }
}
