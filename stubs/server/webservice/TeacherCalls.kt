/* Part of the web service replacement (see WebService.kt): the teacher's dashboard (today's tests and tasks), the
 * institute's tests and the teacher's batches with their students. (A teacher's institutes, subjects and notification
 * count are answered in DashboardCalls, the document folders in SubjectCalls.) */
package webservice

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

object TeacherCalls {
    fun register(calls: MutableMap<String, (Request) -> Any?>) {
        // The dashboards of students and teachers share these paths: a teacher's request is answered here, a
        // student's by the part registered before (the student dashboard; today's livecasts of both come from
        // LivecastCalls.today there).
        forTeachers(calls, "TodayStudentTest", ::todayTests)
        forTeachers(calls, "TodayStudentTask", ::todayTasks)
        calls["Institute_TestList"] = ::instituteTests
        calls["MyBatch_List_Get"] = ::batches
        calls["MyBatch_List_Get_Student"] = ::batchStudents
    }

    private val ws = WebService
    private const val PAGE = 50
    private val taskDate = DateTimeFormatter.ofPattern("dd/MM/yyyy")

    private fun forTeachers(calls: MutableMap<String, (Request) -> Any?>, path: String, call: (Request) -> Any?) {
        val others = calls[path]
        calls[path] = { r -> if (LivecastCalls.isTeacher(r["UserID"])) call(r) else others?.invoke(r) }
    }

    /** The user's batches in the institute: a teacher's by teacherBatches, a student's by batchStudents. */
    private fun userBatches(userId: String, instituteId: String): List<Row> {
        val links = if (LivecastCalls.isTeacher(userId)) "teacherBatches" else "batchStudents"
        return ws.rows(links, "UserID" to userId)
            .flatMap { ws.rows("batches", "BatchID" to ws.str(it["BatchID"]), "InstituteID" to instituteId) }
    }

    private fun batches(r: Request): Any {
        val data = userBatches(r["UserID"], r["InstituteID"]).map {
            mapOf("id" to ws.str(it["BatchID"]), "name" to it["Name"], "code" to it["Code"],
                "student" to ws.rows("batchStudents", "BatchID" to ws.str(it["BatchID"])).size.toString(),
                "startdate" to it["StartDate"], "enddate" to it["EndDate"])
        }
        return mapOf("status" to if (data.isEmpty()) "0" else "1", "message" to if (data.isEmpty()) "No batch found" else "Success",
            "data" to data)
    }

    /** The students of batch "GroupID", for a user who has that batch. */
    private fun batchStudents(r: Request): Any {
        val batch = userBatches(r["UserID"], r["InstituteID"]).firstOrNull { ws.str(it["BatchID"]) == r["GroupID"] }
            ?: return mapOf("status" to "0", "message" to "Batch not found", "data" to null)
        val data = ws.rows("batchStudents", "BatchID" to ws.str(batch["BatchID"]))
            .mapNotNull { ws.rows("users", "UserID" to ws.str(it["UserID"])).firstOrNull() }
            .map { mapOf("name" to it["Name"], "uid" to ws.str(it["UserID"])) }
        return mapOf("status" to "1", "message" to "Success", "data" to data)
    }

    private fun teaches(userId: String) = ws.rows("teacherSubjects", "UserID" to userId).map { ws.str(it["SubjectID"]) }.toSet()

    private fun subjectName(row: Row) = ws.rows("subjects", "SubjectID" to ws.str(row["SubjectID"])).firstOrNull()?.get("SubjectName")

    /** Where a test or task stands now, between its start and its end. */
    private fun state(start: LocalDateTime, end: LocalDateTime, now: LocalDateTime = LocalDateTime.now()) = when {
        now.isBefore(start) -> "Upcoming"
        now.isAfter(end) -> "Closed"
        else -> "Ongoing"
    }

    private fun today(start: LocalDateTime, end: LocalDateTime): Boolean {
        val day = LocalDate.now().atStartOfDay()
        return start.isBefore(day.plusDays(1)) && !end.isBefore(day)
    }

