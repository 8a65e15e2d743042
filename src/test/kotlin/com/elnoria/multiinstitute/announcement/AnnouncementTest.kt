/*
 * Drives a student's announcement screens against the WebService tables. The first test loads the
 * list, checks that each listed row is marked read by this user, opens one row's detail, and
 * checks that the dashboard's mic changes from visible to gone. The second test adds copies of one
 * announcement so the list can page, then passes the screen to the shared reload-and-page check.
 */
package com.elnoria.multiinstitute.announcement

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnoria.multiinstitute.AppTest
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.dashboard.DrawerActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import webservice.WebService

class AnnouncementTest : AppTest() {


    @Test
    fun listReadsTheInstitutesAnnouncementsAndOpensOne() {
        session("9876500001")
        val before = open(DrawerActivity::class.java)
        settle()
        // The mic is checked before the list opens, so the GONE at the end shows that visiting the
        // announcements changed it, not the seed data.
        assertEquals(View.VISIBLE, before.findViewById<View>(R.id.lottieMic).visibility)

        val screen = open(AnnouncementActivity::class.java)
        val rv = screen.findViewById<RecyclerView>(R.id.rvAnnouncement)
        // Rows bind after the screen opens, so the test polls until all three are present before
        // reading them.
        waitUntil { rows(rv).size == 3 }
        assertEquals(listOf("Parents meeting", "Physics unit test schedule", "Holiday on Friday"), rows(rv).map { it.text(R.id.tvSubject) })
        // The detail screen below is expected to show this same row's time.
        assertEquals("14/06/2026", rows(rv)[1].text(R.id.tvTime))
        settle()
        // Read for this student in this institute only.
        assertEquals(listOf(listOf("101"), listOf("101"), listOf("101")),
            WebService.rows("announcements", "InstituteID" to "1").map { it["ReadBy"] })

        // The click starts the detail screen, and started(screen) passes that Intent on, so the
        // detail gets the extras the list put in.
        rows(rv)[1].performClick()
        val detail = open(AnnouncementDetailActivity::class.java, started(screen))
        assertEquals("Physics unit test schedule", detail.findViewById<TextView>(R.id.txtSubjectName).text.toString())
        assertEquals("14/06/2026", detail.findViewById<TextView>(R.id.tvTime).text.toString())

        // Nothing unread is left, so the dashboard no longer shows its mic.
        val after = open(DrawerActivity::class.java)
        settle()
        assertEquals(View.GONE, after.findViewById<View>(R.id.lottieMic).visibility)
    }

    /** Returning twice in a row shows the first page once; the next page is asked for once and keeps the rows. */
    @Test
    fun announcementsReloadAndPageOnce() {
        // Adds 22 copies of announcement 1 with AnnouncementID and Title varied, so the list has
        // more rows than fit on one page and a next page exists.
        copies("announcements", WebService.rows("announcements", "AnnouncementID" to "1").single(), 22, "AnnouncementID", "Title")
        session("9876500001")
        reloadsAndPagesOnce(open(AnnouncementActivity::class.java), R.id.rvAnnouncement, "Announcement_Get_New", "10", 20)
    }
}
