/*
 * Part of the web service replacement (see WebService.kt): tasks.
 * Tables: tasks (per institute, course, subject and batch; StartDay/EndDay/AssignDay are day offsets from the
 * day of the call, turned into dates here, so "today" always has tasks), taskSections, taskQuestions,
 * taskAttachments (files shipped in files/TestFiles/), taskStudents (a task given to a student: the
 * TestStudentID, StatusID "1" not started, "2" started, "5" submitted; Declared/ObtainMark/Remarks once the
 * teacher has marked it; seconds used), taskAnswers (the written answer per TestStudentID), taskImages (images
 * the student uploaded per TestStudentID and section), taskQueTimes (seconds per question).
 * The tests' calls that a task screen makes too (start check, instructions, status, images, time records)
 * answer here for a task's TestStudentID and pass every other request on to the part that registered the
 * call before this one.
 */
package webservice

import java.time.LocalDate
import java.time.format.DateTimeFormatter

object TaskCalls {
    private val ws = WebService
    private val dateFormat = DateTimeFormatter.ofPattern("dd/MM/yyyy")
    private const val PAGE_SIZE = 50

    fun register(calls: MutableMap<String, (Request) -> Any?>) {
        calls["Student_TaskList"] = ::studentTaskList
        calls["Task_Detail_Full"] = ::taskDetail
        calls["InsertTaskAnswer"] = ::insertAnswer
        calls["SubmitTask"] = ::submit
        calls["Institute_TaskList"] = ::instituteTaskList
        // Plain file store, the same for every screen that uploads: kept if another part answers it.
        calls.putIfAbsent("Upload_TestStudent_File", ::uploadFile)
        val shared = mapOf<String, (Request) -> Any?>(
            "Test_Start_Check" to ::startCheck, "Test_Instruction" to ::instruction,
            "Test_Status_Check" to ::statusCheck, "GetTestStudentImage" to ::images,
            "UploadTestLiteImage" to ::addImage, "RemoveTestLiteImage" to ::removeImage,
            "InsertUpdateTestTimer" to ::timeUsed, "InsertQueTakenTime" to ::queTakenTime)
        for ((name, mine) in shared) {
            val earlier = calls[name]
            calls[name] = { r ->
                if (taskStudent(r) != null) mine(r)
                else earlier?.invoke(r) ?: mapOf("status" to "0", "message" to "No such test")
            }
        }
    }

    /** The date [offset] days from today, as the app shows dates. */
    fun date(offset: Any?): String = day(offset).format(dateFormat)

    private fun day(offset: Any?): LocalDate = LocalDate.now().plusDays(ws.str(offset).toLong())

    /** The task-student row a request names by TestStudentID (and TestID when sent), or null. */
    private fun taskStudent(r: Request): Row? {
        val row = ws.rows("taskStudents", "TestStudentID" to r["TestStudentID"]).firstOrNull() ?: return null
        return if (r["TestID"].isEmpty() || ws.str(row["TaskID"]) == r["TestID"]) row else null
    }

    private fun task(ts: Row): Row = ws.rows("tasks", "TaskID" to ws.str(ts["TaskID"])).single()

    private fun answer(ts: Row): String =
        ws.rows("taskAnswers", "TestStudentID" to ws.str(ts["TestStudentID"])).firstOrNull()?.get("Answer") as String? ?: ""

    private fun images(ts: Row): List<Row> = ws.rows("taskImages", "TestStudentID" to ws.str(ts["TestStudentID"]))

    private fun notStarted(task: Row) = LocalDate.now().isBefore(day(task["StartDay"]))
    private fun over(task: Row) = LocalDate.now().isAfter(day(task["EndDay"]))

    /** The status the student sees: id and name. */
    private fun status(ts: Row): Pair<String, String> {
        val task = task(ts)
        return when {
            ts["StatusID"] == "5" -> "5" to if (ts["Declared"] == "True") "Result" else "Completed"
            over(task) -> "4" to "Lapsed"
            notStarted(task) -> "1" to "Upcoming"
            ts["StatusID"] == "2" -> "2" to "Pending"
            else -> "1" to "Start"
        }
    }

