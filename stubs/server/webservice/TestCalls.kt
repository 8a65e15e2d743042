/* Part of the web service replacement (see WebService.kt): online and revision tests.
 *
 * Tables: tests (one row a test; StartDay/EndDay/AssignDay are day offsets from today, turned into dates
 * here, so "today" holds on any day; TestType "6" offline, "7" classroom, "20" revision, others one by
 * one; Duration in minutes, "0" for none), testSections, testQuestions (Mark, NegMark; Answer for the
 * kinds without options), testOptions (IsCorrect "1"), testAttempts (a test given to a student:
 * TestStudentID, StatusID "1" start, "2" started, "3" submitted, "5" submitted and declared; UsedSeconds),
 * testAnswers (one row a student and question: Answer, Visited, Review, HintUsed, TakenTime), testImages
 * (ID, TestStudentID, SectionID, FileName), testSolutionFiles (TestID, FileName), revisionTests,
 * revisionQuestions (Options inline), revisionAttempts (Status "Open"/"Submitted"), revisionAnswers.
 * Optional: tests.ImageFiles ([{sr, imgurl}], an offline test's paper) and testSections.Detail.
 * Marks are computed from the stored answers: a right answer earns Mark, a wrong one loses NegMark, an
 * unanswered one scores 0. */
package webservice

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale

object TestCalls {
    private val ws = WebService
    private const val PAGE_SIZE = 50
    private val shown = DateTimeFormatter.ofPattern("dd MMM yyyy hh:mm a", Locale.US)

    fun register(calls: MutableMap<String, (Request) -> Any?>) {
        calls["Student_TestList"] = ::testList
        calls["Test_Instruction"] = ::instruction
        calls["Test_Start_Check"] = ::startCheck
        calls["Test_Detail_Full"] = ::detail
        calls["InsertTestAnswer"] = ::insertAnswer
        calls["SetVisited"] = { r -> answerFlag(r, "Visited") }
        calls["SetReview"] = { r -> answerFlag(r, "Review") }
        calls["InsertHintUsed"] = ::hintUsed
        calls["InsertQueTakenTime"] = ::queTakenTime
        calls["InsertUpdateTestTimer"] = ::testTimer
        calls["TestQueStatistics"] = ::statistics
        calls["SubmitTest"] = ::submit
        calls["Test_Status_Check"] = ::statusCheck
        calls["TestResultSummary"] = ::summary
        calls["Test_Solution_File"] = ::solutionFiles
        calls["GetTestStudentImage"] = ::images
        calls["UploadTestLiteImage"] = ::addImage
        calls["RemoveTestLiteImage"] = ::removeImage
        calls["GetRevisionTest"] = ::revisionList
        calls["Learning_Courses_Work_Revision_detail"] = ::revisionDetail
        calls["InsertRevisionAnswer"] = ::revisionAnswer
        calls["SubmitRevision"] = ::revisionSubmit
        calls["ShowRevisionVideo"] = ::revisionVideoShown
        calls["TestStudentReport.aspx"] = ::reportPage
        calls["TestStudentTimeReport.aspx"] = ::timeReportPage
    }

    // ---- reading the tables ----

    fun test(id: String): Row? = ws.rows("tests", "TestID" to id).firstOrNull()
    fun attempt(id: String): Row? = ws.rows("testAttempts", "TestStudentID" to id).firstOrNull()
    private fun s(row: Row?, k: String) = ws.str(row?.get(k))
    private fun num(v: String) = v.toDoubleOrNull() ?: 0.0
    private fun blank(v: String?) = v == null || v.isBlank() || v == "null"

    /** 3.0 -> "3", 3.5 -> "3.5", -0.5 -> "-0.5" */
    fun fmt(d: Double): String = if (d % 1.0 == 0.0) d.toLong().toString()
        else java.math.BigDecimal(d).setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

    private fun at(day: String, time: String): LocalDateTime =
        LocalDate.now().plusDays(num(day).toLong()).atTime(if (time.isEmpty()) LocalTime.MIDNIGHT else LocalTime.parse(time))
    fun start(test: Row): LocalDateTime = at(s(test, "StartDay"), s(test, "StartTime"))
    /** The end time names the last minute that the test runs. */
    fun end(test: Row): LocalDateTime = at(s(test, "EndDay"), s(test, "EndTime").ifEmpty { "23:59" }).plusMinutes(1).minusNanos(1)
    fun shownDate(t: LocalDateTime): String = t.format(shown)

