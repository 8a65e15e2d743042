/* Part of the web service replacement (see WebService.kt): the student dashboard, notifications, announcements and profile. */
package webservice

import java.time.LocalDate

object DashboardCalls {
    fun register(calls: MutableMap<String, (Request) -> Any?>) {
        calls["Student_Institute_List"] = ::instituteList
        calls["Student_Institute_Update"] = ::instituteUpdate
        calls["DashboardSubjectList"] = ::subjectList
        calls["Announcement_Get_For_Dashboard"] = ::announcementForDashboard
        calls["Announcement_Get_New"] = ::announcements
        calls["Announcement_Read"] = ::announcementRead
        calls["Notification_Count"] = ::notificationCount
        calls["Notification_Get"] = ::notifications
        calls["Notification_Read"] = ::notificationRead
        calls["GetNotification_Detail"] = ::notificationDetail
        calls["Profile_Update"] = ::profileUpdate
        calls["Upload_TestStudent_File"] = ::uploadFile
        calls["TodayStudentLivecast"] = { r -> LivecastCalls.today(r["UserID"], r["InstituteID"]) }
        calls["TodayStudentTest"] = ::todayTests
        calls["TodayStudentTask"] = ::todayTasks
    }

    private val ws = WebService
    private const val PAGE = 10

    private fun isTeacher(userType: String) = userType == "2" || userType == "3"

    private fun accepted(userId: String) = ws.rows("members", "UserID" to userId, "Status" to "Accepted")

    /** The institute the user works in: the one last chosen, else the first that accepted them (as login gives). */
    private fun activeInstitute(userId: String): String {
        val members = accepted(userId)
        return ws.str((members.firstOrNull { ws.str(it["Active"]) == "1" } ?: members.firstOrNull())?.get("InstituteID"))
    }

    private fun instituteList(r: Request): Any {
        val active = activeInstitute(r["UserID"])
        val list = accepted(r["UserID"]).mapNotNull { m ->
            ws.rows("institutes", "InstituteID" to ws.str(m["InstituteID"])).firstOrNull()
        }.map {
            mapOf(
                "InstititeID" to ws.str(it["InstituteID"]), "InstititeName" to it["Name"], "InstititeCode" to it["Code"],
                "instituteicon" to it["Logo"], "institutebgcolor" to it["BgColor"], "institutefontcolor" to it["FontColor"],
                "Active" to if (ws.str(it["InstituteID"]) == active) "1" else "0"
            )
        }
        return if (list.isEmpty()) mapOf("status" to "0", "message" to "No institute found", "data" to list)
               else mapOf("status" to "1", "message" to "Success", "data" to list)
    }

    private fun instituteUpdate(r: Request): Any {
        val members = accepted(r["UserID"])
        val chosen = members.firstOrNull { ws.str(it["InstituteID"]) == r["InstituteID"] }
            ?: return mapOf("status" to "0", "message" to "You are not a member of this institute", "data" to null)
        members.forEach { it["Active"] = if (it === chosen) "1" else "0" }
        return mapOf("status" to "1", "message" to "Success", "data" to mapOf("msg" to "Institute changed"))
    }

    /** The user's courses in the institute with their subjects: a student's by batch, a teacher's by subject. */
    private fun subjectList(r: Request): Any {
        val courses = ws.rows("courses", "InstituteID" to r["InstituteID"])
        val subjectIds: Set<String>? = if (isTeacher(r["UserTypeID"]))
            ws.rows("teacherSubjects", "UserID" to r["UserID"]).map { ws.str(it["SubjectID"]) }.toSet() else null
        val courseIds: Set<String> = if (subjectIds != null)
            ws.table("subjects").filter { ws.str(it["SubjectID"]) in subjectIds }.map { ws.str(it["CourseID"]) }.toSet()
        else ws.rows("batchStudents", "UserID" to r["UserID"])
            .mapNotNull { b -> ws.rows("batches", "BatchID" to ws.str(b["BatchID"])).firstOrNull() }
            .map { ws.str(it["CourseID"]) }.toSet()
        val data = courses.filter { ws.str(it["CourseID"]) in courseIds }.map { c ->
            val subjects = ws.rows("subjects", "CourseID" to ws.str(c["CourseID"]))
                .filter { subjectIds == null || ws.str(it["SubjectID"]) in subjectIds }
                .map {
                    mapOf("CourseID" to ws.str(it["CourseID"]), "SubjectID" to ws.str(it["SubjectID"]),
                        "SubjectName" to it["SubjectName"], "IsCompetitive" to "0", "icon" to it["Icon"])
                }
            mapOf("CourseID" to ws.str(c["CourseID"]), "CourseName" to c["CourseName"], "Subjects" to subjects)
        }
        return mapOf("status" to "1", "message" to "Success", "data" to data)
    }

