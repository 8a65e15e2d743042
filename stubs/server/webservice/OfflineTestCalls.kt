/* Part of the web service replacement (see WebService.kt): offline, schedule and self tests.
 *
 * Tables: schedules (a batch's weekly timetable, WeekDay 1 = Monday), testSchedules (a batch's dated tests,
 * DayOffset days from today), selfTestChapters (BookID, ChapterID of a subject), selfTestQuestions (the
 * question bank: the columns of testQuestions with SubjectID, BookID, ChapterID and the options inline),
 * questionTypes, examTemplates (a course's competitive pattern: one row a section). A self test is made
 * into the tests tables of TestCalls (tests row with SelfTestBy = the student), taken like any test.
 * Offline tests (TestType "6") and their uploaded sheets (testImages) and solution images
 * (testSolutionFiles) are answered by TestCalls' calls. */
package webservice

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale

object OfflineTestCalls {
    fun register(calls: MutableMap<String, (Request) -> Any?>) {
        calls["MyScheduleList"] = ::myScheduleList
        calls["GetTestSchedule"] = ::getTestSchedule
        calls["Self_Test_Course_Subject_Chapter_Get"] = ::chapters
        calls["Self_Test_QuestionType_and_Count"] = ::questionTypeCounts
        calls["Self_Test_Course_Template_Get"] = ::template
        calls["Self_Test_Create"] = ::createSelfTest
        calls["Self_Test_List"] = ::selfTestList
    }

