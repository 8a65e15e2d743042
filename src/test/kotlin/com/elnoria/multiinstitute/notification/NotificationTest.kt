/*
 * Checks the notification list against the test service. It covers paging and reloading, marking
 * entries read and the dashboard's unread count. It also covers where a tap on each kind of
 * notification leads and where a pushed message sends the user. The dashboard is kept open while
 * the list is used, so its count can be read again after a pause and resume. confirm answers the
 * Yes/No dialog that test and task entries raise. The push part builds the messaging service
 * directly, reads the notification it posted and opens the dashboard with that notification's
 * intent.
 */
package com.elnoria.multiinstitute.notification

import android.Manifest
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnoria.multiinstitute.AppTest
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.announcement.AnnouncementActivity
import com.elnoria.multiinstitute.dashboard.DrawerActivity
import com.elnoria.multiinstitute.firebase.MyFirebaseMessagingService
import com.elnoria.multiinstitute.livecast.LivecastStreamingWebActivity
import com.elnoria.multiinstitute.test.InstructionActivity
import com.elnoria.multiinstitute.test.ResultReviewActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import webservice.WebService

class NotificationTest : AppTest() {

    /** Answers Yes in the "Are you sure" dialog that [message] names. */
    private fun confirm(message: String) {
        // The latest dialog may be absent or not an AlertDialog yet, so the safe cast keeps the
        // wait going until one is showing.
        waitUntil { (ShadowAlertDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        // The message is checked before Yes is pressed, so a dialog for the wrong kind of entry
        // fails the test.
        assertEquals(message, shadowOf(dialog).message.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /** Returning twice in a row shows the first page once; the next page is asked for once and keeps the rows. */
    @Test
    fun notificationsReloadAndPageOnce() {
        // Adds 14 copies of notification 1, varying NotificationID and Title, so the list is long
        // enough to page.
        copies("notifications", WebService.rows("notifications", "NotificationID" to "1").single(), 14, "NotificationID", "Title")
        session("9876500001")
        // Runs the reload and paging check on the list, using the Notification_Get call.
        reloadsAndPagesOnce(open(NotificationActivity::class.java), R.id.rvNotification, "Notification_Get", "1", 20)
    }

    @Test
    fun listMarksReadAndRoutesByModuleAndPushOpensTheDashboard() {
        session("9876500001")
        // Granted before the dashboard opens, matching the permissions the livecast tests grant.
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CAMERA)
        val drawer = Robolectric.buildActivity(DrawerActivity::class.java).setup()
        val count = drawer.get().findViewById<TextView>(R.id.tvNotificationCount)
        // The dashboard shows 5 unread before the list is opened.
        waitUntil { count.text.toString() == "5" }
        // Lets pending work finish, so the dashboard's first load is done before the list marks
        // anything read.
        settle()
        val screen = open(NotificationActivity::class.java)
        val rv = screen.findViewById<RecyclerView>(R.id.rvNotification)
        // All six rows must be in before their order is checked.
        waitUntil { rowTexts(rv, R.id.tvSubject).size == 6 }
        assertEquals(listOf("Livecast started", "New task", "Result declared", "New test", "New announcement", "Request accepted"), rowTexts(rv, R.id.tvSubject))
        // Opening the list reads them all: the dashboard's count drops to 0 for this institute only.
        waitUntil { WebService.rows("notifications", "UserID" to "101", "InstituteID" to "1").all { it["IsRead"] == "1" } }
        // Notification 3 must lie outside the user-and-institute filter above, since a row inside
        // it could not stay "0" once the wait passed.
        assertEquals("0", WebService.rows("notifications", "NotificationID" to "3").single()["IsRead"])
        // Pausing and resuming the dashboard makes it show the count again, now after the reads.
        drawer.pause().resume()
        settle()
        assertEquals("0", count.text.toString())

        // Taps by position in the list above: 0 is the livecast, 1 the task, 3 the test and 4 the
        // announcement.
        fun tap(row: Int) = rows(rv)[row].performClick()
        // An announcement opens its screen at once, with no confirmation.
        tap(4)
        assertEquals(AnnouncementActivity::class.java.name, started(screen).component!!.className)
        tap(3)
        confirm("Are you sure want to Start Test?")
        val test = started(screen)
        assertEquals(InstructionActivity::class.java.name, test.component!!.className)
        // The test entry passes both the test's ID, 701, and the student's attempt ID, 8001.
        assertEquals("701", test.getStringExtra("testId"))
        assertEquals("8001", test.getStringExtra("testStudentID"))
        tap(1)
        confirm("Are you sure want to Start Task?")
        val task = started(screen)
        assertEquals(InstructionActivity::class.java.name, task.component!!.className)
        assertEquals("8801", task.getStringExtra("testStudentID"))
        // Tasks open the same instruction screen as tests; the isFrom extra of "task" tells them
        // apart.
        assertEquals("task", task.getStringExtra("isFrom"))
        tap(0)
        val live = started(screen)
        assertEquals(LivecastStreamingWebActivity::class.java.name, live.component!!.className)
        // The livecast entry opens the stream page straight away, with its meeting ID in the join
        // address.
        assertTrue(live.getStringExtra("url")!!.contains("meetingID=LC701"))

        // Each pushed data message posts a notification that opens the dashboard, which routes it by its module.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // Data-only messages: the module ID, 4 here, decides where the dashboard sends the user.
        // Message 5 uses module 6.
        service.onMessageReceived(RemoteMessage(mapOf("title" to "New test", "body" to "Physics Unit Test 1",
            "ModuleID" to "4", "NotificationID" to "4")))
        service.onMessageReceived(RemoteMessage(mapOf("title" to "Result declared", "body" to "Mathematics Weekly Test",
            "ModuleID" to "6", "NotificationID" to "5")))
        // Fails unless exactly one posted notification has this title.
        val posted = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
            .single { it.extras.getString(Notification.EXTRA_TITLE) == "Result declared" }
        // The notification's PendingIntent holds the intent it was made from, which is read back
        // here.
        val opens = shadowOf(posted.contentIntent).savedIntent
        assertEquals(DrawerActivity::class.java.name, opens.component!!.className)
        // Opening the dashboard with that intent makes it start the screen for module 6: the
        // result review for attempt 8003.
        val routed = open(DrawerActivity::class.java, opens)
        val review = started(routed)
        assertEquals(ResultReviewActivity::class.java.name, review.component!!.className)
        assertEquals("8003", review.getStringExtra("testStudentID"))
    }
}
