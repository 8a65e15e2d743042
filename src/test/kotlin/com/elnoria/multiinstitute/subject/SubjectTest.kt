/*
 * Drives a student's subject screens against the test service. It covers the subject list, the
 * detail screen's info, documents, test, livecast, task and schedule pages, and the viewer that
 * each kind of document opens. detail builds the screen from an intent and waits until the
 * document page exists and its progress dialog is closed; page opens a fresh detail screen and
 * moves its pager to one page. Viewers are built from the intent a row tap started, and each is
 * checked on what it loaded. Other tests cover paging and search on three pages, a page made again
 * by the pager and failures that arrive after the screen is gone.
 */
package com.elnoria.multiinstitute.subject

import android.Manifest
import android.content.Intent
import android.os.Environment
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.elnoria.multiinstitute.AppTest
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.subject.fragment.DocumentFragment
import com.elnoria.multiinstitute.subject.fragment.InfoFragment
import com.elnoria.multiinstitute.subject.fragment.LivecastFragment
import com.elnoria.multiinstitute.subject.fragment.ScheduleTestFragment
import com.elnoria.multiinstitute.subject.fragment.TaskFragment
import com.elnoria.multiinstitute.subject.fragment.TestFragment
import com.elnoria.multiinstitute.viewer.PDFWebviewActivity
import com.elnoria.multiinstitute.viewer.PhotoViewerActivity
import com.elnoria.multiinstitute.viewer.VideoPlayerActivity
import com.elnoria.multiinstitute.viewer.WebviewActivity
import com.elnoria.multiinstitute.viewer.YoutubePlayerActivity
import com.github.barteksc.pdfviewer.PDFView
import com.github.chrisbanes.photoview.PhotoView
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.charts.PieChart
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.youtube.player.YouTubePlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import webservice.TestCalls
import webservice.WebService

class SubjectTest : AppTest() {

    /** Opens the subject's detail screen as the subject list does and waits for its document list. */
    private fun detail(intent: Intent): Pair<SubjectDetailActivity, DocumentFragment> {
        // Built from the given intent, as when a row in the subject list starts it.
        val detail = Robolectric.buildActivity(SubjectDetailActivity::class.java, intent).setup().get()
        // Assigned inside the wait, which returns false until the fragment exists, so it is set by
        // the time the wait ends.
        lateinit var documents: DocumentFragment
        waitUntil {
            documents = detail.supportFragmentManager.fragments.filterIsInstance<DocumentFragment>()
                .firstOrNull() ?: return@waitUntil false
            // Ready once the fragment has a view and its progress dialog is no longer showing.
            documents.view != null && !documents.progressBar.dialog.isShowing
        }
        return detail to documents
    }

    /**
     * Extras as the subject list sends them: course "11" and its name, and the subject's ID and
     * name.
     */
    private fun subjectIntent(subject: String, name: String) = Intent(context, SubjectDetailActivity::class.java)
        .putExtra("course", "11").putExtra("subject", subject).putExtra("subjectName", name)
        .putExtra("courseName", "Class 12 Science")

    /**
     * Throws if no document row has exactly this name.
     */
    private fun tap(documents: DocumentFragment, name: String) = rows(documents.rootView.findViewById(R.id.rvDocument))
        .first { it.text(R.id.tvDocNAme) == name }.performClick()

    /** Taps the document row named [name] and gives the viewer it starts. */
    private fun openDocument(detail: SubjectDetailActivity, documents: DocumentFragment, name: String): Intent {
        tap(documents, name)
        return started(detail)
    }