    private val ws = WebService
    private val dateFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy")
    private val clock: DateTimeFormatter = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH)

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
                .sortedWith(compareBy({ (ws.str(it["WeekDay"]).toInt() - today + 7) % 7 }, { LocalTime.parse(ws.str(it["Time"]), clock) }))
                .map {
                    val day = ws.str(it["WeekDay"]).toInt()
                    val (course, subject) = courseAndSubject(ws.str(it["SubjectID"]))
                    mapOf("WeekDay" to DayOfWeek.of(day).getDisplayName(TextStyle.FULL, Locale.ENGLISH),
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

    // ---- self tests ----

    private fun s(row: Row?, k: String) = ws.str(row?.get(k))
    private val failed = mapOf("status" to "0", "message" to "No Question Found", "data" to null)

    /** The student is enrolled in a batch of that course in that institute. */
    private fun enrolled(r: Request): Boolean = ws.rows("batchStudents", "UserID" to r["StudentID"]).any {
        ws.rows("batches", "BatchID" to s(it, "BatchID"), "InstituteID" to r["InstituteID"], "CourseID" to r["CourseID"]).isNotEmpty()
    }

    private fun subjectOf(r: Request, subjectId: String) = ws.rows("subjects", "SubjectID" to subjectId, "CourseID" to r["CourseID"]).firstOrNull()

    private fun typeName(typeId: String) = s(ws.rows("questionTypes", "QueTypeID" to typeId).firstOrNull(), "QueTypeName")

    /** "book|chapter,book|chapter" as pairs; none when empty. */
    private fun chosenChapters(text: String) = text.split(",").filter { it.contains("|") }
        .map { it.substringBefore("|") to it.substringAfter("|") }

    /** The bank's questions of a subject, in the chosen chapters (all chapters when none are named). */
    private fun bank(subjectId: String, chapters: List<Pair<String, String>>) = ws.rows("selfTestQuestions", "SubjectID" to subjectId)
        .filter { q -> chapters.isEmpty() || (s(q, "BookID") to s(q, "ChapterID")) in chapters }
        .sortedBy { s(it, "BankQuestionID").toLong() }

    private fun chapters(r: Request): Any {
        if (!enrolled(r) || subjectOf(r, r["SubjectID"]) == null) return failed
        val data = ws.rows("selfTestChapters", "SubjectID" to r["SubjectID"]).sortedBy { s(it, "SortOrder").toDouble() }
            .map { mapOf("BookID" to s(it, "BookID"), "ChapterID" to s(it, "ChapterID"), "ChapterName" to it["ChapterName"], "isSelected" to "0") }
        return if (data.isEmpty()) failed else mapOf("status" to "1", "message" to "Success", "data" to data)
    }

    /** The question types the chosen chapters hold, with how many questions of each. */
    private fun questionTypeCounts(r: Request): Any {
        val chapters = chosenChapters(r["BookChapterID"])
        if (!enrolled(r) || subjectOf(r, r["SubjectID"]) == null || chapters.isEmpty()) return failed
        val byType = bank(r["SubjectID"], chapters).groupBy { s(it, "QueType") }
        val data = ws.table("questionTypes").map { s(it, "QueTypeID") }.filter { it in byType }.map {
            mapOf("QueTypeID" to it, "QueTypeName" to typeName(it), "QueCount" to byType.getValue(it).size.toString(), "AddQueCount" to "0")
        }
        return if (data.isEmpty()) failed else mapOf("status" to "1", "message" to "Success", "data" to data)
    }

    private fun template(r: Request): Any {
        if (!enrolled(r)) return failed
        val data = ws.rows("examTemplates", "CourseID" to r["CourseID"]).sortedBy { s(it, "SortOrder").toDouble() }.map {
            mapOf("QueTypeID" to s(it, "QueTypeID"), "QueTypeName" to typeName(s(it, "QueTypeID")), "SectionName" to it["SectionName"],
                "Mark" to s(it, "Mark"), "NegativeMark" to s(it, "NegativeMark"), "QueCount" to s(it, "QueCount"),
                "OutOfQueCount" to s(it, "OutOfQueCount"), "SubjectID" to s(it, "SubjectID"),
                "SubjectName" to s(subjectOf(r, s(it, "SubjectID")), "SubjectName"))
        }
        return if (data.isEmpty()) failed else mapOf("status" to "1", "message" to "Success", "data" to data)
    }

    /**
     * Makes a test from the bank: a section per "typeID|count|outOf|mark|negative|subjectID|typeName" of
     * SectionPara, each with the bank's first questions of that subject and type in the chosen chapters.
     * "count of outOf" offers outOf questions of which count are to be answered; empty marks keep the bank's.
     */
    private fun createSelfTest(r: Request): Any {
        val notEnough = mapOf("status" to "0", "data" to null)
        val subject = subjectOf(r, r["SubjectID"])
        if (!enrolled(r) || subject == null) return notEnough
        val chapters = chosenChapters(r["BookChapterID"])
        val sections = r["SectionPara"].split(",").filter { it.isNotBlank() }.map { it.split("|") }
        if (sections.isEmpty() || sections.any { it.size < 7 || (it[1].toIntOrNull() ?: 0) <= 0 }) return notEnough
        val picked = sections.map { p ->
            val count = p[1].toInt()
            val offered = maxOf(count, p[2].toIntOrNull() ?: 0)
            val pool = if (subjectOf(r, p[5]) == null) emptyList() else bank(p[5], chapters).filter { s(it, "QueType") == p[0] }
            if (pool.size < offered) return notEnough
            Triple(p, pool.take(offered), if (count < offered) count.toString() else "")
        }
        val testId = ws.nextId("tests", "TestID")
        val made = ws.rows("tests", "SelfTestBy" to r["StudentID"], "SubjectID" to r["SubjectID"]).size + 1
        val name = "${s(subject, "SubjectName")} Self Test $made"
        val questions = picked.sumOf { it.second.size }
        ws.table("tests").add(mutableMapOf("TestID" to testId, "InstituteID" to r["InstituteID"], "CourseID" to r["CourseID"],
            "SubjectID" to r["SubjectID"], "TestName" to name, "TestType" to "1", "RevisionType" to "", "StartDay" to 0.0,
            "StartTime" to "00:00", "EndDay" to 7.0, "EndTime" to "23:59", "AssignDay" to 0.0, "Duration" to questions.toString(),
            "IsTimeBase" to "0", "PerQueTime" to "0", "Hint" to "0", "NoOfHint" to "0", "IsDeclared" to "True",
            "TestGuid" to "t$testId-self", "Instruction" to "", "GeneralInstruction" to emptyList<Any>(), "SelfTestBy" to r["StudentID"]))
        var srNo = 0
        picked.forEachIndexed { i, (p, pool, limit) ->
            val sectionId = ws.nextId("testSections", "SectionID")
            ws.table("testSections").add(mutableMapOf("SectionID" to sectionId, "TestID" to testId, "Name" to p[6].ifEmpty { typeName(p[0]) },
                "Instruction" to "", "Detail" to "", "AttemptLimit" to limit, "SortOrder" to (i + 1).toDouble()))
            pool.forEach { q ->
                val questionId = ws.nextId("testQuestions", "QuestionID")
                ws.table("testQuestions").add(mutableMapOf("QuestionID" to questionId, "TestID" to testId, "SectionID" to sectionId,
                    "SrNo" to (++srNo).toDouble(), "QueType" to s(q, "QueType"), "Title" to q["Title"],
                    "Mark" to p[3].ifEmpty { s(q, "Mark") }, "NegMark" to p[4].ifEmpty { s(q, "NegMark") }, "Answer" to s(q, "Answer"),
                    "Hint" to s(q, "Hint"), "HintMore" to s(q, "HintMore"), "Explanation" to s(q, "Explanation"),
                    "Remarks" to s(q, "Remarks"), "BankQuestionID" to s(q, "BankQuestionID")))
                ((q["Options"] as? List<*>) ?: emptyList<Any>()).forEach { o ->
                    o as Map<*, *>
                    ws.table("testOptions").add(mutableMapOf("McqID" to ws.nextId("testOptions", "McqID"), "QuestionID" to questionId,
                        "Title" to o["Title"], "IsCorrect" to ws.str(o["IsCorrect"])))
                }
            }
        }
        val testStudentId = ws.nextId("testAttempts", "TestStudentID")
        ws.table("testAttempts").add(mutableMapOf("TestStudentID" to testStudentId, "TestID" to testId, "UserID" to r["StudentID"],
            "StatusID" to "1", "UsedSeconds" to 0.0, "IsAutoSubmit" to "0", "Guid" to "a$testStudentId-self"))
        return mapOf("status" to "1", "data" to mapOf("TestID" to testId, "TestStudentID" to testStudentId, "TestName" to name))
    }

    /** The student's self tests in the institute, newest first, a page of 50, filtered by name. */
    private fun selfTestList(r: Request): Any {
        val search = r["searchtext"].trim()
        val mine = ws.rows("testAttempts", "UserID" to r["UserID"]).mapNotNull { a ->
            val t = TestCalls.test(s(a, "TestID")) ?: return@mapNotNull null
            if (s(t, "SelfTestBy") != r["UserID"] || s(t, "InstituteID") != r["InstituteID"]) return@mapNotNull null
            if (search.isNotEmpty() && !s(t, "TestName").contains(search, ignoreCase = true)) return@mapNotNull null
            a to t
        }.sortedByDescending { s(it.second, "TestID").toLong() }
        val page = (r["CurrentPage"].toIntOrNull() ?: 1).coerceAtLeast(1)
        return mapOf("status" to "1", "message" to "Success",
            "data" to mine.drop((page - 1) * 50).take(50).map { TestCalls.listEntry(it.first, it.second) })
    }
}
