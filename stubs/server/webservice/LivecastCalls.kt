/* Part of the web service replacement (see WebService.kt): livecasts. */
package webservice

import java.net.URLEncoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/**
 * Table "livecasts": one row per livecast of an institute's course and subject, given by its teacher (TeacherID).
 * Its time is stored relative to the moment of the call (StartOffsetMinutes, DurationMinutes), so some are live
 * now, some upcoming and some past on any day. Started is "1" once the teacher has started it (students can join
 * only then); Recording is "1" when a past one has a recording to play back.
 */
object LivecastCalls {
    fun register(calls: MutableMap<String, (Request) -> Any?>) {
        calls["LiveCast_Get_List_New"] = ::list
        calls["LiveCast_Detail"] = ::detail
        calls["LiveCast_Start"] = ::start
    }

    private val ws = WebService
    private const val PAGE = 50
    private const val HOST = "https://livecast.streamhost.example/"
    private val shown = DateTimeFormatter.ofPattern("dd/MM/yyyy hh:mm a")

    fun isTeacher(userId: String) = ws.str(ws.rows("users", "UserID" to userId).firstOrNull()?.get("UserType")) in setOf("2", "3")

    private fun startOf(row: Row, now: LocalDateTime): LocalDateTime =
        now.plusMinutes((row["StartOffsetMinutes"] as Number).toLong())

    private fun endOf(row: Row, now: LocalDateTime): LocalDateTime =
        startOf(row, now).plusMinutes((row["DurationMinutes"] as Number).toLong())

    private fun now(): LocalDateTime = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES)

    /** The livecasts a user sees in an institute: a teacher's own, a student's for the courses of their batches. */
    fun visible(userId: String, instituteId: String): List<Row> {
        val rows = ws.rows("livecasts", "InstituteID" to instituteId)
        if (isTeacher(userId)) return rows.filter { ws.str(it["TeacherID"]) == userId }
        val courses = ws.rows("batchStudents", "UserID" to userId)
            .flatMap { b -> ws.rows("batches", "BatchID" to ws.str(b["BatchID"]), "InstituteID" to instituteId) }
            .map { ws.str(it["CourseID"]) }.toSet()
        return rows.filter { ws.str(it["CourseID"]) in courses }
    }

    /**
     * One list entry (LivecastPojo) with its state for this user now: before its time "Pending"; in its time
     * "Running" once the teacher has started it, else "Start" for the teacher and "Pending" for students; after
     * its time "Closed", with Playback "1" when there is a recording.
     */
    fun item(row: Row, userId: String, now: LocalDateTime = now()): Map<String, Any?> {
        val start = startOf(row, now)
        val (isStart, name) = when {
            now.isBefore(start) -> "0" to "Pending"
            now.isBefore(endOf(row, now)) -> when {
                ws.str(row["Started"]) == "1" -> "1" to "Running"
                isTeacher(userId) -> "0" to "Start"
                else -> "0" to "Pending"
            }
            else -> "2" to "Closed"
        }
        val subject = ws.rows("subjects", "SubjectID" to ws.str(row["SubjectID"])).firstOrNull()
        return mapOf(
            "ID" to ws.str(row["LiveCastID"]), "Name" to row["Name"], "Subject" to subject?.get("SubjectName"),
            "StartTime" to start.format(shown), "IsStart" to isStart, "IsStartName" to name,
            "Playback" to if (isStart == "2" && ws.str(row["Recording"]) == "1") "1" else "0"
        )
    }

    /** Today's livecasts of a user (those whose time touches today), earliest first: the dashboards' list. */
    fun today(userId: String, instituteId: String): List<Map<String, Any?>> {
        val now = now()
        val dayStart = LocalDate.now().atStartOfDay()
        return visible(userId, instituteId)
            .filter { startOf(it, now).isBefore(dayStart.plusDays(1)) && endOf(it, now).isAfter(dayStart) }
            .sortedBy { startOf(it, now) }
            .map { item(it, userId, now) }
    }

    private fun given(value: String) = value.isNotEmpty() && value != "0"

    /** Page "pageIndex" (1 first) of 50: live ones first, then upcoming, then past ones newest first. */
    private fun list(r: Request): Any {
        val now = now()
        val title = r["Title"].trim()
        val rows = visible(r["UserID"], r["InstituteID"]).filter {
            (!given(r["CourseID"]) || ws.str(it["CourseID"]) == r["CourseID"]) &&
                (!given(r["SubjectID"]) || ws.str(it["SubjectID"]) == r["SubjectID"]) &&
                (title.isEmpty() || ws.str(it["Name"]).contains(title, ignoreCase = true))
        }
        val (past, coming) = rows.partition { !endOf(it, now).isAfter(now) }
        val ordered = coming.sortedBy { startOf(it, now) } + past.sortedByDescending { startOf(it, now) }
        val page = (r["pageIndex"].toIntOrNull() ?: 1).coerceAtLeast(1)
        return ordered.drop((page - 1) * PAGE).take(PAGE).map { item(it, r["UserID"], now) }
    }

    private fun detail(r: Request): Any {
        val row = ws.rows("livecasts", "LiveCastID" to r["LiveCastID"]).firstOrNull()
            ?: return mapOf("status" to "0", "message" to "Livecast not found", "data" to null)
        return mapOf("status" to "1", "message" to "Success",
            "data" to mapOf("name" to row["Name"], "description" to row["Description"]))
    }

    private fun refuse(msg: String) = mapOf("status" to "0", "msg" to msg, "data" to null)

    /**
     * Starts (teacher) or joins (student) a livecast and gives the stream page's address; a past one with a
     * recording gives its playback address. A student can join only after the teacher has started it.
     */
    private fun start(r: Request): Any {
        val row = ws.rows("livecasts", "LiveCastID" to r["LiveCastID"]).firstOrNull() ?: return refuse("Livecast not found")
        val userId = r["UserID"]
        if (visible(userId, ws.str(row["InstituteID"])).none { it === row }) return refuse("This livecast is not yours")
        val now = now()
        val meeting = "LC" + ws.str(row["LiveCastID"])
        if (!now.isBefore(endOf(row, now))) {
            return if (ws.str(row["Recording"]) == "1")
                mapOf("status" to "1", "msg" to "Success", "data" to HOST + "playback/presentation/2.3/$meeting")
            else refuse("Livecast is over")
        }
        if (now.isBefore(startOf(row, now))) return refuse("Livecast has not started yet")
        val teacher = isTeacher(userId)
        if (teacher) row["Started"] = "1"
        else if (ws.str(row["Started"]) != "1") return refuse("Wait for moderator to begin")
        val name = URLEncoder.encode(r["Name"].ifEmpty { ws.str(ws.rows("users", "UserID" to userId).first()["Name"]) }, "UTF-8")
        val role = if (teacher) "MODERATOR" else "VIEWER"
        return mapOf("status" to "1", "msg" to "Success",
            "data" to HOST + "bigbluebutton/api/join?meetingID=$meeting&fullName=$name&role=$role")
    }
}
