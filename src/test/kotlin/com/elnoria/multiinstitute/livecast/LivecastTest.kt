/*
 * Drives the livecast screens end to end against the test web service: a student's list, its
 * detail dialog and joining a running stream, and a teacher's list, starting a livecast and the
 * create screen's course, subject and time pickers. Each test sets a session, opens a screen,
 * waits for the service's answer and then taps rows. The taps either start the stream page, whose
 * loaded address is checked, or open dialogs read back through Robolectric's shadows. A separate
 * test feeds addresses straight to the stream page's WebViewClient to see when it closes.
 */
package com.elnoria.multiinstitute.livecast

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnoria.multiinstitute.AppTest
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.livecast.create.CreateLivecastActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import webservice.WebService

class LivecastTest : AppTest() {
    /**
     * Start of every join address the stream page is expected to load. Tests append the meeting
     * ID, then the full name and role, as in stream + "LC701&fullName=Asha+Verma&role=VIEWER".
     */
    private val stream = "https://livecast.streamhost.example/bigbluebutton/api/join?meetingID="

    /**
     * Runs before every test, so any screen that reaches the stream page already holds the audio
     * and camera permissions.
     */
    @Before
    fun grantStreamPermissions() = shadowOf(context).grantPermissions(
        Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CAMERA)


    /**
     * Gives each row as name, colon, status. A row named "Optics: Live Doubt Session" with status
     * "Running" becomes "Optics: Live Doubt Session: Running", so a colon can appear inside the
     * name part.
     */
    private fun listed(rv: RecyclerView) = rows(rv).map { it.text(R.id.tvName) + ": " + it.text(R.id.tvStatus) }

    /**
     * Matches the name exactly. Kotlin's first throws NoSuchElementException when no row has that
     * name, which fails the test at the lookup.
     */
    private fun row(rv: RecyclerView, name: String) = rows(rv).first { it.text(R.id.tvName) == name }