    /** The tests of the teacher's subjects in the institute (WorkModel entries) that run today. */
    private fun todayTests(r: Request): Any {
        val mine = teaches(r["UserID"])
        val data = ws.rows("tests", "InstituteID" to r["InstituteID"])
            .filter { ws.str(it["SubjectID"]) in mine && today(TestCalls.start(it), TestCalls.end(it)) }
            .sortedBy { TestCalls.start(it) }
            .map {
                mapOf("FK_TestID" to ws.str(it["TestID"]), "CourseID" to ws.str(it["CourseID"]), "Subject" to subjectName(it),
                    "TestName" to it["TestName"], "TestType" to ws.str(it["TestType"]),
                    "startingdate" to TestCalls.shownDate(TestCalls.start(it)), "enddate" to TestCalls.shownDate(TestCalls.end(it)),
                    "assigndate" to TestCalls.shownDate(LocalDate.now().plusDays(ws.str(it["AssignDay"]).toLong()).atTime(9, 0)),
                    "Duration" to if ((ws.str(it["Duration"]).toIntOrNull() ?: 0) > 0) "${ws.str(it["Duration"])} Min" else "No Duration",
                    "ExamStatus" to state(TestCalls.start(it), TestCalls.end(it)))
            }
        return mapOf("status" to "1", "message" to "Success", "data" to data)
    }

    private fun day(offset: Any?): LocalDate = LocalDate.now().plusDays(ws.str(offset).toLong())

    /** The tasks of the teacher's subjects in the institute (WorkModel entries) that run today. */
    private fun todayTasks(r: Request): Any {
        val mine = teaches(r["UserID"])
        val data = ws.rows("tasks", "InstituteID" to r["InstituteID"])
            .filter { ws.str(it["SubjectID"]) in mine && today(day(it["StartDay"]).atStartOfDay(), day(it["EndDay"]).atTime(23, 59)) }
            .sortedBy { ws.str(it["EndDay"]).toLong() }
            .map {
                mapOf("FK_TestID" to ws.str(it["TaskID"]), "CourseID" to ws.str(it["CourseID"]), "Subject" to subjectName(it),
                    "TestName" to it["Name"], "startingdate" to day(it["StartDay"]).format(taskDate),
                    "enddate" to day(it["EndDay"]).format(taskDate), "assigndate" to day(it["AssignDay"]).format(taskDate),
                    "ExamStatus" to "Ongoing")
            }
        return mapOf("status" to "1", "message" to "Success", "data" to data)
    }

    /**
     * Page "CurrentPage" (1 first) of 50 of the institute's tests, newest first, matching "searchtext"; a teacher
     * (type "2") sees those of the subjects they teach.
     */
    private fun instituteTests(r: Request): Any {
        val mine = teaches(r["UserID"])
        val search = r["searchtext"].trim()
        val rows = ws.rows("tests", "InstituteID" to r["InstituteID"]).filter {
            (r["UserTypeID"] != "2" || ws.str(it["SubjectID"]) in mine) &&
                (r["CourseID"] in listOf("", "0") || ws.str(it["CourseID"]) == r["CourseID"]) &&
                (r["SubID"] in listOf("", "0") || ws.str(it["SubjectID"]) == r["SubID"]) &&
                ws.str(it["TestName"]).contains(search, ignoreCase = true)
        }.sortedByDescending { TestCalls.start(it) }
        val page = (r["CurrentPage"].toIntOrNull() ?: 1).coerceAtLeast(1)
        val data = rows.drop((page - 1) * PAGE).take(PAGE).map {
            mapOf("TestName" to it["TestName"], "Subject" to subjectName(it),
                "Status" to state(TestCalls.start(it), TestCalls.end(it)),
                "StartDate" to TestCalls.shownDate(TestCalls.start(it)),
                "Duration" to if ((ws.str(it["Duration"]).toIntOrNull() ?: 0) > 0) "${ws.str(it["Duration"])} Min" else "")
        }
        return mapOf("status" to "1", "data" to data)
    }
}
