/*
 * Walks a student's dashboard end to end on one DrawerActivity. It waits for the institute,
 * course, subject, livecast, test and task lists and the notification count to fill. It then
 * switches to the second institute and checks that the stored institute id, the membership row's
 * Active flag, the header name and every list follow. Finally it fires each navigation item, the
 * bell, the mic and the header, checks which activity each one starts, and logs user 101 out. The
 * steps share the one activity, so order matters: the navigation checks run after the switch.
 */
package com.elnoria.multiinstitute.dashboard

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnoria.multiinstitute.AppTest
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.announcement.AnnouncementActivity
import com.elnoria.multiinstitute.joininstitute.InstituteDetailActivity
import com.elnoria.multiinstitute.joininstitute.JoinInstituteActivity
import com.elnoria.multiinstitute.livecast.LivecastActivity
import com.elnoria.multiinstitute.notification.NotificationActivity
import com.elnoria.multiinstitute.profile.ProfileActivity
import com.elnoria.multiinstitute.registration.PrivacyPolicyActivity
import com.elnoria.multiinstitute.subject.SubjectActivity
import com.elnoria.multiinstitute.task.TaskActivity
import com.elnoria.multiinstitute.test.WorkActivity
import com.elnoria.multiinstitute.test.scheduletest.ScheduleTestListActivity
import com.elnoria.multiinstitute.test.selftest.SelfTestListActivity
import com.elnoria.multiinstitute.utils.SessionManager
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import webservice.WebService

class DashboardTest : AppTest() {

    @Test
    fun dashboardListsSwitchesInstituteOpensEveryScreenAndLogsOut() {
        session("9876500001")
        val drawer = open(DrawerActivity::class.java)
        val institutes = drawer.findViewById<RecyclerView>(R.id.rvInstitute)
        val courses = drawer.findViewById<RecyclerView>(R.id.rvDashboardSubject)
        val instName = drawer.findViewById<TextView>(R.id.tvInstName)
        val count = drawer.findViewById<TextView>(R.id.tvNotificationCount)
        val mic = drawer.findViewById<View>(R.id.lottieMic)
        // All conditions are polled together because the lists and the count fill separately;
        // reading one early could see empty rows.
        waitUntil { rowTexts(institutes, R.id.tvInstituteName).size == 2 && rowTexts(courses, R.id.tvCourseName).isNotEmpty() &&
            count.text.toString() == "5" && mic.visibility == View.VISIBLE }
        assertEquals("Elnoria Science Academy", instName.text.toString())
        assertEquals(listOf("Class 12 Science"), rowTexts(courses, R.id.tvCourseName))
        // The subjects are a nested RecyclerView inside the first course row, so that row's view
        // holder must exist, which the wait above ensures.
        val subjects = courses.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.rvDashSubject)
        assertEquals(listOf("Physics", "Chemistry", "Mathematics"), rowTexts(subjects, R.id.tvSubjectName))
        // Today's livecasts, tests and tasks of the institute.
        val livecasts = drawer.findViewById<RecyclerView>(R.id.rvDashboardLivecast)
        val tests = drawer.findViewById<RecyclerView>(R.id.rvDashboardTest)
        val tasks = drawer.findViewById<RecyclerView>(R.id.rvDashboardTask)
        // The second set of lists is polled separately, since the first wait did not cover them.
        waitUntil { rowTexts(livecasts, R.id.tvName).isNotEmpty() && rowTexts(tests, R.id.txtName).isNotEmpty() && rowTexts(tasks, R.id.txtName).isNotEmpty() }
        assertEquals(listOf("Optics: Live Doubt Session", "Integration Practice"), rowTexts(livecasts, R.id.tvName))
        // Tests are compared as a set, so only which tests appear is fixed, not their order.
        assertEquals(setOf("Physics Unit Test 1", "Chemistry Quick Quiz", "Physics Revision: Motion", "Chemistry Offline Paper"),
            rowTexts(tests, R.id.txtName).toSet())
        assertEquals(listOf("Newton's Laws Worksheet", "Organic Reactions Chart"), rowTexts(tasks, R.id.txtName))

        // Switching the institute: the session, the service and the lists follow.
        drawer.findViewById<View>(R.id.llChangeInstitute).performClick()
        // The change-institute control exposes the institute list, and adapter position 1 is the
        // second institute, the one named below.
        institutes.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitUntil { rowTexts(courses, R.id.tvCourseName) == listOf("Class 12 Commerce") }
        // A fresh SessionManager reads the stored pref, which shows the switch was saved and not
        // only displayed.
        assertEquals("2", SessionManager(drawer).getFromPref(SessionManager.INSTITUTE_ID))
        assertEquals("Northfield Commerce Classes", instName.text.toString())
        // The service side records the switch too: user 101's membership in institute 2 is marked
        // Active.
        assertEquals("1", WebService.rows("members", "UserID" to "101", "InstituteID" to "2").single()["Active"])
        // After the switch the mic goes away and the count drops from 5 to 1, so both depend on
        // the selected institute.
        waitUntil { mic.visibility == View.GONE && count.text.toString() == "1" }
        waitUntil { rowTexts(tests, R.id.txtName) == listOf("Accountancy Basics Test") && rowTexts(tasks, R.id.txtName) == listOf("Ledger Posting Exercise") }
        // The second institute has no livecasts here, so the whole list is hidden rather than
        // shown empty.
        assertEquals(View.GONE, livecasts.visibility)

        // Every drawer item, the header, the bell and the mic open their screens.
        val menu = drawer.findViewById<NavigationView>(R.id.navigation).menu
        for ((item, screen) in listOf(
            R.id.action_subject to SubjectActivity::class.java, R.id.action_test to WorkActivity::class.java,
            R.id.action_task to TaskActivity::class.java, R.id.action_self_test to SelfTestListActivity::class.java,
            R.id.action_liveCast to LivecastActivity::class.java, R.id.action_schedule to ScheduleTestListActivity::class.java,
            R.id.action_news to AnnouncementActivity::class.java, R.id.action_my_institute to InstituteDetailActivity::class.java,
            R.id.action_join_institute to JoinInstituteActivity::class.java, R.id.action_tandc to PrivacyPolicyActivity::class.java
        )) {
            // performIdentifierAction runs the item's handler as a tap would. started(drawer) is
            // read after each item, so each pass checks the one activity that item started.
            menu.performIdentifierAction(item, 0)
            assertEquals(screen.name, started(drawer).component!!.className)
        }
        drawer.findViewById<View>(R.id.ivNotification).performClick()
        assertEquals(NotificationActivity::class.java.name, started(drawer).component!!.className)
        mic.performClick()
        // On the student dashboard the mic leads to the announcement list.
        assertEquals(AnnouncementActivity::class.java.name, started(drawer).component!!.className)
        drawer.findViewById<NavigationView>(R.id.navigation).getHeaderView(0).performClick()
        assertEquals(ProfileActivity::class.java.name, started(drawer).component!!.className)

        // Logout removes the device token and returns to the login.
        logOut(drawer, "101")
    }
}
