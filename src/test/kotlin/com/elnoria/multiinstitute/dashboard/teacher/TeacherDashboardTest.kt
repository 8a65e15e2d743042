/*
 * Repeats the dashboard walk for a teacher account on TeacherDrawerActivity. Before the screen
 * opens, one unread announcement notification for user 201 in institute 1 is added, which gives
 * the bell count a known value. The test checks that the lists show only the teacher's subjects
 * and their items. It then switches to the second institute and checks the stored id, the
 * membership row and the lists. Finally it checks which activity each navigation item, the bell
 * and the header start, and logs user 201 out. Unlike the student menu, this one includes a batch
 * screen and teacher variants of the work, task and livecast screens, and the mic is not checked.
 */
package com.elnoria.multiinstitute.dashboard.teacher

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnoria.multiinstitute.AppTest
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.announcement.AnnouncementActivity
import com.elnoria.multiinstitute.joininstitute.InstituteDetailActivity
import com.elnoria.multiinstitute.joininstitute.JoinInstituteActivity
import com.elnoria.multiinstitute.livecast.TeacherLivecastActivity
import com.elnoria.multiinstitute.mybatch.MyBatchActivity
import com.elnoria.multiinstitute.notification.NotificationActivity
import com.elnoria.multiinstitute.profile.ProfileActivity
import com.elnoria.multiinstitute.registration.PrivacyPolicyActivity
import com.elnoria.multiinstitute.subject.SubjectActivity
import com.elnoria.multiinstitute.task.TeacherTaskActivity
import com.elnoria.multiinstitute.test.scheduletest.ScheduleTestListActivity
import com.elnoria.multiinstitute.test.selftest.SelfTestListActivity
import com.elnoria.multiinstitute.test.teacher.TeacherWorkActivity
import com.elnoria.multiinstitute.utils.SessionManager
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import webservice.WebService

class TeacherDashboardTest : AppTest() {

    @Test
    fun teacherDashboardShowsTodaySwitchesInstituteOpensEveryScreenAndLogsOut() {
        session("9876500002")
        // The row is added before open, so the first load sees it and the count waited for below
        // is 1.
        WebService.table("notifications").add(mutableMapOf("NotificationID" to "90", "UserID" to "201",
            "InstituteID" to "1", "ModuleID" to "3", "ItemID" to "1", "Title" to "New announcement",
            "Text" to "Holiday on Friday", "Time" to "12/06/2026 09:00 AM", "IsRead" to "0"))
        val drawer = open(TeacherDrawerActivity::class.java)
        val institutes = drawer.findViewById<RecyclerView>(R.id.rvInstitute)
        val courses = drawer.findViewById<RecyclerView>(R.id.rvDashboardSubject)
        val livecasts = drawer.findViewById<RecyclerView>(R.id.rvDashboardLivecast)
        val tests = drawer.findViewById<RecyclerView>(R.id.rvDashboardTest)
        val tasks = drawer.findViewById<RecyclerView>(R.id.rvDashboardTask)
        val instName = drawer.findViewById<TextView>(R.id.tvInstName)
        val count = drawer.findViewById<TextView>(R.id.tvNotificationCount)
        // Every list and the count are polled in one wait, because they fill separately and any
        // could still be empty.
        waitUntil { rowTexts(institutes, R.id.tvInstituteName).size == 2 && rowTexts(courses, R.id.tvCourseName).isNotEmpty() &&
            rowTexts(livecasts, R.id.tvName).isNotEmpty() && rowTexts(tests, R.id.txtName).isNotEmpty() &&
            rowTexts(tasks, R.id.txtName).isNotEmpty() && count.text.toString() == "1" }
        assertEquals("Elnoria Science Academy", instName.text.toString())
        assertEquals(listOf("Class 12 Science"), rowTexts(courses, R.id.tvCourseName))
        val subjects = courses.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.rvDashSubject)
        // The teacher sees two subjects of the course, where the student of the same course sees
        // three.
        assertEquals(listOf("Physics", "Mathematics"), rowTexts(subjects, R.id.tvSubjectName))
        // Today's items of the teacher's subjects: the live and the about-to-start livecast, running tests and tasks.
        assertEquals(listOf("Optics: Live Doubt Session", "Integration Practice"), rowTexts(livecasts, R.id.tvName))
        // Here the order of the tests is fixed, and only Physics items appear, which matches the
        // teacher's subjects.
        assertEquals(listOf("Physics Revision: Motion", "Physics Unit Test 1"), rowTexts(tests, R.id.txtName))
        // Tasks are limited to the teacher's subjects as well, so a Mathematics sheet appears and
        // no Chemistry one.
        assertEquals(listOf("Newton's Laws Worksheet", "Matrices Revision Sheet"), rowTexts(tasks, R.id.txtName))

        // Switching the institute: the session, the service and the lists follow.
        drawer.findViewById<View>(R.id.llChangeInstitute).performClick()
        // Adapter position 1 is the second institute, the one named below.
        institutes.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // One wait covers the whole switched state. The count goes to 0 because the added
        // notification belongs to institute 1, and the livecast list is hidden because the second
        // institute has none here.
        waitUntil { rowTexts(courses, R.id.tvCourseName) == listOf("Class 12 Commerce") && count.text.toString() == "0" &&
            rowTexts(tests, R.id.txtName) == listOf("Accountancy Basics Test") &&
            rowTexts(tasks, R.id.txtName) == listOf("Ledger Posting Exercise") && livecasts.visibility == View.GONE }
        // A fresh SessionManager reads the saved pref, showing the switch persisted.
        assertEquals("2", SessionManager(drawer).getFromPref(SessionManager.INSTITUTE_ID))
        assertEquals("Northfield Commerce Classes", instName.text.toString())
        // The service marks user 201's membership in institute 2 as Active.
        assertEquals("1", WebService.rows("members", "UserID" to "201", "InstituteID" to "2").single()["Active"])

        // Every drawer item, the header and the bell open their screens.
        val menu = drawer.findViewById<NavigationView>(R.id.navigation).menu
        for ((item, screen) in listOf(
            R.id.action_subject to SubjectActivity::class.java, R.id.action_batch to MyBatchActivity::class.java,
            R.id.action_test to TeacherWorkActivity::class.java, R.id.action_task to TeacherTaskActivity::class.java,
            R.id.action_self_test to SelfTestListActivity::class.java, R.id.action_liveCast to TeacherLivecastActivity::class.java,
            R.id.action_schedule to ScheduleTestListActivity::class.java, R.id.action_news to AnnouncementActivity::class.java,
            R.id.action_my_institute to InstituteDetailActivity::class.java,
            R.id.action_join_institute to JoinInstituteActivity::class.java, R.id.action_tandc to PrivacyPolicyActivity::class.java
        )) {
            // Each item's handler runs as a tap would, and the next started Intent is checked
            // against that item's screen.
            menu.performIdentifierAction(item, 0)
            assertEquals(screen.name, started(drawer).component!!.className)
        }
        drawer.findViewById<View>(R.id.ivNotification).performClick()
        assertEquals(NotificationActivity::class.java.name, started(drawer).component!!.className)
        // The header opens the profile, as on the student dashboard.
        drawer.findViewById<NavigationView>(R.id.navigation).getHeaderView(0).performClick()
        assertEquals(ProfileActivity::class.java.name, started(drawer).component!!.className)

        // Logout removes the device token and returns to the login.
        logOut(drawer, "201")
    }
}