    fun sections(testId: String) = ws.rows("testSections", "TestID" to testId).sortedBy { num(s(it, "SortOrder")) }
    fun questions(sectionId: String) = ws.rows("testQuestions", "SectionID" to sectionId).sortedBy { num(s(it, "SrNo")) }
    fun allQuestions(testId: String) = sections(testId).flatMap { questions(s(it, "SectionID")) }
    private fun options(questionId: String) = ws.rows("testOptions", "QuestionID" to questionId)
    private fun answer(tsid: String, qid: String) = ws.rows("testAnswers", "TestStudentID" to tsid, "QuestionID" to qid).firstOrNull()

    private fun answerRow(tsid: String, q: Row): Row = ws.rowOrNew("testAnswers", "TestStudentID" to tsid, "QuestionID" to s(q, "QuestionID")) {
        mapOf("SectionID" to s(q, "SectionID"), "Answer" to "", "Visited" to "0", "Review" to "0", "HintUsed" to "0", "TakenTime" to 0.0) }

    /** The right answer: the sorted ids of the right options, or the question's own Answer. */
    fun key(q: Row): String = if (s(q, "QueType") == "1" || s(q, "QueType") == "7")
        options(s(q, "QuestionID")).filter { s(it, "IsCorrect") == "1" }.map { s(it, "McqID") }
            .sortedBy { it.toLongOrNull() ?: 0L }.joinToString(",")
        else s(q, "Answer")

    /** true right, false wrong, null unanswered. */
    fun verdict(q: Row, given: String?): Boolean? {
        if (blank(given)) return null
        val g = given!!.trim()
        val k = key(q)
        return when (s(q, "QueType")) {
            "1", "7" -> g.split(",").map { it.trim() }.filter { it.isNotEmpty() }.toSet() == k.split(",").toSet()
            "8" -> g.toDoubleOrNull() != null && g.toDoubleOrNull() == k.toDoubleOrNull()
            else -> g.equals(k.trim(), ignoreCase = true)
        }
    }

    fun markOf(q: Row, given: String?): Double = when (verdict(q, given)) {
        true -> num(s(q, "Mark")); false -> -num(s(q, "NegMark")); null -> 0.0
    }

    /** The marks a section can give: all its questions, or the best AttemptLimit of them. */
    private fun sectionTotal(section: Row): Double {
        val marks = questions(s(section, "SectionID")).map { num(s(it, "Mark")) }.sortedDescending()
        val limit = s(section, "AttemptLimit").toIntOrNull() ?: marks.size
        return marks.take(limit).sum()
    }

    fun totalMark(testId: String) = sections(testId).sumOf { sectionTotal(it) }

    class Score(val obtained: Double, val correct: Int, val incorrect: Int, val unanswered: Int, val total: Int)

    fun result(attempt: Row, sectionId: String? = null): Score {
        val tsid = s(attempt, "TestStudentID")
        val qs = allQuestions(s(attempt, "TestID")).filter { sectionId == null || s(it, "SectionID") == sectionId }
        val verdicts = qs.map { verdict(it, s(answer(tsid, s(it, "QuestionID")), "Answer")) }
        val obtained = qs.sumOf { markOf(it, s(answer(tsid, s(it, "QuestionID")), "Answer")) }
        return Score(obtained, verdicts.count { it == true }, verdicts.count { it == false }, verdicts.count { it == null }, qs.size)
    }

    private fun submitted(attempt: Row) = s(attempt, "StatusID") == "3" || s(attempt, "StatusID") == "5"

    /** The status the lists show: its id and name. */
    fun status(attempt: Row, test: Row): Pair<String, String> = when {
        submitted(attempt) -> if (s(test, "IsDeclared") == "True") "5" to "Result" else "3" to "Not Declare"
        LocalDateTime.now().isAfter(end(test)) -> "4" to "Lapsed"
        s(attempt, "StatusID") == "2" -> "2" to "Pending"
        else -> "1" to "Start"
    }

    private fun resultShown(attempt: Row, test: Row) = status(attempt, test).first == "5"

    fun percent(obtained: Double, total: Double) = if (total == 0.0) "0" else fmt(obtained * 100 / total)