    // Announcements: per institute, newest first; each row keeps the users who have read it in ReadBy.

    private fun instituteAnnouncements(instituteId: String) =
        ws.rows("announcements", "InstituteID" to instituteId).sortedByDescending { ws.str(it["AnnouncementID"]).toLong() }

    @Suppress("UNCHECKED_CAST")
    private fun readBy(row: Row): MutableList<Any?> = row.getOrPut("ReadBy") { ArrayList<Any?>() } as MutableList<Any?>

    /** Status "1" while the user has unread announcements in the institute (the dashboard then shows its mic). */
    private fun announcementForDashboard(r: Request): Any {
        val unread = instituteAnnouncements(r["InstituteID"]).count { r["UserID"] !in readBy(it) }
        return if (unread > 0) mapOf("status" to "1", "message" to "$unread new")
               else mapOf("status" to "0", "message" to "No new announcement")
    }

    /** A page of 10 after row number "ln" (the last row the screen holds), matching "search" in title or text. */
    private fun announcements(r: Request): Any {
        val search = r["search"].trim()
        val rows = instituteAnnouncements(r["InstituteID"]).filter {
            search.isEmpty() || "${it["Title"]} ${it["Description"]}".contains(search, ignoreCase = true)
        }
        val after = r["ln"].toIntOrNull() ?: 0
        val page = rows.mapIndexed { i, a ->
            mapOf("rn" to "${i + 1}", "title" to a["Title"], "date" to a["Date"], "description" to a["Description"])
        }.drop(after).take(PAGE)
        return mapOf("status" to "1", "message" to "Success", "data" to mapOf("announcement" to page))
    }

    private fun announcementRead(r: Request): Any {
        instituteAnnouncements(r["InstituteID"]).forEach { if (r["UserID"] !in readBy(it)) readBy(it).add(r["UserID"]) }
        return "Success"
    }

    // Notifications: per user and institute, newest first, with the module and item they tell of and a read flag.

    private fun userNotifications(r: Request) =
        ws.rows("notifications", "UserID" to r["UserID"], "InstituteID" to r["InstituteID"])
            .sortedByDescending { ws.str(it["NotificationID"]).toLong() }

    private fun notificationCount(r: Request): Any =
        mapOf("status" to "1", "message" to "Success",
            "data" to userNotifications(r).count { ws.str(it["IsRead"]) != "1" }.toString())

    /** Page "ln" (0 first) of 10. */
    private fun notifications(r: Request): Any {
        val page = r["ln"].toIntOrNull() ?: 0
        val list = userNotifications(r).drop(page * PAGE).take(PAGE).map {
            mapOf("id" to ws.str(it["NotificationID"]), "moduleid" to ws.str(it["ModuleID"]), "title" to it["Title"],
                "text" to it["Text"], "time" to it["Time"])
        }
        return mapOf("status" to "1", "message" to "Success", "data" to mapOf("notification" to list))
    }

    private fun notificationRead(r: Request): Any {
        userNotifications(r).forEach { it["IsRead"] = "1" }
        return "Success"
    }