    /** A student's tasks in an institute (optionally of one course and subject, matching a search). */
    fun studentTasks(userId: String, instituteId: String, courseId: String = "", subjectId: String = "",
                     search: String = ""): List<Map<String, Any?>> =
        ws.rows("taskStudents", "UserID" to userId).mapNotNull { ts ->
            val task = task(ts)
            val subject = ws.rows("subjects", "SubjectID" to ws.str(task["SubjectID"])).firstOrNull()
            val course = ws.rows("courses", "CourseID" to ws.str(task["CourseID"])).firstOrNull()
            if (ws.str(task["InstituteID"]) != instituteId) return@mapNotNull null
            if (courseId !in listOf("", "0") && ws.str(task["CourseID"]) != courseId) return@mapNotNull null
            if (subjectId !in listOf("", "0") && ws.str(task["SubjectID"]) != subjectId) return@mapNotNull null
            if (!(task["Name"] as String).contains(search.trim(), ignoreCase = true)) return@mapNotNull null
            val (statusId, statusName) = status(ts)
            mapOf(
                "PK_Test_Student_ID" to ws.str(ts["TestStudentID"]), "FK_UserID" to userId,
                "FK_TestID" to ws.str(task["TaskID"]), "CourseID" to ws.str(task["CourseID"]),
                "Course" to course?.get("CourseName"), "Subject" to subject?.get("SubjectName"),
                "TestName" to task["Name"],
                "TotalQue" to ws.rows("taskQuestions", "TaskID" to ws.str(task["TaskID"])).size.toString(),
                "TestStatusID" to statusId, "ExamStatus" to statusName, "Status" to statusName,
                "startingdate" to date(task["StartDay"]), "enddate" to date(task["EndDay"]),
                "assigndate" to date(task["AssignDay"]), "TestType" to "7",
                "TotalMark" to task["TotalMark"], "TestMark" to task["TotalMark"],
                "TestObtainMark" to ts["ObtainMark"], "isDeclared" to ts["Declared"],
                "Duration" to "0", "IsInstruction" to "1", "IsTimeBase" to "0", "RevisionType" to "",
                "SortDay" to ws.str(task["EndDay"]).toLong()
            )
        }.sortedBy { it["SortDay"] as Long }.map { it - "SortDay" }