    fun rank(attempt: Row): Int {
        val mine = result(attempt).obtained
        return 1 + ws.rows("testAttempts", "TestID" to s(attempt, "TestID"))
            .count { submitted(it) && result(it).obtained > mine }
    }

    /** Seconds as m:ss. */
    private fun clock(seconds: Long) = "%d:%02d".format(seconds / 60, seconds % 60)

    private fun duration(test: Row) = if (num(s(test, "Duration")) > 0) "${s(test, "Duration")} Min" else "No Duration"

    /** One entry of a student's test list (WorkModel.Datum). */
    fun listEntry(attempt: Row, test: Row): Map<String, Any?> {
        val (statusId, statusName) = status(attempt, test)
        val subject = ws.rows("subjects", "SubjectID" to s(test, "SubjectID")).firstOrNull()
        val course = ws.rows("courses", "CourseID" to s(test, "CourseID")).firstOrNull()
        val declared = statusId == "5"
        val r = if (declared) result(attempt) else null
        val total = totalMark(s(test, "TestID"))
        return mapOf(
            "PK_Test_Student_ID" to s(attempt, "TestStudentID"), "FK_UserID" to s(attempt, "UserID"),
            "FK_TestID" to s(test, "TestID"), "CourseID" to s(test, "CourseID"), "Course" to course?.get("CourseName"),
            "Subject" to subject?.get("SubjectName"), "TestName" to test["TestName"], "TestGuID" to test["TestGuid"],
            "TotalQue" to allQuestions(s(test, "TestID")).size.toString(), "TestStatusID" to statusId,
            "startingdate" to shownDate(start(test)), "enddate" to shownDate(end(test)),
            "assigndate" to shownDate(at(s(test, "AssignDay"), "09:00")), "TestType" to s(test, "TestType"),
            "TestObtainMark" to r?.let { fmt(it.obtained) }, "TestMark" to fmt(total), "TotalMark" to fmt(total),
            "Per" to r?.let { percent(it.obtained, total) }, "Duration" to duration(test),
            "ColorCode" to subject?.get("Color"), "IsRevision" to if (s(test, "TestType") == "20") "1" else "0",
            "TotalRevisionTest" to ws.rows("revisionTests", "TestID" to s(test, "TestID")).size.toString(),
            "isDeclared" to s(test, "IsDeclared"), "ExamStatus" to statusName, "Status" to statusName,
            "RevisionType" to s(test, "RevisionType"),
            "NegativeMarking" to if (allQuestions(s(test, "TestID")).any { num(s(it, "NegMark")) > 0 }) "1" else "0",
            "IsInstruction" to if (blank(s(test, "Instruction"))) "0" else "1", "IsTimeBase" to s(test, "IsTimeBase"),
            "lcmyworkvideolist" to emptyList<Any>()
        )
    }

    // ---- tests ----