    /**
     * What a notification's item is for its user: the test (modules 4, 6, 10) or task (13, 14) with the user's
     * attempt ("at" "1" while the item is given to the user, else the screen opens the list), or the livecast (7, 8).
     */
    private fun notificationDetail(r: Request): Any {
        val n = ws.rows("notifications", "NotificationID" to r["NotificationID"], "ModuleID" to r["ModuleID"]).firstOrNull()
            ?: return mapOf("status" to "0", "message" to "Notification not found", "data" to null)
        val userId = ws.str(n["UserID"])
        val itemId = ws.str(n["ItemID"])
        val data: Map<String, Any?> = when (r["ModuleID"]) {
            "4", "6", "10" -> {
                val test = TestCalls.test(itemId)
                val attempt = ws.rows("testAttempts", "UserID" to userId, "TestID" to itemId).firstOrNull()
                if (test == null || attempt == null) mapOf("tid" to itemId, "at" to "0")
                else mapOf("tid" to itemId, "tsid" to ws.str(attempt["TestStudentID"]), "tname" to test["TestName"],
                    "ttid" to ws.str(test["TestType"]), "cid" to ws.str(test["CourseID"]), "sid" to ws.str(test["SubjectID"]),
                    "statusid" to TestCalls.status(attempt, test).first, "isDeclared" to ws.str(test["IsDeclared"]), "at" to "1")
            }
            "13", "14" -> {
                val task = ws.rows("tasks", "TaskID" to itemId).firstOrNull()
                val entry = task?.let { t -> TaskCalls.studentTasks(userId, ws.str(t["InstituteID"])).firstOrNull { it["FK_TestID"] == itemId } }
                if (task == null || entry == null) mapOf("tid" to itemId, "at" to "0")
                else mapOf("tid" to itemId, "tsid" to entry["PK_Test_Student_ID"], "tname" to task["Name"],
                    "ttid" to entry["TestType"], "cid" to ws.str(task["CourseID"]), "sid" to ws.str(task["SubjectID"]),
                    "statusid" to entry["TestStatusID"], "isDeclared" to entry["isDeclared"], "at" to "1")
            }
            else -> mapOf("tid" to itemId, "at" to "0")
        }
        return mapOf("status" to "1", "message" to "Success", "data" to data)
    }

    // Today's tests and tasks of a student (the livecasts come from LivecastCalls.today); a teacher's are answered in TeacherCalls.

    private fun todayTests(r: Request): Any {
        val day = LocalDate.now().atStartOfDay()
        val data = ws.rows("testAttempts", "UserID" to r["UserID"])
            .mapNotNull { a -> TestCalls.test(ws.str(a["TestID"]))?.let { a to it } }
            .filter { (_, t) ->
                ws.str(t["InstituteID"]) == r["InstituteID"] && TestCalls.start(t).isBefore(day.plusDays(1)) && !TestCalls.end(t).isBefore(day)
            }
            .sortedBy { TestCalls.start(it.second) }
            .map { (a, t) -> TestCalls.listEntry(a, t) }
        return mapOf("status" to "1", "message" to "Success", "data" to data)
    }

    private fun todayTasks(r: Request): Any {
        val data = TaskCalls.studentTasks(r["UserID"], r["InstituteID"]).filter { entry ->
            val task = ws.rows("tasks", "TaskID" to ws.str(entry["FK_TestID"])).single()
            ws.str(task["StartDay"]).toLong() <= 0 && ws.str(task["EndDay"]).toLong() >= 0
        }
        return mapOf("status" to "1", "message" to "Success", "data" to data)
    }

    // Profile.

    private fun profileUpdate(r: Request): Any {
        val user = ws.rows("users", "UserID" to r["UserID"]).firstOrNull()
        if (user == null || r["FirstName"].isBlank() || r["LastName"].isBlank())
            return mapOf("status" to "0")
        user["FirstName"] = r["FirstName"].trim()
        user["LastName"] = r["LastName"].trim()
        user["Name"] = "${r["FirstName"].trim()} ${r["LastName"].trim()}"
        user["Email"] = r["Email"].trim()
        return mapOf("status" to "1")
    }

    /**
     * Stores the "uploadfile" part and answers {"Key": true, "Value": "<stored name>|<original name>"}. With a
     * "userid" part it is the user's profile photo (the other callers, answer images, send only the token).
     */
    private fun uploadFile(r: Request): Any {
        val file = r.files["uploadfile"] ?: return mapOf("Key" to false, "Value" to "No file")
        val userId = r["userid"]
        val user = if (userId.isEmpty()) null else ws.rows("users", "UserID" to userId).firstOrNull()
            ?: return mapOf("Key" to false, "Value" to "No such user")
        val name = ws.store(file)
        user?.set("Photo", name)
        return mapOf("Key" to true, "Value" to "$name|${file.fileName}")
    }
}
