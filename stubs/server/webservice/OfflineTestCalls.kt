/* Part of the web service replacement (see WebService.kt): offline, schedule and self tests. */
package webservice

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale

object OfflineTestCalls {
    fun register(calls: MutableMap<String, (Request) -> Any?>) {
        calls["MyScheduleList"] = ::myScheduleList
        calls["GetTestSchedule"] = ::getTestSchedule
    }

    private val ws = WebService
    private val dateFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy")

    /** The batches a user sees in an institute: a teacher's own batches, a student's enrolled ones. */
    private fun userBatches(userId: String, userType: String, instituteId: String): List<Row> {
        val links = if (userType == "2" || userType == "3") ws.rows("teacherBatches", "UserID" to userId)
                    else ws.rows("batchStudents", "UserID" to userId)
        return links.mapNotNull { ws.rows("batches", "BatchID" to ws.str(it["BatchID"]), "InstituteID" to instituteId).firstOrNull() }
    }

    private fun courseAndSubject(subjectId: String): Pair<String, String> {
        val subject = ws.rows("subjects", "SubjectID" to subjectId).firstOrNull()
        val course = ws.rows("courses", "CourseID" to ws.str(subject?.get("CourseID"))).firstOrNull()
        return ws.str(course?.get("CourseName")) to ws.str(subject?.get("SubjectName"))
    }

    /** The user's batches, each with its weekly timetable from today on; today's rows are marked. */
    private fun myScheduleList(r: Request): Any {
        val today = LocalDate.now().dayOfWeek.value
        return userBatches(r["UserID"], r["UserTypeID"], r["InstituteID"]).map { batch ->
            val batchId = ws.str(batch["BatchID"])
            val schedules = ws.rows("schedules", "BatchID" to batchId)
                .sortedWith(compareBy({ (ws.str(it["WeekDay"]).toInt() - today + 7) % 7 }, { ws.str(it["Time"]) }))
                .map {
                    val day = ws.str(it["WeekDay"]).toInt()
                    val (course, subject) = courseAndSubject(ws.str(it["SubjectID"]))
                    mapOf("WeekDay" to java.time.DayOfWeek.of(day).getDisplayName(TextStyle.FULL, Locale.ENGLISH),
                        "course" to course, "subject" to subject, "time" to it["Time"],
                        "IsToday" to if (day == today) "1" else "0")
                }
            mapOf("GroupID" to batchId, "GroupName" to batch["Name"], "Schedules" to schedules,
                "IsTestSchedule" to if (ws.rows("testSchedules", "BatchID" to batchId).isEmpty()) "0" else "1")
        }
    }

    /** A batch's scheduled tests by date, the nearest first. */
    private fun getTestSchedule(r: Request): Any =
        ws.rows("testSchedules", "BatchID" to r["GroupID"]).sortedBy { ws.str(it["DayOffset"]).toLong() }.map {
            val (course, subject) = courseAndSubject(ws.str(it["SubjectID"]))
            mapOf("name" to it["Name"], "course" to course, "subject" to subject,
                "date" to LocalDate.now().plusDays(ws.str(it["DayOffset"]).toLong()).format(dateFormat))
        }
}
