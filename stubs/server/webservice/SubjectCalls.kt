/*
 * Part of the web service replacement (see WebService.kt): subjects, their tabs and documents.
 * A student's subjects are the subjects of the courses of their batches in the institute; teachers of a subject
 * come from teacherSubjects; attendance is counted from the attendance rows; test performance from the tests'
 * results (TestCalls). Teachers keep documents in folders (documentFolders, documents) and share a folder with
 * their batches (folderShares); a student sees the documents of the folders shared with one of their batches
 * that are not private. studyRecords keeps the study time and activity that PlayVideoActivity posts.
 */
package webservice

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object SubjectCalls {
    fun register(calls: MutableMap<String, (Request) -> Any?>) {
        calls["Self_Test_Course_Subject"] = ::courseSubjects
        calls["MySubjectTeacher"] = ::subjectTeachers
        calls["SubjectAttendance"] = ::subjectAttendance
        calls["SubjectTestPerformance"] = ::subjectTestPerformance
        calls["MySubjectStudyMaterial"] = ::studyMaterial
        calls["MySubjectStudyMaterial_CustomFile_Detail"] = ::customFileDetail
        calls["InsertActivityData"] = ::insertActivityData
        calls["InsertUser_Topic_Study_Time"] = ::insertTopicStudyTime

        calls["Document_FolderList_Get"] = ::folderList
        calls["Document_Folder_Create"] = ::folderCreate
        calls["Document_Folder_Delete"] = ::folderDelete
        calls["Document_BatchList_For_Share"] = ::batchListForShare
        calls["Document_Folder_Share"] = ::folderShare
        calls["Document_Folder_Document_List_Get"] = ::folderDocuments
        calls["Upload_Folder_Document"] = ::uploadDocument
        calls["Document_Folder_YouTubeLink"] = ::youTubeLink
        calls["Document_Folder_Custom_Note"] = ::customNote
        calls["Document_Folder_Document_Set_Private"] = { r -> setFlag(r, "Privacy") }
        calls["Document_Folder_Document_Set_MobileOnly"] = { r -> setFlag(r, "MobileOnly") }
        calls["Document_Folder_Document_Delete"] = ::documentDelete
        calls["Mobile/StudyMaterialNote.aspx"] = ::notePage
    }

    private val ws = WebService

    /** Document types, as the document lists' "type"/"ft" codes: the viewer each one opens in. */
    private const val IMAGE = "1"
    private const val PDF = "2"
    private const val VIDEO = "3"
    private const val FILE = "4"
    private const val YOUTUBE = "5"
    private const val NOTE = "6"
    private val ICONS = mapOf(IMAGE to "image.png", PDF to "pdf.png", VIDEO to "video.png", FILE to "file.png",
        YOUTUBE to "youtube.png", NOTE to "note.png")

    private fun status(ok: Boolean, message: String): Map<String, Any?> =
        mapOf("status" to if (ok) "1" else "0", "message" to message)

    private fun today(): String = SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Date())

    private fun isMember(userId: String, instituteId: String) =
        ws.rows("members", "UserID" to userId, "InstituteID" to instituteId, "Status" to "Accepted").isNotEmpty()

    /** The batches of the institute that the student is in. */
    private fun studentBatches(userId: String, instituteId: String): List<Row> {
        val ids = ws.rows("batchStudents", "UserID" to userId).map { ws.str(it["BatchID"]) }.toSet()
        return ws.rows("batches", "InstituteID" to instituteId).filter { ws.str(it["BatchID"]) in ids }
    }

    private fun subject(subjectId: String, courseId: String, instituteId: String): Row? {
        val subject = ws.rows("subjects", "SubjectID" to subjectId, "CourseID" to courseId).firstOrNull()
        return subject?.takeIf { ws.rows("courses", "CourseID" to courseId, "InstituteID" to instituteId).isNotEmpty() }
    }

    // ---- the student's subjects and their tabs ----

    private fun courseSubjects(r: Request): Any {
        val userId = r["StudentID"]
        val instituteId = r["InstituteID"]
        if (!isMember(userId, instituteId)) return status(false, "Not a member of this institute") + ("data" to emptyList<Any>())
        val courseIds = studentBatches(userId, instituteId).map { ws.str(it["CourseID"]) }.distinct()
        val data = courseIds.mapNotNull { courseId ->
            val course = ws.rows("courses", "CourseID" to courseId).firstOrNull() ?: return@mapNotNull null
            mapOf("CourseID" to courseId, "CourseName" to course["CourseName"],
                "Subjects" to ws.rows("subjects", "CourseID" to courseId).map { s ->
                    mapOf("CourseID" to courseId, "SubjectID" to ws.str(s["SubjectID"]), "SubjectName" to s["SubjectName"],
                        "IsCompetitive" to (s["IsCompetitive"]?.let { ws.str(it) } ?: "0"), "icon" to s["Icon"])
                })
        }
        return status(true, "Success") + ("data" to data)
    }

    private fun subjectTeachers(r: Request): Any {
        val instituteId = r["InstituteID"]
        val teacherIds = ws.rows("teacherSubjects", "SubjectID" to r["SubjectID"]).map { ws.str(it["UserID"]) }
        val data = teacherIds.filter { isMember(it, instituteId) }
            .mapNotNull { id -> ws.rows("users", "UserID" to id).firstOrNull() }
            .map { mapOf("name" to it["Name"]) }
        return status(true, "Success") + ("data" to data)
    }

    /** Dataset 0: the shares of present, absent and leave days in whole percent (the pie's three slices). */
    private fun subjectAttendance(r: Request): Any {
        val days = ws.rows("attendance", "UserID" to r["UserID"], "InstituteID" to r["InstituteID"],
            "SubjectID" to r["SubjectID"])
        val shares = if (days.isEmpty()) emptyList() else listOf("P", "A", "L").map { s ->
            Math.round(days.count { ws.str(it["Status"]) == s } * 100.0 / days.size).toDouble()
        }
        return status(true, "Success") + ("data" to mapOf("datasets" to listOf(mapOf("data" to shares))))
    }

    /**
     * One point per test of the subject whose result the student has been given (TestCalls' status "5"): dataset 0
     * the student's marks, 1 the best and 2 the average marks of all students given that test's result.
     */
    private fun subjectTestPerformance(r: Request): Any {
        val done = ws.rows("tests", "InstituteID" to r["InstituteID"], "CourseID" to r["CourseID"], "SubjectID" to r["SubjectID"])
            .mapNotNull { test ->
                val declared = ws.rows("testAttempts", "TestID" to ws.str(test["TestID"]))
                    .filter { TestCalls.status(it, test).first == "5" }
                val mine = declared.firstOrNull { ws.str(it["UserID"]) == r["UserID"] } ?: return@mapNotNull null
                val marks = declared.map { TestCalls.result(it).obtained }
                listOf(test["TestName"], TestCalls.result(mine).obtained, marks.maxOrNull() ?: 0.0,
                    Math.round(marks.average() * 10) / 10.0)
            }
        return status(true, "Success") + ("data" to mapOf(
            "labels" to done.map { it[0] },
            "datasets" to (1..3).map { i -> mapOf("data" to done.map { it[i] }) }))
    }

    /** The folders of a subject that are shared with one of the student's batches. */
    private fun sharedFolders(userId: String, instituteId: String, courseId: String, subjectId: String): List<Row> {
        val batchIds = studentBatches(userId, instituteId).map { ws.str(it["BatchID"]) }.toSet()
        return ws.rows("documentFolders", "InstituteID" to instituteId, "CourseID" to courseId, "SubjectID" to subjectId)
            .filter { f -> ws.rows("folderShares", "FolderID" to ws.str(f["FolderID"])).any { ws.str(it["BatchID"]) in batchIds } }
    }

    private fun studyMaterial(r: Request): Any {
        val folderIds = sharedFolders(r["UserID"], r["InstituteID"], r["CourseID"], r["SubjectID"])
            .map { ws.str(it["FolderID"]) }
        return ws.table("documents")
            .filter { ws.str(it["FolderID"]) in folderIds && ws.str(it["Privacy"]) != "1" }
            .map { d ->
                mapOf("dataid" to dataId(d), "name" to d["Name"], "date" to d["Date"], "icon" to ICONS[ws.str(d["Type"])],
                    "type" to ws.str(d["Type"]), "href" to d["Href"])
            }
    }

    private fun note(fileId: String): Row? = ws.rows("documents", "FileID" to fileId, "Type" to NOTE).firstOrNull()

    /** A note's own page, by its file id "ID". */
    private fun notePage(r: Request): String? {
        val note = note(r["ID"]) ?: return null
        return ws.page(ws.str(note["Name"]), ws.str(note["Note"]))
    }

    /** The page of a custom note, by its id. */
    private fun customFileDetail(r: Request): Any {
        val note = note(r["ID"])
            ?: return status(false, "No such note") + ("data" to null)
        return status(true, "Success") + ("data" to note["Note"])
    }

    private fun record(kind: String, r: Request, item: String, extra: Pair<String, Any?>? = null): Any {
        if (ws.rows("users", "UserID" to r["UserID"]).isEmpty()) return mapOf("message" to "No such user")
        val row: Row = mutableMapOf("UserID" to r["UserID"], "Kind" to kind, "ItemID" to item, "Date" to today())
        extra?.let { row[it.first] = it.second }
        ws.table("studyRecords").add(row)
        return mapOf("message" to "Success")
    }

    private fun insertActivityData(r: Request): Any = record("Activity", r, r["ItemID"], "TypeID" to r["TypeID"])

    private fun insertTopicStudyTime(r: Request): Any {
        val seconds = r["TotalTime"].toIntOrNull() ?: return mapOf("message" to "Invalid time")
        return record("StudyTime", r, r["TopicID"], "TotalTime" to seconds)
    }

    // ---- the teacher's folders and documents ----

    private fun teaches(userId: String, instituteId: String, subjectId: String) =
        isMember(userId, instituteId) && ws.rows("teacherSubjects", "UserID" to userId, "SubjectID" to subjectId).isNotEmpty()

    /** The folder, when it is the user's own in that institute. */
    private fun ownFolder(folderId: String, userId: String, instituteId: String? = null): Row? =
        ws.rows("documentFolders", "FolderID" to folderId, "UserID" to userId)
            .firstOrNull { instituteId == null || ws.str(it["InstituteID"]) == instituteId }

    /** The document, when it lies in one of the user's own folders. */
    private fun ownDocument(fileId: String, userId: String): Row? =
        ws.rows("documents", "FileID" to fileId).firstOrNull { ownFolder(ws.str(it["FolderID"]), userId) != null }

    private fun folderList(r: Request): Any {
        val folders = ws.rows("documentFolders", "UserID" to r["UserID"], "InstituteID" to r["InstituteID"],
            "CourseID" to r["CourseID"], "SubjectID" to r["SubjectID"])
        return status(true, "Success") + ("data" to folders.map { mapOf("id" to ws.str(it["FolderID"]), "name" to it["Name"]) })
    }

    private fun folderCreate(r: Request): Any {
        val name = r["FolderName"].trim()
        if (name.isEmpty()) return status(false, "Enter a folder name")
        if (!teaches(r["UserID"], r["InstituteID"], r["SubjectID"]) || subject(r["SubjectID"], r["CourseID"], r["InstituteID"]) == null)
            return status(false, "Not a teacher of this subject")
        val same = ws.rows("documentFolders", "InstituteID" to r["InstituteID"], "CourseID" to r["CourseID"],
            "SubjectID" to r["SubjectID"], "UserID" to r["UserID"]).any { ws.str(it["Name"]).equals(name, true) }
        if (same) return status(false, "Folder already exists")
        ws.table("documentFolders").add(mutableMapOf("FolderID" to ws.nextId("documentFolders", "FolderID"),
            "InstituteID" to r["InstituteID"], "CourseID" to r["CourseID"], "SubjectID" to r["SubjectID"],
            "UserID" to r["UserID"], "Name" to name))
        return status(true, "Success")
    }

    private fun folderDelete(r: Request): Any {
        val folder = ownFolder(r["FolderID"], r["UserID"], r["InstituteID"]) ?: return status(false, "No such folder")
        ws.table("documentFolders").remove(folder)
        ws.table("documents").removeIf { ws.str(it["FolderID"]) == r["FolderID"] }
        ws.table("folderShares").removeIf { ws.str(it["FolderID"]) == r["FolderID"] }
        return status(true, "Success")
    }

    /** The teacher's batches of the course; isSelected marks those the folder is shared with. */
    private fun batchListForShare(r: Request): Any {
        val mine = ws.rows("teacherBatches", "UserID" to r["UserID"]).map { ws.str(it["BatchID"]) }.toSet()
        val shared = ws.rows("folderShares", "FolderID" to r["FolderID"]).map { ws.str(it["BatchID"]) }.toSet()
        val batches = ws.rows("batches", "InstituteID" to r["InstituteID"], "CourseID" to r["CourseID"])
            .filter { ws.str(it["BatchID"]) in mine }
        return status(true, "Success") + ("data" to batches.map {
            mapOf("id" to ws.str(it["BatchID"]), "name" to it["Name"], "isSelected" to if (ws.str(it["BatchID"]) in shared) "1" else "0")
        })
    }

    /** Shares the folder with exactly the chosen batches (GroupIds "4,9"; none unshares it). */
    private fun folderShare(r: Request): Any {
        val folder = ownFolder(r["FolderID"], r["UserID"], r["InstituteID"]) ?: return status(false, "No such folder")
        val mine = ws.rows("teacherBatches", "UserID" to r["UserID"]).map { ws.str(it["BatchID"]) }.toSet()
        val chosen = r["GroupIds"].split(',').map { it.trim() }.filter { it.isNotEmpty() }.distinct()
        if (chosen.any { it !in mine || ws.rows("batches", "BatchID" to it, "CourseID" to ws.str(folder["CourseID"])).isEmpty() })
            return status(false, "Not your batch")
        ws.table("folderShares").removeIf { ws.str(it["FolderID"]) == r["FolderID"] }
        chosen.forEach { ws.table("folderShares").add(mutableMapOf("FolderID" to r["FolderID"], "BatchID" to it)) }
        return status(true, "Success")
    }

    /** What the lists hand on as the document's id: the video code of a YouTube link, else the file id. */
    private fun dataId(d: Row): String = if (ws.str(d["Type"]) == YOUTUBE) ws.str(d["VideoCode"]) else ws.str(d["FileID"])

    private fun folderDocuments(r: Request): Any {
        ownFolder(r["FolderID"], r["UserID"], r["InstituteID"]) ?: return status(false, "No such folder") + ("data" to null)
        val docs = ws.rows("documents", "FolderID" to r["FolderID"])
        return status(true, "Success") + ("data" to docs.map { d ->
            mapOf("fileid" to ws.str(d["FileID"]), "dataid" to dataId(d), "name" to d["Name"], "date" to d["Date"],
                "icon" to ICONS[ws.str(d["Type"])], "ft" to ws.str(d["Type"]), "href" to d["Href"],
                "privacy" to ws.str(d["Privacy"]), "mobileonly" to ws.str(d["MobileOnly"]))
        })
    }

    private fun addDocument(folderId: String, name: String, type: String, vararg fields: Pair<String, Any?>): String {
        val id = ws.nextId("documents", "FileID")
        ws.table("documents").add(mutableMapOf("FileID" to id, "FolderID" to folderId, "Name" to name, "Type" to type,
            "Date" to today(), "Privacy" to "0", "MobileOnly" to "0", *fields))
        return id
    }

    private fun fileType(fileName: String): String = when (fileName.substringAfterLast('.', "").lowercase()) {
        "jpg", "jpeg", "png", "gif", "webp", "bmp", "heic" -> IMAGE
        "pdf" -> PDF
        "mp4", "3gp", "mkv", "webm", "mov" -> VIDEO
        else -> FILE
    }

    /** Multipart: token, userid, folderid, filetitle and the file as uploadfile. Answers {Key, Value "id|name|"}. */
    private fun uploadDocument(r: Request): Any {
        val file = r.files["uploadfile"]
        if (ownFolder(r["folderid"], r["userid"]) == null || file == null || file.bytes.isEmpty())
            return mapOf("Key" to false, "Value" to "")
        val title = r["filetitle"].ifEmpty { file.fileName }
        val id = addDocument(r["folderid"], title, fileType(file.fileName), "Href" to ws.store(file))
        return mapOf("Key" to true, "Value" to "$id|$title|")
    }

    /** The 11-character video id of a YouTube address (watch?v=, youtu.be/, embed/, shorts/) or of a bare id. */
    private fun videoCode(url: String): String? {
        val u = url.trim()
        if (Regex("[A-Za-z0-9_-]{11}").matches(u)) return u
        return Regex("(?:youtube\\.com/.*[?&]v=|youtu\\.be/|youtube\\.com/(?:embed|shorts)/)([A-Za-z0-9_-]{11})")
            .find(u)?.groupValues?.get(1)
    }

    private fun youTubeLink(r: Request): Any {
        ownFolder(r["FolderID"], r["UserID"], r["InstituteID"]) ?: return status(false, "No such folder")
        val code = videoCode(r["url"]) ?: return status(false, "Not a YouTube link")
        if (r["title"].isBlank()) return status(false, "Enter a title")
        addDocument(r["FolderID"], r["title"], YOUTUBE, "VideoCode" to code, "Href" to "")
        return status(true, "Success")
    }

    private fun customNote(r: Request): Any {
        ownFolder(r["FolderID"], r["UserID"], r["InstituteID"]) ?: return status(false, "No such folder")
        if (r["title"].isBlank() || r["description"].isBlank()) return status(false, "Enter a title and a note")
        addDocument(r["FolderID"], r["title"], NOTE, "Note" to r["description"], "Href" to "")
        return status(true, "Success")
    }

    /** Both flags travel under "Privacy" ("0" or "1"). */
    private fun setFlag(r: Request, column: String): Any {
        val value = r["Privacy"]
        if (value != "0" && value != "1") return status(false, "Invalid value")
        val doc = ownDocument(r["FileID"], r["UserID"]) ?: return status(false, "No such document")
        doc[column] = value
        return status(true, "Success")
    }

    private fun documentDelete(r: Request): Any {
        val doc = ownDocument(r["FileID"], r["UserID"]) ?: return status(false, "No such document")
        ws.table("documents").remove(doc)
        return status(true, "Success")
    }
}
