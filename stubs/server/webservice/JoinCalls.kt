/* Part of the web service replacement (see WebService.kt): joining institutes. */
package webservice

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A join request adds a "Pending" members row (student, institute) and a joinRequests row with its date; the
 * institute accepts it by setting that members row to "Accepted" (in the data), which Login then reports.
 */
object JoinCalls {
    fun register(calls: MutableMap<String, (Request) -> Any?>) {
        calls["Institute_Detail"] = ::instituteDetail
        calls["JoinInstitute"] = ::joinInstitute
        calls["JoinInstitutePendingRequest"] = ::pendingRequests
    }

    private fun instituteDetail(r: Request): Any {
        val i = WebService.rows("institutes", "InstituteID" to r["InstituteID"]).firstOrNull()
            ?: return mapOf("status" to "0", "message" to "Institute not found", "data" to null)
        return mapOf("status" to "1", "message" to "Success", "data" to
            listOf("Name", "Code", "Logo", "Email", "Website", "ContactName", "ContactNumber", "Address").associateWith { i[it] })
    }

    private fun joinInstitute(r: Request): Any {
        val ws = WebService
        fun refuse(message: String) = mapOf("status" to "0", "message" to message)
        val student = ws.rows("users", "UserID" to r["StudentID"]).firstOrNull() ?: return refuse("Invalid Student")
        val code = r["InstituteCode"].trim()
        val institute = ws.table("institutes").firstOrNull { ws.str(it["Code"]).equals(code, ignoreCase = true) }
            ?: return refuse("Invalid Institute Code")
        val userId = ws.str(student["UserID"])
        val instituteId = ws.str(institute["InstituteID"])
        val member = ws.rows("members", "UserID" to userId, "InstituteID" to instituteId).firstOrNull()
        if (member != null) return refuse(if (member["Status"] == "Accepted") "Already Joined" else "Request Already Sent")
        ws.table("members").add(mutableMapOf("UserID" to userId, "InstituteID" to instituteId, "Status" to "Pending"))
        ws.table("joinRequests").add(mutableMapOf("RequestID" to ws.nextId("joinRequests", "RequestID"),
            "UserID" to userId, "InstituteID" to instituteId,
            "RequestDate" to SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Date())))
        return mapOf("status" to "1", "message" to "Request Sent")
    }

    /** The student's requests that their institute has not accepted yet, newest first. */
    private fun pendingRequests(r: Request): Any {
        val ws = WebService
        val rows = ws.rows("joinRequests", "UserID" to r["StudentID"]).filter { req ->
            ws.rows("members", "UserID" to r["StudentID"], "InstituteID" to ws.str(req["InstituteID"]))
                .any { it["Status"] == "Pending" }
        }.sortedByDescending { ws.str(it["RequestID"]).toLongOrNull() ?: 0L }.mapNotNull { req ->
            ws.rows("institutes", "InstituteID" to ws.str(req["InstituteID"])).firstOrNull()?.let {
                mapOf("InstititeName" to it["Name"], "InstititeCode" to it["Code"], "RequestDate" to req["RequestDate"])
            }
        }
        return mapOf("status" to if (rows.isEmpty()) "0" else "1",
            "message" to if (rows.isEmpty()) "No Pending Request" else "Success", "data" to rows)
    }
}