    /** Follows the start to the stream page and gives the address its WebView was asked to load. */
    private fun streamOpenedFrom(screen: Activity): String {
        // Takes the intent that the tapped screen started.
        val intent = started(screen)
        // Checks the target class before building it, so a row that opens some other screen fails
        // here rather than inside setup.
        assertEquals(LivecastStreamingWebActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(LivecastStreamingWebActivity::class.java, intent).setup().get()
        // The shadow records the last URL given to loadUrl, so this is the address asked for,
        // whether or not it ever loaded.
        return shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl
    }

    /** Picks [name] in the course/subject dialog now showing and gives the names it listed. */
    private fun pick(name: String): List<String> {
        val dialog = ShadowDialog.getLatestDialog()
        // The rows are captured before the click, so the names returned are those the dialog
        // showed at the time of the pick.
        val list = rows(dialog.findViewById(R.id.rvCourse))
        // Throws if the name is not listed. Clicking the row is what sets the field on the create
        // screen, as the callers then check.
        list.first { it.text(R.id.tvCourseName) == name }.performClick()
        return list.map { it.text(R.id.tvCourseName) }
    }

    @Test
    fun studentSeesLivecastsReadsOneAndJoinsTheLiveOne() {
        // The student session, which the join address later shows as Asha Verma with the VIEWER
        // role.
        session("9876500001")
        val screen = open(LivecastActivity::class.java)
        // The list fills only after the service answers, so rows are read only once the screen's
        // list holds entries.
        waitUntil { screen.getWorkListArr.isNotEmpty() }
        val rv = screen.findViewById<RecyclerView>(R.id.rvWork)
        // Order and statuses both count: the running livecast comes first, then the pending ones,
        // then the closed ones.
        assertEquals(listOf("Optics: Live Doubt Session: Running", "Integration Practice: Pending",
            "Wave Optics: Interference: Pending", "Matrices and Determinants: Closed", "Electrostatics Recap: Closed"),
            listed(rv))

        // The info icon opens the detail dialog without joining, unlike a tap on the row itself.
        row(rv, "Integration Practice").findViewById<View>(R.id.ivInfo).performClick()
        // The loader's dialog shows first; the detail's comes with the service's answer.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvTitle) != null }
        // The title is read from the dialog's decor view, because the dialog's own layout holds
        // tvTitle.
        assertEquals("Integration Practice", ShadowDialog.getLatestDialog().window!!.decorView.text(R.id.tvTitle))

        row(rv, "Optics: Live Doubt Session").performClick()
        // In the full name, + stands for the space in "Asha Verma". The student joins as VIEWER,
        // while the teacher test expects MODERATOR for the same kind of address.
        assertEquals(stream + "LC701&fullName=Asha+Verma&role=VIEWER", streamOpenedFrom(screen))
    }

    @Test
    fun livecastListsPageOnceAndShowTheLatestSearchOnce() {
        // Fills the table with 50 copies of livecast 702, so the list runs past one page.
        // LiveCastID and Name are the columns passed for the copies.
        copies("livecasts", WebService.rows("livecasts", "LiveCastID" to "702").single(), 50, "LiveCastID", "Name")
        session("9876500001")
        // The same paging and search check runs for both lists. The student list comes first, then
        // the teacher list under the teacher's session. Both use the LiveCast_Get_List_New call
        // with pageIndex as the page parameter.
        pagesAndSearches({ open(LivecastActivity::class.java).window.decorView }, "LiveCast_Get_List_New", "pageIndex", 50, 55, "Optics", 2)
        session("9876500002")
        pagesAndSearches({ open(TeacherLivecastActivity::class.java).window.decorView }, "LiveCast_Get_List_New", "pageIndex", 50, 55, "Optics", 2)
    }

    /** The stream page closes when it goes to the portal, and stays when the join address takes it into the session. */
    @Test
    fun streamPageClosesOnItsWayBackToThePortal() {
        // Built directly with a url extra, so no list or session is needed to reach the page.
        val page = Robolectric.buildActivity(LivecastStreamingWebActivity::class.java,
            Intent(context, LivecastStreamingWebActivity::class.java).putExtra("url", stream + "LC701")).setup().get()
        val webView = page.findViewById<WebView>(R.id.webView)
        // Feeds one request straight to the page's WebViewClient as a main-frame GET, with no
        // gesture or redirect. Only the page's isFinishing state is checked afterwards, not the
        // returned value.
        fun go(url: String) = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        // A path on the stream host itself, so the page must stay open.
        go("https://livecast.streamhost.example/html5client/join?sessionToken=t1")
        assertFalse(page.isFinishing)
        // An address off the stream host counts as the way back to the portal, and the page
        // finishes.
        go("https://test.quizhost.example/")
        assertTrue(page.isFinishing)
    }

    @Test
    fun teacherStartsALivecastAndCreatesOneFromCourseAndSubject() {
        session("9876500002")
        val screen = open(TeacherLivecastActivity::class.java)
        waitUntil { screen.getWorkListArr.isNotEmpty() }
        val rv = screen.findViewById<RecyclerView>(R.id.rvWork)
        // The same livecast that the student sees as "Pending" shows "Start" for the teacher; the
        // other rows match the student's list.
        assertEquals(listOf("Optics: Live Doubt Session: Running", "Integration Practice: Start",
            "Wave Optics: Interference: Pending", "Matrices and Determinants: Closed", "Electrostatics Recap: Closed"),
            listed(rv))
        // Tapping a "Start" row both opens the stream and marks the livecast as started with the
        // service.
        row(rv, "Integration Practice").performClick()
        assertEquals(stream + "LC702&fullName=Ravi+Kumar&role=MODERATOR", streamOpenedFrom(screen))
        // The start is recorded as Started = "1" on livecast 702's row, the same meeting that the
        // join address names as LC702.
        assertEquals("1", WebService.rows("livecasts", "LiveCastID" to "702").single()["Started"])

        screen.findViewById<View>(R.id.ivCreateLiveCast).performClick()
        // The create screen is built from the intent the create icon started.
        val create = Robolectric.buildActivity(CreateLivecastActivity::class.java, started(screen)).setup().get()
        val course = create.findViewById<TextView>(R.id.tvCourse)
        val subject = create.findViewById<TextView>(R.id.tvSubject)
        subject.performClick()
        // Picking a subject before a course is refused with a toast, and no dialog is opened.
        assertEquals("Please Select Course", ShadowToast.getTextOfLatestToast())

        course.performClick()
        // The course dialog appears only once the course list has come back from the service.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.rvCourse) != null }
        assertEquals(listOf("Class 12 Science"), pick("Class 12 Science"))
        assertEquals("Class 12 Science", course.text.toString())
        subject.performClick()
        // Only the chosen course's subjects are offered, so the subject list depends on the course
        // picked first.
        assertEquals(listOf("Physics", "Mathematics"), pick("Mathematics"))
        assertEquals("Mathematics", subject.text.toString())

        // Records the set of service paths called so far. Comparing sets means repeat calls to a
        // known path still pass, and only a new path makes the final check fail.
        val calls = WebService.log.map { it.path }.toSet()
        create.findViewById<View>(R.id.tvTime).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { ShadowDialog.getLatestDialog() is TimePickerDialog }
        (ShadowDialog.getLatestDialog() as TimePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lists asked for earlier may still be answering; the screen itself posts nothing new.
        assertEquals(calls, WebService.log.map { it.path }.toSet())
    }
}
