/*
 * Follows a user with no accepted institute through joining one. An empty code is not sent, an
 * unknown code is refused by the service, and a known code creates a Pending membership, shows the
 * pending card and lists the institute. Once the test sets the membership to Accepted in the
 * members table, the next send moves on to the dashboard and the stored institute id becomes 1.
 * The institute detail then shows that institute.
 */
package com.elnoria.multiinstitute.joininstitute

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnoria.multiinstitute.AppTest
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.dashboard.DrawerActivity
import com.elnoria.multiinstitute.utils.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import webservice.WebService

class JoinInstituteTest : AppTest() {

    @Test
    fun studentRequestsToJoinAndMovesOnWhenAccepted() {
        session("9876500003")
        val join = open(JoinInstituteActivity::class.java)
        val code = join.findViewById<EditText>(R.id.etInstituteCode)
        val send = join.findViewById<View>(R.id.tvSendRequest)
        val card = join.findViewById<View>(R.id.cardPendingReq)
        // The screen asks for pending requests when it opens. Waiting for that call makes the
        // hidden card reflect the loaded state, not just the layout.
        waitUntil { WebService.log.any { it.path == "JoinInstitutePendingRequest" } }
        assertEquals(View.GONE, card.visibility)

        // Refused: an empty code is not sent, an unknown one is refused by the service.
        send.performClick()
        // The empty code is stopped on the screen, so no JoinInstitute call is logged.
        assertEquals(0, WebService.log.count { it.path == "JoinInstitute" })
        code.setText("XYZ999")
        send.performClick()
        waitUntil { toast() == "Invalid Code" }

        code.setText("ESA101")
        send.performClick()
        waitUntil { card.visibility == View.VISIBLE }
        assertEquals("Request Send Successfully", toast())
        assertEquals("Pending", WebService.rows("members", "UserID" to "102", "InstituteID" to "1").single()["Status"])
        val rv = join.findViewById<RecyclerView>(R.id.rvPendingReq)
        assertEquals("Elnoria Science Academy", rowTexts(rv, R.id.tvName).first())
        // While the request is only pending, the stored institute id stays 0.
        assertEquals("0", SessionManager(join).getFromPref(SessionManager.INSTITUTE_ID))

        join.findViewById<View>(R.id.ivPending).performClick()
        val pending = Robolectric.buildActivity(PendingRequestActivity::class.java, started(join)).setup().get()
        val pendingRv = pending.findViewById<RecyclerView>(R.id.rvPendingReq)
        waitUntil { pendingRv.adapter != null }
        assertEquals("Code : ESA101", rowTexts(pendingRv, R.id.tvCode).first())
        pending.finish()

        // The institute accepts; the login that the next sent request repeats gives its id: on to the dashboard.
        WebService.rows("members", "UserID" to "102", "InstituteID" to "1").single()["Status"] = "Accepted"
        // The code sent is a different institute's, yet the session moves to institute 1, because
        // the repeated login returns the accepted membership's id.
        code.setText("NCC202")
        send.performClick()
        assertEquals(DrawerActivity::class.java.name, started(join).component!!.className)
        assertEquals("1", SessionManager(join).getFromPref(SessionManager.INSTITUTE_ID))

        // The dashboard's "My Institute" shows the new institute's detail.
        val detail = open(InstituteDetailActivity::class.java)
        val codeView = detail.findViewById<TextView>(R.id.tvCode)
        // The detail loads after the screen opens, so the test polls for the code text before
        // checking the name.
        waitUntil { codeView.text.toString() == "Code: ESA101" }
        assertEquals("Elnoria Science Academy", detail.findViewById<TextView>(R.id.tvUsernmDashboard).text.toString())
    }
}