    private fun studentTaskList(r: Request): Any {
        val page = r["CurrentPage"].toIntOrNull() ?: 1
        val rows = studentTasks(r["UserID"], r["InstituteID"], r["CourseID"], r["SubID"], r["searchtext"])
        return mapOf("status" to "1", "message" to "Success",
            "data" to rows.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE))
    }

    private fun taskDetail(r: Request): Any {
        val ts = taskStudent(r) ?: return mapOf("status" to "0", "message" to "No such task")
        val task = task(ts)
        val taskId = ws.str(task["TaskID"])
        val questions = ws.rows("taskQuestions", "TaskID" to taskId)
        val sections = ws.rows("taskSections", "TaskID" to taskId).map { sec ->
            val secQuestions = questions.filter { ws.str(it["SectionID"]) == ws.str(sec["SectionID"]) }
            mapOf("SectionID" to ws.str(sec["SectionID"]), "name" to sec["Name"], "instruction" to sec["Instruction"],
                "mark" to sec["Mark"], "TotalQuestion" to secQuestions.size.toString(),
                "OutOfQuestion" to secQuestions.size.toString(),
                "SecQueList" to secQuestions.map { q ->
                    mapOf("Test_Que_ID" to ws.str(q["QuestionID"]), "queid" to ws.str(q["QuestionID"]),
                        "quetype" to "4", "quetypename" to "Descriptive", "srno" to q["SrNo"], "mark" to q["Mark"],
                        "title" to q["Title"], "secid" to ws.str(sec["SectionID"]))
                })
        }
        val subject = ws.rows("subjects", "SubjectID" to ws.str(task["SubjectID"])).firstOrNull()
        val course = ws.rows("courses", "CourseID" to ws.str(task["CourseID"])).firstOrNull()
        return mapOf("status" to "1", "message" to "Success", "data" to mapOf(
            "name" to task["Name"], "course" to course?.get("CourseName"), "subject" to subject?.get("SubjectName"),
            "totalque" to questions.size.toString(), "totalmark" to task["TotalMark"],
            "obtainmark" to ts["ObtainMark"], "instruction" to task["Instruction"],
            "startdate" to date(task["StartDay"]), "enddate" to date(task["EndDay"]),
            "timeduration" to "", "hint" to "0", "noofhint" to "0", "usedhint" to "0",
            "duration" to "0", "remainduration" to "0", "GAnswer" to answer(ts), "GRemarks" to ts["Remarks"],
            "testtype" to "7", "ortype" to "0", "isTimeBase" to "0", "SectionList" to sections,
            "ImageFileList" to ws.rows("taskAttachments", "TaskID" to taskId).map {
                val file = it["File"] as String
                mapOf("imgurl" to file, "sr" to it["SrNo"], "extention" to "." + file.substringAfterLast('.'))
            }
        ))
    }

    /** The student's own task, still open for work: else the refusal to answer with. */
    private fun openTask(r: Request): Pair<Row?, Map<String, String>?> {
        val ts = taskStudent(r)
        if (ts == null || ws.str(ts["UserID"]) != r["UserId"]) return null to mapOf("status" to "0", "message" to "No such task")
        if (ts["StatusID"] == "5") return null to mapOf("status" to "0", "message" to "Task already submitted")
        return ts to null
    }

    private fun insertAnswer(r: Request): Any {
        val (ts, refused) = openTask(r)
        if (ts == null) return refused!!
        ws.rowOrNew("taskAnswers", "TestStudentID" to r["TestStudentID"])["Answer"] = r["Answer"]
        ts["StatusID"] = "2"
        return mapOf("status" to "1", "message" to "Success")
    }

    private fun submit(r: Request): Any {
        val (ts, refused) = openTask(r)
        if (ts == null) return refused!!
        if (r["isAutoSubmit"] != "1" && over(task(ts))) return mapOf("status" to "0", "message" to "Task time is over")
        if (answer(ts).isBlank() && images(ts).isEmpty())
            return mapOf("status" to "0", "message" to "Write an answer or attach an image before submitting")
        ts["StatusID"] = "5"
        ts["SubmitDate"] = date(0)
        ts["AutoSubmit"] = r["isAutoSubmit"]
        return mapOf("status" to "1", "message" to "Task Submitted")
    }

    private fun startCheck(r: Request): Any {
        val ts = taskStudent(r)!!
        val task = task(ts)
        return mapOf("message" to when {
            ts["StatusID"] == "5" -> "Task already submitted"
            notStarted(task) -> "Task Not Started"
            over(task) -> "Task time is over"
            else -> "Success"
        })
    }

    private fun instruction(r: Request): Any {
        val task = task(taskStudent(r)!!)
        return mapOf("data" to mapOf(
            "TestDate" to date(task["StartDay"]), "EndDate" to date(task["EndDay"]), "duration" to "",
            "TotalQue" to ws.rows("taskQuestions", "TaskID" to ws.str(task["TaskID"])).size.toString(),
            "marks" to task["TotalMark"], "instruction" to task["Instruction"],
            "GeneralInstruction" to emptyList<Any>()))
    }

    private fun statusCheck(r: Request): Any {
        val (id, name) = status(taskStudent(r)!!)
        return mapOf("status" to "1", "data" to mapOf("StatusId" to id, "StatusName" to name, "swr" to "0"))
    }

    private fun images(r: Request): Any = mapOf("status" to "1", "data" to images(taskStudent(r)!!).map {
        mapOf("id" to ws.str(it["ID"]), "FileName" to it["FileName"], "SectionID" to ws.str(it["SectionID"]))
    })

    private fun addImage(r: Request): Any {
        val (ts, refused) = openTask(r)
        if (ts == null) return refused!!
        if (!ws.uploads.containsKey(r["FileName"])) return mapOf("status" to "0", "message" to "No such file")
        ws.table("taskImages").add(mutableMapOf("ID" to ws.nextId("taskImages", "ID"),
            "TestStudentID" to r["TestStudentID"], "SectionID" to r["SectionID"].ifEmpty { "0" },
            "FileName" to r["FileName"]))
        ts["StatusID"] = "2"
        return mapOf("status" to "1", "message" to "Success")
    }

    private fun removeImage(r: Request): Any {
        val ts = taskStudent(r)!!
        if (ts["StatusID"] == "5") return mapOf("status" to "0", "message" to "Task already submitted")
        val removed = ws.table("taskImages")
            .removeIf { ws.str(it["ID"]) == r["ID"] && ws.str(it["TestStudentID"]) == r["TestStudentID"] }
        return mapOf("status" to if (removed) "1" else "0", "message" to if (removed) "Success" else "No such image")
    }

    /** A time record: the screen reports every [sec] seconds it is open; opening the task starts it. */
    private fun timeUsed(r: Request): Any {
        val ts = taskStudent(r)!!
        if (ts["StatusID"] == "5") return mapOf("message" to "Task already submitted")
        ts["TimeUsed"] = (ws.str(ts["TimeUsed"]).toLongOrNull() ?: 0L) + (r["sec"].toLongOrNull() ?: 0L)
        ts["StatusID"] = "2"
        return mapOf("message" to "Success")
    }

    private fun queTakenTime(r: Request): Any {
        val (ts, refused) = openTask(r)
        if (ts == null) return refused!!
        ws.rowOrNew("taskQueTimes", "TestStudentID" to r["TestStudentID"], "QuestionID" to r["QuestionID"])["Seconds"] = r["QueTakenTime"]
        return mapOf("status" to "1")
    }

    private fun uploadFile(r: Request): Any {
        val file = r.files["uploadfile"] ?: return mapOf("Key" to false, "Value" to "No file")
        return mapOf("Key" to true, "Value" to ws.store(file))
    }

    /** The institute's tasks; a teacher (user type 2) sees those of the subjects they teach. */
    private fun instituteTaskList(r: Request): Any {
        val page = r["CurrentPage"].toIntOrNull() ?: 1
        val teaches = ws.rows("teacherSubjects", "UserID" to r["UserID"]).map { ws.str(it["SubjectID"]) }
        val rows = ws.rows("tasks", "InstituteID" to r["InstituteID"]).filter { task ->
            (r["UserTypeID"] != "2" || ws.str(task["SubjectID"]) in teaches) &&
                (r["CourseID"] in listOf("", "0") || ws.str(task["CourseID"]) == r["CourseID"]) &&
                (r["SubID"] in listOf("", "0") || ws.str(task["SubjectID"]) == r["SubID"]) &&
                (task["Name"] as String).contains(r["searchtext"].trim(), ignoreCase = true)
        }.sortedBy { ws.str(it["EndDay"]).toLong() }.map { task ->
            mapOf("TestName" to task["Name"],
                "Subject" to ws.rows("subjects", "SubjectID" to ws.str(task["SubjectID"])).firstOrNull()?.get("SubjectName"),
                "StartDate" to date(task["StartDay"]), "EndDate" to date(task["EndDay"]),
                "Status" to when { notStarted(task) -> "Upcoming"; over(task) -> "Closed"; else -> "Ongoing" })
        }
        return mapOf("status" to "1", "message" to "Success", "data" to rows.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE))
    }
}