    @Test
    fun subjectToDetailToDocument() {
        session("9876500001")
        val subjects = open(SubjectActivity::class.java)
        waitUntil { subjects.findViewById<RecyclerView>(R.id.rvSelfTestCourse).adapter != null }
        // The one course row holds its own nested list of subjects.
        val course = rows(subjects.findViewById(R.id.rvSelfTestCourse)).single()
        assertEquals("Class 12 Science", course.text(R.id.tvCourseName))
        val subjectRows = rows(course.findViewById(R.id.rvSelfTestSubject))
        assertEquals(listOf("Physics", "Chemistry", "Mathematics"), subjectRows.map { it.text(R.id.tvSubjectName) })
        subjectRows[0].performClick()
        val intent = started(subjects)
        // Physics is passed on as subject "111".
        assertEquals("111", intent.getStringExtra("subject"))

        val (detail, documents) = detail(intent)
        assertEquals("Physics", detail.findViewById<TextView>(R.id.txtSubjectName).text.toString())
        // Info: the subject's teacher and the attendance shares (7 present, 2 absent, 1 leave of 10 days).
        val info = detail.supportFragmentManager.fragments.filterIsInstance<InfoFragment>().single()
        waitUntil { info.rootView.findViewById<RecyclerView>(R.id.rvTeacherList).adapter != null }
        assertEquals(listOf("Ravi Kumar"),
            rowTexts(info.rootView.findViewById(R.id.rvTeacherList), R.id.tvTeacherName))
        val pie = info.rootView.findViewById<PieChart>(R.id.pieChartKnowledgeUnit)
        waitUntil { pie.data != null }
        // Each share is days over ten times 100: 7 gives 70, 2 gives 20 and 1 gives 10.
        assertEquals(listOf(70f, 20f, 10f), pie.data.dataSet.entries.map { it.value })

        // Documents: the folders shared with the student's batch, without the private one.
        val names = rowTexts(documents.rootView.findViewById(R.id.rvDocument), R.id.tvDocNAme)
        assertEquals(listOf("Motion in a Straight Line", "Velocity-Time Graph", "Projectile Demo", "Formula Sheet",
            "Newton's Laws Lecture", "Units and Dimensions"), names)

        val pdf = openDocument(detail, documents, "Motion in a Straight Line")
        assertEquals(PDFWebviewActivity::class.java.name, pdf.component!!.className)
        val viewer = Robolectric.buildActivity(PDFWebviewActivity::class.java, pdf).setup().get()
        val pdfView = viewer.findViewById<PDFView>(R.id.pdfView)
        // Waits for the PDF view to report the file loaded, then checks its single page and that
        // the progress view is hidden.
        waitUntil { pdfView.isLoaded }
        assertEquals(1, pdfView.pageCount)
        assertEquals(View.GONE, viewer.findViewById<View>(R.id.progress).visibility)
        // A document that the service does not have: the spinner stops.
        val missing = Robolectric.buildActivity(PDFWebviewActivity::class.java,
            Intent(pdf).putExtra("pdfPath", System.getProperty("service.url") + "Upload/none.pdf")).setup().get()
        waitUntil { missing.findViewById<View>(R.id.progress).visibility == View.GONE }
    }

    /** The subject's page of [cls], [index] in its pager, as the student opens it: its root view. */
    private fun <T : Fragment> page(cls: Class<T>, index: Int): View {
        val detail = open(SubjectDetailActivity::class.java, subjectIntent("111", "Physics"))
        detail.findViewById<ViewPager>(R.id.viewpager).currentItem = index
        lateinit var root: View
        // Stores the fragment's view into root as a side effect, once the pager has made that
        // page.
        waitUntil { detail.supportFragmentManager.fragments.filterIsInstance(cls).firstOrNull()?.view?.also { root = it } != null }
        return root
    }

    @Test
    fun subjectListsPageOnceAndShowTheLatestSearchOnce() {
        // Adds 53 copies of attempt 8001, 52 of livecast 705 and 52 of task 8801, so each list
        // needs more than one page.
        copies("testAttempts", WebService.rows("testAttempts", "TestStudentID" to "8001").single(), 53, "TestStudentID")
        copies("livecasts", WebService.rows("livecasts", "LiveCastID" to "705").single(), 52, "LiveCastID", "Name")
        copies("taskStudents", WebService.rows("taskStudents", "TestStudentID" to "8801").single(), 52, "TestStudentID")
        session("9876500001")
        // The test, livecast and task pages sit at indexes 2, 3 and 4. Each uses its own call,
        // page parameter and search word.
        pagesAndSearches({ page(TestFragment::class.java, 2) }, "Student_TestList", "CurrentPage", 50, 55, "Revision", 1)
        pagesAndSearches({ page(LivecastFragment::class.java, 3) }, "LiveCast_Get_List_New", "pageIndex", 50, 55, "Optics", 2)
        pagesAndSearches({ page(TaskFragment::class.java, 4) }, "Student_TaskList", "CurrentPage", 50, 55, "Vectors", 1)
    }

    /** The schedule page made again when the pager comes back shows its list once; answers after leaving are quiet. */
    @Test
    fun pagesMadeAgainShowTheirListOnceAndFailuresAfterLeavingAreQuiet() {
        session("9876500001")
        // The controller is kept so the screen can later be paused, stopped and destroyed.
        val screen = Robolectric.buildActivity(SubjectDetailActivity::class.java, subjectIntent("111", "Physics")).setup()
        val pager = screen.get().findViewById<ViewPager>(R.id.viewpager)
        fun schedule() = screen.get().supportFragmentManager.fragments.filterIsInstance<ScheduleTestFragment>().single()
        // Index 5 is the schedule page; no smooth scroll, so it is made at once.
        pager.setCurrentItem(5, false)
        waitUntil { schedule().getScheduleTestList.size == 1 }
        pager.setCurrentItem(0, false)
        // Going to 0 and back lets the pager make the schedule page again.
        pager.setCurrentItem(5, false)
        settle()
        // Still one entry, so the remade page shows its list once rather than adding it a second
        // time.
        assertEquals(1, schedule().getScheduleTestList.size)

        // Every page asks again and fails, the answers arriving once the student has left.
        failing.addAll(listOf("MySubjectTeacher", "SubjectAttendance", "SubjectTestPerformance", "MySubjectStudyMaterial",
            "Student_TestList", "LiveCast_Get_List_New", "Student_TaskList", "MyScheduleList"))
        // Visiting these pages makes them ask again, and the listed calls fail.
        for (i in listOf(2, 4, 0)) pager.setCurrentItem(i, false)
        // The screen is destroyed before the answers come back.
        screen.pause().stop().destroy()
        // Lets the failed answers arrive after the screen is gone; the test passes if handling
        // them throws nothing.
        settle()
    }

