/*
 * Drives the teacher's subject screens under Robolectric against the in-process WebService,
 * checking both what the screens show and the rows the service stores. folders() opens
 * TeacherSubjectDetailActivity with course and subject extras and waits until its
 * TeacherDocumentFragment has a view and its progress dialog is closed. documents() does the same
 * for TeacherDocumentListActivity from a started intent, and option() taps a row's option icon and
 * a dialog entry, then waits until WebService.log grows. The main test is one chain: create a
 * folder, open it, add three documents, view each, change flags, reload, share and delete. Later
 * steps rely on the rows the earlier ones left in WebService.
 */
package com.elnoria.multiinstitute.subject.teacher

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnoria.multiinstitute.AppTest
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.viewer.PDFWebviewActivity
import com.elnoria.multiinstitute.viewer.YoutubePlayerActivity
import com.github.barteksc.pdfviewer.PDFView
import java.io.File
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import webservice.WebService

class TeacherDocumentsTest : AppTest() {

    /**
     * Finds the first row whose TextView [id] reads exactly [text]; first() throws if none
     * matches, which fails the test at that step.
     */
    private fun RecyclerView.row(id: Int, text: String) = rows(this).first { it.findViewById<TextView>(id).text == text }
    /**
     * Reports no texts while the list is not VISIBLE, so a hidden list holding stale rows compares
     * equal to an empty list rather than to its old contents.
     */
    private fun RecyclerView.texts(id: Int) = if (visibility != View.VISIBLE) emptyList() else rowTexts(this, id)

    /** Opens the subject's folders as the dashboard does, waiting for the list. */
    private fun folders(): Pair<TeacherSubjectDetailActivity, TeacherDocumentFragment> {
        val intent = Intent(context, TeacherSubjectDetailActivity::class.java).putExtra("course", "11")
            .putExtra("subject", "111").putExtra("subjectName", "Physics").putExtra("courseName", "Class 12 Science")
        val activity = Robolectric.buildActivity(TeacherSubjectDetailActivity::class.java, intent).setup().get()
        // lateinit because the fragment is only found inside the waitUntil lambda;
        // return@waitUntil false keeps polling while the fragment manager has not attached it yet.
        lateinit var fragment: TeacherDocumentFragment
        waitUntil {
            fragment = activity.supportFragmentManager.fragments.filterIsInstance<TeacherDocumentFragment>()
                .firstOrNull() ?: return@waitUntil false
            // A closed progress dialog means the folder request has answered, so callers can read
            // the folder list at once.
            fragment.view != null && !fragment.progressBar.dialog.isShowing
        }
        return activity to fragment
    }

    private fun documents(intent: Intent): TeacherDocumentListActivity {
        val activity = Robolectric.buildActivity(TeacherDocumentListActivity::class.java, intent).setup().get()
        // Returns only after the list request's progress dialog closes, so row counts and the
        // no-data view reflect the loaded answer.
        waitUntil { !activity.progressBar.dialog.isShowing }
        return activity
    }

    /** Runs [action] on the list's document row [name] through its option dialog and waits for the reload. */
    private fun option(list: TeacherDocumentListActivity, name: String, action: Int) {
        list.findViewById<RecyclerView>(R.id.rvDocument).row(R.id.tvDocNAme, name).click(R.id.ivOption)
        // Counting the log before the tap lets the wait notice the request the chosen action
        // sends; with 12 logged calls, for example, it waits for a 13th. It waits only for the
        // call to be logged, not for the screen to redraw, and the test reads the outcome from a
        // fresh documents() load.
        val calls = WebService.log.size
        ShadowDialog.getLatestDialog().findViewById<View>(action).performClick()
        waitUntil { WebService.log.size > calls }
    }

    /** A folder whose creation fails once the teacher has left the subject: the answer is quiet. */
    @Test
    fun folderCreationFailingAfterLeavingIsQuiet() {
        session("9876500002")
        val (subject, fragment) = folders()
        // The failure is added after the folder list has loaded, so only the create call fails.
        failing.add("Document_Folder_Create")
        fragment.rootView.click(R.id.ivCreateFolder)
        fragment.rootView.findViewById<EditText>(R.id.etFolderName).setText("Waves")
        fragment.rootView.click(R.id.tvCreate)
        // The fragment is removed before the failing create call answers, so the failure reaches a
        // fragment with no host; settle() runs the pending work, and the test needs that to raise
        // nothing and to store no Waves row.
        subject.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        settle()
        assertTrue(WebService.rows("documentFolders", "Name" to "Waves").isEmpty())
    }