    private fun testList(r: Request): Any {
        val search = r["searchtext"].trim()
        val mine = ws.rows("testAttempts", "UserID" to r["UserID"]).mapNotNull { a ->
            val t = test(s(a, "TestID")) ?: return@mapNotNull null
            if (s(t, "InstituteID") != r["InstituteID"]) return@mapNotNull null
            if (r["CourseID"].isNotEmpty() && s(t, "CourseID") != r["CourseID"]) return@mapNotNull null
            if (r["SubID"].isNotEmpty() && s(t, "SubjectID") != r["SubID"]) return@mapNotNull null
            if (search.isNotEmpty() && !s(t, "TestName").contains(search, ignoreCase = true)) return@mapNotNull null
            a to t
        }.sortedByDescending { start(it.second) }
        val page = (r["CurrentPage"].toIntOrNull() ?: 1).coerceAtLeast(1)
        val rows = mine.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).map { listEntry(it.first, it.second) }
        return mapOf("status" to "1", "message" to "Success", "data" to rows)
    }

    /** The attempt named by TestStudentID, when it is one of TestID. */
    private fun attemptOf(r: Request): Pair<Row, Row>? {
        val a = attempt(r["TestStudentID"]) ?: return null
        if (r["TestID"].isNotEmpty() && s(a, "TestID") != r["TestID"]) return null
        return a to (test(s(a, "TestID")) ?: return null)
    }

    private fun instruction(r: Request): Any {
        val (_, t) = attemptOf(r) ?: return mapOf("data" to null)
        val id = s(t, "TestID")
        return mapOf("data" to mapOf(
            "TestDate" to shownDate(start(t)), "EndDate" to shownDate(end(t)),
            "duration" to if (num(s(t, "Duration")) > 0) duration(t) else "",
            "TotalQue" to allQuestions(id).size.toString(), "marks" to fmt(totalMark(id)),
            "instruction" to s(t, "Instruction"),
            "GeneralInstruction" to ((t["GeneralInstruction"] as? List<*>) ?: emptyList<Any>()).map { mapOf("title" to it) }))
    }

    private fun startCheck(r: Request): Any {
        val (a, t) = attemptOf(r) ?: return mapOf("message" to "No such test")
        val now = LocalDateTime.now()
        return mapOf("message" to when {
            submitted(a) -> "Test already submitted"
            now.isBefore(start(t)) -> "Test Not Started"
            now.isAfter(end(t)) -> "Test time is over"
            else -> "Success"
        })
    }

    private fun detail(r: Request): Any {
        val (a, t) = attemptOf(r) ?: return mapOf("status" to "0", "message" to "No such test", "data" to null)
        val tsid = s(a, "TestStudentID")
        val id = s(t, "TestID")
        val shown = resultShown(a, t)
        val sectionList = sections(id).map { sec ->
            val qs = questions(s(sec, "SectionID"))
            val given = qs.map { s(answer(tsid, s(it, "QuestionID")), "Answer") }
            mapOf(
                "SectionID" to s(sec, "SectionID"), "name" to sec["Name"], "instruction" to sec["Instruction"],
                "SecDetail" to sec["Detail"], "notes" to "", "mark" to fmt(sectionTotal(sec)),
                "OutOfQuestion" to qs.size.toString(),
                "TotalQuestion" to (s(sec, "AttemptLimit").toIntOrNull() ?: qs.size).toString(),
                "AttemptedQuestion" to given.count { !blank(it) }.toString(),
                "CorrectAnswerCount" to if (shown) qs.indices.count { verdict(qs[it], given[it]) == true }.toString() else "0",
                "SecQueList" to qs.map { question(it, answer(tsid, s(it, "QuestionID")), shown) })
        }
        val used = ws.rows("testAnswers", "TestStudentID" to tsid, "HintUsed" to "1").size
        val seconds = (num(s(t, "Duration")) * 60 - num(s(a, "UsedSeconds"))).toLong().coerceAtLeast(0)
        return mapOf("status" to "1", "message" to "Success", "data" to mapOf(
            "name" to t["TestName"], "testtype" to s(t, "TestType"), "duration" to s(t, "Duration").ifEmpty { "0" },
            "remainduration" to seconds.toString(), "timeduration" to s(t, "PerQueTime"), "isTimeBase" to s(t, "IsTimeBase"),
            "hint" to s(t, "Hint"), "noofhint" to s(t, "NoOfHint"), "usedhint" to used.toString(),
            "totalque" to allQuestions(id).size.toString(), "totalmark" to fmt(totalMark(id)), "ortype" to "",
            "course" to ws.rows("courses", "CourseID" to s(t, "CourseID")).firstOrNull()?.get("CourseName"),
            "subject" to ws.rows("subjects", "SubjectID" to s(t, "SubjectID")).firstOrNull()?.get("SubjectName"),
            "SectionList" to sectionList, "ImageFileList" to (t["ImageFiles"] ?: emptyList<Any>())))
    }

    /** One question of Test_Detail_Full; the right answers only once the result is declared. */
    private fun question(q: Row, a: Row?, shown: Boolean): Map<String, Any?> {
        val qid = s(q, "QuestionID")
        val given = s(a, "Answer")
        val chosen = given.split(",").map { it.trim() }.toSet()
        val times = ws.rows("testAnswers", "QuestionID" to qid).map { num(s(it, "TakenTime")) }.filter { it > 0 }
        val m = mutableMapOf<String, Any?>(
            "queid" to qid, "secid" to s(q, "SectionID"), "Test_Que_ID" to qid, "srno" to s(q, "SrNo"),
            "title" to q["Title"], "contenttop" to "", "quetype" to s(q, "QueType"), "mark" to s(q, "Mark"),
            "hint" to q["Hint"], "hintmore" to q["HintMore"], "hintused" to s(a, "HintUsed").ifEmpty { "0" },
            "givenanswer" to given, "takentime" to fmt(num(s(a, "TakenTime"))), "visited" to s(a, "Visited").ifEmpty { "0" },
            "review" to s(a, "Review").ifEmpty { "0" }, "isflag" to "0", "isSelected" to false,
            "AveTime" to if (times.isEmpty()) "0" else fmt(Math.round(times.average()).toDouble()),
            "mcqlist" to options(qid).map { o ->
                mapOf("McqID" to s(o, "McqID"), "McqQueID" to qid, "mcqtitle" to o["Title"], "mcqcontent" to "",
                    "isselected" to if (s(o, "McqID") in chosen) "1" else "0",
                    "iscorrect" to if (!shown) null else if (s(o, "IsCorrect") == "1") "True" else "False")
            })
        if (shown) {
            val v = verdict(q, given)
            m["Answer"] = key(q)
            m["explaination"] = q["Explanation"]
            m["rm"] = q["Remarks"]
            m["obtainmark"] = fmt(markOf(q, given))
            m["isquecorrect"] = when (v) { true -> "1"; false -> "0"; null -> "" }
        }
        return m
    }

    /** The attempt for an answer-like write: it must be the user's (when UserId is sent) and still open. */
    private fun openAttempt(r: Request): Pair<Row, Row>? {
        val (a, t) = attemptOf(r) ?: return null
        if (r.form.containsKey("UserId") && s(a, "UserID") != r["UserId"]) return null
        if (submitted(a)) return null
        return a to t
    }

    private fun questionOf(t: Row, r: Request): Row? =
        allQuestions(s(t, "TestID")).firstOrNull { s(it, "QuestionID") == r["QuestionID"].ifEmpty { r["QueID"] } }

    private fun started(a: Row) { if (s(a, "StatusID") == "1") a["StatusID"] = "2" }

    private val refused = mapOf("status" to "0", "message" to "Not allowed")

    private fun insertAnswer(r: Request): Any {
        val (a, t) = openAttempt(r) ?: return refused
        val q = questionOf(t, r) ?: return refused
        answerRow(s(a, "TestStudentID"), q)["Answer"] = r["Answer"]
        started(a)
        return mapOf("status" to "1", "message" to "Success")
    }

    /** SetVisited marks the question visited; SetReview turns its review mark on or off. */
    private fun answerFlag(r: Request, column: String): Any {
        val (a, t) = openAttempt(r) ?: return refused
        val q = questionOf(t, r) ?: return refused
        val row = answerRow(s(a, "TestStudentID"), q)
        row[column] = if (column == "Review" && s(row, "Review") == "1") "0" else "1"
        return mapOf("status" to "1")
    }

    private fun hintUsed(r: Request): Any {
        val (a, t) = openAttempt(r) ?: return refused
        val q = questionOf(t, r) ?: return refused
        val used = ws.rows("testAnswers", "TestStudentID" to s(a, "TestStudentID"), "HintUsed" to "1")
        if (s(t, "Hint") != "1" || blank(s(q, "Hint")) && blank(s(q, "HintMore")) ||
            used.none { s(it, "QuestionID") == s(q, "QuestionID") } && used.size >= num(s(t, "NoOfHint"))) return refused
        answerRow(s(a, "TestStudentID"), q)["HintUsed"] = "1"
        return mapOf("status" to "1")
    }

    private fun queTakenTime(r: Request): Any {
        val (a, t) = openAttempt(r) ?: return refused
        val q = questionOf(t, r) ?: return refused
        val row = answerRow(s(a, "TestStudentID"), q)
        row["TakenTime"] = num(s(row, "TakenTime")) + num(r["QueTakenTime"])
        return mapOf("status" to "1")
    }

    private fun testTimer(r: Request): Any {
        val (a, _) = openAttempt(r) ?: return mapOf("message" to "Not allowed")
        a["UsedSeconds"] = num(s(a, "UsedSeconds")) + num(r["sec"])
        started(a)
        return mapOf("message" to "Success")
    }

    private fun statistics(r: Request): Any {
        val (a, t) = attemptOf(r) ?: return mapOf("status" to "0", "data" to null)
        val qs = allQuestions(s(t, "TestID"))
        val answered = qs.count { !blank(s(answer(s(a, "TestStudentID"), s(it, "QuestionID")), "Answer")) }
        return mapOf("status" to "1", "data" to mapOf("TotalQuestion" to qs.size.toString(),
            "Answerd" to answered.toString(), "Unanswerd" to (qs.size - answered).toString()))
    }

    private fun submit(r: Request): Any {
        val (a, t) = openAttempt(r) ?: return refused
        a["StatusID"] = if (s(t, "IsDeclared") == "True") "5" else "3"
        a["IsAutoSubmit"] = r["isAutoSubmit"].ifEmpty { "0" }
        a["SubmittedAt"] = shownDate(LocalDateTime.now())
        return mapOf("status" to "1", "message" to "Success")
    }

    private fun statusCheck(r: Request): Any {
        val (a, t) = attemptOf(r) ?: return mapOf("status" to "0", "data" to null)
        val (id, name) = status(a, t)
        return mapOf("status" to "1", "data" to mapOf("StatusId" to id, "StatusName" to name, "swr" to if (id == "5") "1" else "0"))
    }

    private fun summary(r: Request): Any {
        val a = attempt(r["StudentTestID"]) ?: return mapOf("status" to "0", "message" to "No such test", "data" to null)
        val t = test(s(a, "TestID")) ?: return mapOf("status" to "0", "message" to "No such test", "data" to null)
        if (!submitted(a)) return mapOf("status" to "0", "message" to "Test not submitted", "data" to null)
        val id = s(t, "TestID")
        val res = result(a)
        val total = totalMark(id)
        val used = num(s(a, "UsedSeconds")).toLong()
        return mapOf("status" to "1", "message" to "Success", "data" to mapOf(
            "Guid" to a["Guid"], "CourseID" to s(t, "CourseID"), "TotalQuestion" to res.total.toString(),
            "TotalTime" to duration(t), "TakenTime" to clock(used),
            "Correct" to res.correct.toString(), "Incorrect" to res.incorrect.toString(), "Unanswerd" to res.unanswered.toString(),
            "ObtainMark" to fmt(res.obtained), "TotalMark" to fmt(total), "Per" to percent(res.obtained, total),
            "Rank" to rank(a).toString(),
            "markbreakup" to sections(id).map { sec ->
                mapOf("Name" to sec["Name"], "Mark" to "${fmt(result(a, s(sec, "SectionID")).obtained)}/${fmt(sectionTotal(sec))}")
            }))
    }

    private fun solutionFiles(r: Request): Any {
        if (test(r["TestID"]) == null) return mapOf("status" to "0", "data" to null)
        return mapOf("status" to "1", "data" to ws.rows("testSolutionFiles", "TestID" to r["TestID"]).map { mapOf("filename" to it["FileName"]) })
    }

    // ---- the report pages of a submitted attempt ----

    /** "TSID"'s report: each question's result, or with "Chap=1" each section's. */
    private fun reportPage(r: Request): String? {
        val a = attempt(r["TSID"])?.takeIf { submitted(it) } ?: return null
        val t = test(s(a, "TestID")) ?: return null
        val res = result(a)
        val total = totalMark(s(t, "TestID"))
        val intro = "<p>Marks ${fmt(res.obtained)} / ${fmt(total)} (${percent(res.obtained, total)}%), rank ${rank(a)}</p>"
        if (r["Chap"] == "1") return ws.page(s(t, "TestName") + ": section-wise", intro,
            listOf("Section", "Marks", "Correct", "Incorrect", "Unanswered"), sections(s(t, "TestID")).map { sec ->
                val part = result(a, s(sec, "SectionID"))
                listOf(sec["Name"], "${fmt(part.obtained)} / ${fmt(sectionTotal(sec))}", part.correct, part.incorrect, part.unanswered)
            })
        val tsid = s(a, "TestStudentID")
        return ws.page(s(t, "TestName"), intro, listOf("Question", "Result", "Marks"), allQuestions(s(t, "TestID")).mapIndexed { i, q ->
            val given = s(answer(tsid, s(q, "QuestionID")), "Answer")
            listOf("Q${i + 1}", when (verdict(q, given)) { true -> "Right"; false -> "Wrong"; null -> "Not answered" }, fmt(markOf(q, given)))
        })
    }

    /** The time spent on each question of the attempt whose Guid is "GUID". */
    private fun timeReportPage(r: Request): String? {
        val a = ws.rows("testAttempts", "Guid" to r["GUID"]).firstOrNull()?.takeIf { r["GUID"].isNotEmpty() && submitted(it) } ?: return null
        val t = test(s(a, "TestID")) ?: return null
        val times = allQuestions(s(t, "TestID")).map { num(s(answer(s(a, "TestStudentID"), s(it, "QuestionID")), "TakenTime")).toLong() }
        return ws.page(s(t, "TestName") + ": time report", "<p>Total ${clock(times.sum())}</p>", listOf("Question", "Time"),
            times.mapIndexed { i, seconds -> listOf("Q${i + 1}", clock(seconds)) })
    }

    // ---- images a student uploads for a test ----

    private fun images(r: Request): Any = mapOf("status" to "1", "data" to ws.rows("testImages", "TestStudentID" to r["TestStudentID"])
        .map { mapOf("id" to s(it, "ID"), "FileName" to it["FileName"], "SectionID" to s(it, "SectionID")) })

    private fun addImage(r: Request): Any {
        if (r["FileName"] !in ws.uploads || r["TestStudentID"].isEmpty()) return refused
        ws.table("testImages").add(mutableMapOf("ID" to ws.nextId("testImages", "ID"), "TestStudentID" to r["TestStudentID"],
            "SectionID" to r["SectionID"], "FileName" to r["FileName"], "UserID" to r["UserId"]))
        return mapOf("status" to "1")
    }

    private fun removeImage(r: Request): Any {
        val removed = ws.table("testImages").removeIf { s(it, "ID") == r["ID"] && s(it, "TestStudentID") == r["TestStudentID"] }
        return mapOf("status" to if (removed) "1" else "0", "message" to if (removed) "Removed" else "Not found",
            "data" to mapOf("msg" to if (removed) "Removed" else "Not found"))
    }

    // ---- revision tests ----

    private fun revQuestions(revisionId: String) = ws.rows("revisionQuestions", "RevisionID" to revisionId).sortedBy { num(s(it, "SrNo")) }
    private fun revAnswer(rsid: String, qid: String) = ws.rows("revisionAnswers", "RevisionStudentID" to rsid, "QuestionID" to qid).firstOrNull()
    private fun revRight(q: Row, given: String?) = !blank(given) && given!!.trim() == s(q, "Answer")

    private fun revisionList(r: Request): Any {
        val userId = r["UserID"]
        val t = test(r["ID"])
        if (t == null || s(t, "TestType") != "20" || ws.rows("testAttempts", "TestID" to r["ID"], "UserID" to userId).isEmpty())
            return mapOf("status" to "0", "message" to "No such revision", "data" to null)
        val list = ws.rows("revisionTests", "TestID" to r["ID"]).map { rev ->
            val revId = s(rev, "RevisionID")
            val mine = ws.rows("revisionAttempts", "RevisionID" to revId, "UserID" to userId)
            val done = mine.filter { s(it, "Status") == "Submitted" }.sortedBy { num(s(it, "RevisionStudentID")) }
            // The open attempt the next answers go to; a new one once the last was submitted.
            val open = ws.rowOrNew("revisionAttempts", "RevisionID" to revId, "UserID" to userId, "Status" to "Open") {
                mapOf("RevisionStudentID" to ws.nextId("revisionAttempts", "RevisionStudentID"), "ShowVideo" to "0", "StartDay" to 0.0) }
            val qs = revQuestions(revId)
            mapOf("revid" to revId, "rsid" to s(open, "RevisionStudentID"), "name" to rev["Name"], "chid" to "",
                "cnt" to qs.size.toString(), "status" to if (done.isEmpty()) "Start" else "Re-Attempt",
                "statusid" to if (done.isEmpty()) "1" else "2", "showvideo" to s(open, "ShowVideo"),
                "Attempt" to done.size.toString(), "rlink" to "",
                "revvideo" to if (blank(s(rev, "VideoCode"))) emptyList<Any>() else listOf(mapOf(
                    "rvid" to revId, "title" to rev["VideoTitle"], "videocode" to rev["VideoCode"], "videoid" to rev["VideoCode"],
                    "description" to rev["VideoDescription"], "EmbedLink" to "https://www.youtube.com/embed/${s(rev, "VideoCode")}",
                    "Thumbnail" to "https://img.youtube.com/vi/${s(rev, "VideoCode")}/0.jpg")),
                "testresult" to done.mapIndexed { i, d ->
                    val rsid = s(d, "RevisionStudentID")
                    val right = qs.count { revRight(it, s(revAnswer(rsid, s(it, "RevisionQuestionID")), "Answer")) }
                    mapOf("RevisionId" to revId, "RevisionStudentId" to rsid, "scnt" to (i + 1).toString(),
                        "omark" to right.toString(), "tmark" to qs.size.toString(), "per" to percent(right.toDouble(), qs.size.toDouble()),
                        "sdate" to shownDate(at(s(d, "StartDay"), "00:00")), "edate" to shownDate(at(s(d, "SubmitDay"), "00:00")),
                        "StudentLevel" to "", "alink" to "")
                })
        }
        return mapOf("status" to "1", "message" to "Success", "data" to mapOf("testlist" to list))
    }

    private fun revisionDetail(r: Request): Any {
        val rev = ws.rows("revisionTests", "RevisionID" to r["RevisionID"]).firstOrNull()
            ?: return mapOf("status" to "0", "data" to null)
        val rsid = r["RevisionStudentID"]
        // "0" asks for a new attempt: the questions without answers; an attempt's id asks for its review.
        val done = if (rsid == "0") null else ws.rows("revisionAttempts", "RevisionStudentID" to rsid, "RevisionID" to r["RevisionID"]).firstOrNull()
            ?: return mapOf("status" to "0", "data" to null)
        return mapOf("status" to "1", "data" to mapOf("QueTime" to s(rev, "QueTime"), "questions" to revQuestions(s(rev, "RevisionID")).map { q ->
            val given = if (done == null) null else s(revAnswer(rsid, s(q, "RevisionQuestionID")), "Answer")
            mapOf("QuestionID" to s(q, "RevisionQuestionID"), "QuestionType" to s(q, "QueType"), "title" to q["Title"],
                "GivenAnswer" to given, "Answer" to if (done == null) null else s(q, "Answer"),
                "iscorrect" to if (done == null) null else if (revRight(q, given)) "True" else "False",
                "mcq" to ((q["Options"] as? List<*>) ?: emptyList<Any>()).map { o ->
                    val id = ws.str((o as Map<*, *>)["McqID"])
                    mapOf("McqID" to id, "mcqtitle" to o["Title"],
                        "isselected" to if (done == null) null else if (id == given) "True" else "False",
                        "iscorrect" to if (done == null) null else if (id == s(q, "Answer")) "True" else "False")
                })
        }))
    }

    /** The open attempt of the user on that revision. */
    private fun openRevision(r: Request): Row? = ws.rows("revisionAttempts", "RevisionStudentID" to r["RevisionStudentID"],
        "RevisionID" to r["RevisionID"], "UserID" to r["UserID"], "Status" to "Open").firstOrNull()

    private fun revisionAnswer(r: Request): Any {
        val a = openRevision(r) ?: return mapOf("message" to "Not allowed", "data" to null)
        if (revQuestions(r["RevisionID"]).none { s(it, "RevisionQuestionID") == r["QuestionID"] }) return mapOf("message" to "No such question", "data" to null)
        ws.rowOrNew("revisionAnswers", "RevisionStudentID" to s(a, "RevisionStudentID"), "QuestionID" to r["QuestionID"])["Answer"] = r["Answer"]
        return mapOf("message" to "Success", "data" to emptyMap<String, Any>())
    }

    private fun revisionSubmit(r: Request): Any {
        val a = openRevision(r) ?: return mapOf("status" to "0", "data" to null)
        a["Status"] = "Submitted"
        a["SubmitDay"] = 0.0
        return mapOf("status" to "1", "data" to emptyMap<String, Any>())
    }

    private fun revisionVideoShown(r: Request): Any {
        val a = ws.rows("revisionAttempts", "RevisionStudentID" to r["RevisionStudentID"]).firstOrNull()
            ?: return mapOf("status" to "0")
        a["ShowVideo"] = "1"
        return mapOf("status" to "1")
    }
}