    @Test
    fun eachDocumentTypeOpensItsViewerAndEmptyListShowsNoData() {
        session("9876500001")
        val (detail, documents) = detail(subjectIntent("111", "Physics"))
        // The document addresses are built from the service's base URL, which the service.url
        // property gives.
        val base = System.getProperty("service.url") + "Upload/"

        val image = openDocument(detail, documents, "Velocity-Time Graph")
        assertEquals(base + "physics_velocity.png", image.getStringExtra("imagePath"))
        val photos = Robolectric.buildActivity(PhotoViewerActivity::class.java, image).setup().get()
        // The photo view gets its drawable only once the image has loaded.
        waitUntil { photos.findViewById<PhotoView>(R.id.photo_view).drawable != null }

        val video = openDocument(detail, documents, "Projectile Demo")
        val playerScreen = Robolectric.buildActivity(VideoPlayerActivity::class.java, video).setup()
        val player = playerScreen.get().findViewById<PlayerView>(R.id.pv_main).player
        // The player is handed the video's upload address and set to play.
        assertEquals(base + "physics_projectile.mp4", player.mediaSource.uri.toString())
        assertTrue(player.playWhenReady)
        // Leaving the screen releases its player.
        playerScreen.pause().stop().destroy()
        // After destroy, the same player object no longer holds a media source.
        assertNull(player.mediaSource)

        val youtube = openDocument(detail, documents, "Newton's Laws Lecture")
        val tube = Robolectric.buildActivity(YoutubePlayerActivity::class.java, youtube).setup().get()
        assertEquals("nL7aW2qR9xE", tube.findViewById<YouTubePlayerView>(R.id.youTubePlayer).player.videoId)

        val page = openDocument(detail, documents, "Units and Dimensions")
        assertEquals(WebviewActivity::class.java.name, page.component!!.className)
        val web = Robolectric.buildActivity(WebviewActivity::class.java, page).setup().get()
        val webView = web.findViewById<WebView>(R.id.webview)
        // The web document is loaded as data with a base URL, so its text is read back from that
        // call.
        waitUntil { shadowOf(webView).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("SI base units"))

        // Any other file is downloaded, once storage access is granted.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Tapping this row shows a dialog, and its button starts the download.
        tap(documents, "Formula Sheet")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog).performClick()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title == "Download Successfully." } == true }
        // The file is saved under the public Downloads folder, in the app's own document
        // subfolder.
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "Classpresso/Document/physics_formulas.txt")
        // The saved text must match the resource the service serves.
        assertEquals(javaClass.getResource("/files/physics_formulas.txt")!!.readText(), saved.readText())

        // Mathematics' folder is shared with the evening batch only: the student sees no documents. Of its tests
        // only the weekly test's result is given: one point on the performance chart, also in full screen.
        val (maths, empty) = detail(subjectIntent("113", "Mathematics"))
        assertEquals(View.VISIBLE, empty.rootView.findViewById<View>(R.id.noDataFound).visibility)
        assertEquals(View.GONE, empty.rootView.findViewById<View>(R.id.rvDocument).visibility)
        // The mark the service gives for attempt 8003, the only Mathematics result the student
        // has.
        val obtained = TestCalls.result(WebService.rows("testAttempts", "TestStudentID" to "8003").single()).obtained.toFloat()
        // Maps each line series' label to its y values, in entry order.
        fun CombinedChart.points() = data.lineData.dataSets.associate { set -> set.label to (0 until set.entryCount).map { set.getEntryForIndex(it).y } }
        val info = maths.supportFragmentManager.fragments.filterIsInstance<InfoFragment>().single()
        val chart = info.rootView.findViewById<CombinedChart>(R.id.chart)
        waitUntil { chart.data != null }
        // With a single result, the maximum, the average and the student's own mark are all that
        // one value, as one point each.
        assertEquals(mapOf("Max" to listOf(obtained), "Average" to listOf(obtained), "Obtain" to listOf(obtained)), chart.points())
        info.rootView.findViewById<View>(R.id.ivFullScreenChart).performClick()
        // The full-screen chart is built from the intent the icon started and must show the same
        // point.
        val full = Robolectric.buildActivity(FullScreenChartActivity::class.java, started(maths)).setup().get()
            .findViewById<CombinedChart>(R.id.chart)
        waitUntil { full.data != null }
        assertEquals(listOf(obtained), full.points()["Obtain"])
    }
}