    @Test
    fun teacherKeepsFoldersAndDocuments() {
        session("9876500002")
        // Granted storage access: Dexter answers at once and the screen opens the system's picker.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // fragment is a var because it is reassigned at the end from a second folders() load.
        var (subject, fragment) = folders()
        val folderList = fragment.rootView.findViewById<RecyclerView>(R.id.rvFolder)
        // The two seeded folders, in the order the service lists them.
        assertEquals(listOf("Kinematics", "Drafts"), folderList.texts(R.id.tvFoldername))

        // Create a folder.
        fragment.rootView.click(R.id.ivCreateFolder)
        fragment.rootView.findViewById<EditText>(R.id.etFolderName).setText("Waves")
        fragment.rootView.click(R.id.tvCreate)
        // Three items means the new folder joined the two seeded ones; waiting on the dialog as
        // well makes sure the reload has finished before the toast is read.
        waitUntil { folderList.adapter?.itemCount == 3 && !fragment.progressBar.dialog.isShowing }
        assertEquals("Create Successfully", ShadowToast.getTextOfLatestToast())
        // This id is what the open intent, the share rows and the delete checks are compared with;
        // single() fails if the create stored zero or two Waves rows.
        val folderId = WebService.str(WebService.rows("documentFolders", "Name" to "Waves").single()["FolderID"])

        // Open it: empty; upload a picked document, add a YouTube link and a note.
        folderList.row(R.id.tvFoldername, "Waves").performClick()
        // started() gives the intent the subject activity launched; its folderid extra must be the
        // id just stored.
        val open = started(subject)
        assertEquals(folderId, open.getStringExtra("folderid"))
        var list = documents(open)
        val docs = list.findViewById<RecyclerView>(R.id.rvDocument)
        // The no-data view is shown because the new folder holds no documents yet.
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.noDataFound).visibility)

        list.findViewById<View>(R.id.ivCreateFolder).performClick()
        list.findViewById<View>(R.id.tvDoc).performClick()
        val pick = started(list)
        // The test answers the content picker itself with receiveResult rather than running a
        // picker.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        val picked = File(context.cacheDir, "waves.pdf")
        // The picked file is a copy of a test resource, so its bytes can later be compared with
        // what the PDF viewer receives.
        picked.writeBytes(javaClass.getResource("/files/physics_motion.pdf")!!.readBytes())
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        waitUntil { docs.visibility == View.VISIBLE && docs.adapter?.itemCount == 1 }

        list.findViewById<View>(R.id.tvYoutubeVideo).performClick()
        list.findViewById<EditText>(R.id.etYoutubeTitle).setText("Wave Motion")
        list.findViewById<EditText>(R.id.etYoutubeLink).setText("https://youtu.be/Wv3sTq1pL0k")
        list.findViewById<View>(R.id.tvAddYoutubeLink).performClick()
        // Each add waits for the count to grow by one and the dialog to close (1 after the upload,
        // 2 after the link, 3 after the note), so the next add starts on a settled list.
        waitUntil { docs.adapter?.itemCount == 2 && !list.progressBar.dialog.isShowing }
        list.findViewById<View>(R.id.tvNote).performClick()
        list.findViewById<EditText>(R.id.etNoteTitle).setText("Wave Equation")
        list.findViewById<EditText>(R.id.etNote).setText("<p>y = A sin(kx - wt)</p>")
        list.findViewById<View>(R.id.tvAddNote).performClick()
        waitUntil { docs.adapter?.itemCount == 3 && !list.progressBar.dialog.isShowing }
        // Rows keep the order they were added in.
        assertEquals(listOf("waves.pdf", "Wave Motion", "Wave Equation"), docs.texts(R.id.tvDocNAme))

        // Each opens in its viewer; the upload is served back.
        docs.row(R.id.tvDocNAme, "waves.pdf").performClick()
        val pdf = started(list)
        assertEquals(PDFWebviewActivity::class.java.name, pdf.component!!.className)
        // Building the viewer with the started intent makes it fetch the document; PDFView's
        // isLoaded turns true once it has parsed it.
        val pdfView = Robolectric.buildActivity(PDFWebviewActivity::class.java, pdf).setup().get().findViewById<PDFView>(R.id.pdfView)
        waitUntil { pdfView.isLoaded }
        // Byte-for-byte equality shows the file served back is the one uploaded, not just a
        // document with the same name.
        assertEquals(picked.readBytes().toList(), pdfView.documentBytes.toList())
        docs.row(R.id.tvDocNAme, "Wave Motion").performClick()
        started(list).let {
            assertEquals(YoutubePlayerActivity::class.java.name, it.component!!.className)
            // The video code is the last path part of the youtu.be link typed above.
            assertEquals("Wv3sTq1pL0k", it.getStringExtra("VideoCode"))
        }
        docs.row(R.id.tvDocNAme, "Wave Equation").performClick()
        val note = Robolectric.buildActivity(NoteActivity::class.java, started(list)).setup().get()
        assertEquals("Wave Equation", note.findViewById<TextView>(R.id.txtSubjectName).text.toString())
        // The note page is loaded into the WebView by URL; fetching that URL shows it carries the
        // HTML body typed as the note.
        assertTrue(URL(shadowOf(note.findViewById<WebView>(R.id.wvReport)).lastLoadedUrl).readText().contains("<p>y = A sin(kx - wt)</p>"))

        // Set one private, one mobile-only, delete one; a reload shows what the service holds.
        option(list, "waves.pdf", R.id.llPrivacy)
        option(list, "Wave Equation", R.id.llMobileOnly)
        option(list, "Wave Motion", R.id.llDelete)
        // A fresh activity from the same intent reads the folder from the service again, so the
        // rows reflect stored flags rather than local state.
        list = documents(open)
        val reloaded = list.findViewById<RecyclerView>(R.id.rvDocument)
        assertEquals(listOf("waves.pdf", "Wave Equation"), reloaded.texts(R.id.tvDocNAme))
        val flags = rows(reloaded).map {
            listOf(it.findViewById<View>(R.id.ivIsPrivate).visibility, it.findViewById<View>(R.id.ivIsMobileOnly).visibility)
        }
        // Per row [private icon, mobile-only icon]: waves.pdf shows only the private flag and Wave
        // Equation only the mobile-only flag, while Wave Motion is gone after the delete.
        assertEquals(listOf(listOf(View.VISIBLE, View.GONE), listOf(View.GONE, View.VISIBLE)), flags)

        // Share the folder with the morning batch; the share dialog shows it again.
        fun shareDialog(): Dialog {
            // Remembering the latest dialog before the tap keeps an earlier share dialog from
            // being taken for the new one; requiring rvBatchList tells a share dialog apart from
            // other dialogs.
            val before = ShadowDialog.getLatestDialog()
            folderList.row(R.id.tvFoldername, "Waves").click(R.id.ivShare)
            waitUntil { ShadowDialog.getLatestDialog().let { it !== before && it?.findViewById<View>(R.id.rvBatchList) != null } }
            return ShadowDialog.getLatestDialog()
        }
        var share = shareDialog()
        var batches = share.findViewById<RecyclerView>(R.id.rvBatchList)
        assertEquals(listOf("Morning Batch", "Evening Batch"), batches.texts(R.id.tvBatchName))
        batches.row(R.id.tvBatchName, "Morning Batch").findViewById<CheckBox>(R.id.cbBatch).isChecked = true
        share.findViewById<View>(R.id.tvShare).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Share Folder Successfully" }
        // Exactly one batch id is stored for this folder, matching the one box checked.
        assertEquals(listOf("501"), WebService.rows("folderShares", "FolderID" to folderId).map { WebService.str(it["BatchID"]) })
        share = shareDialog()
        batches = share.findViewById(R.id.rvBatchList)
        // Reopening the dialog shows the stored share: Morning checked, Evening not.
        assertEquals(listOf(true, false), rows(batches).map { it.findViewById<CheckBox>(R.id.cbBatch).isChecked })
        share.findViewById<View>(R.id.ivCloseDialog).performClick()

        // Delete the folder: gone with its documents, also after a reload.
        folderList.row(R.id.tvFoldername, "Waves").click(R.id.ivDelete)
        // The delete asks for confirmation first, and the positive button sends the request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { WebService.rows("documentFolders", "FolderID" to folderId).isEmpty() }
        // No document row keeps the deleted folder's id, so the three added documents went with
        // it.
        assertEquals(0, WebService.rows("documents", "FolderID" to folderId).size)
        // A new folders() load reads the list from the service again and shows only the two seeded
        // folders.
        fragment = folders().second
        assertEquals(listOf("Kinematics", "Drafts"), fragment.rootView.findViewById<RecyclerView>(R.id.rvFolder).texts(R.id.tvFoldername))
    }
}
