/*
 * Declares the Retrofit service that maps each server endpoint to a Kotlin method, and a Retrofit
 * instance generates the implementation at runtime. Each method except the last three posts a
 * form-encoded body built from the caller's map and decodes the reply into the model named in its
 * Call. The last three send multipart uploads instead. Nothing reaches the network until the
 * returned Call is executed or enqueued, and every relative path is resolved against the base URL
 * of the Retrofit instance that created the service. Many models serve several endpoints, so
 * changing one model changes how every endpoint that returns it is decoded.
 */
package com.elnoria.multiinstitute.networkutils

import com.learning.asimov.work.workmodel.HintUsedModel
import com.learning.asimov.work.workmodel.ReviewModel
import com.learning.asimov.work.workmodel.TestAnswerInsert
import com.learning.asimov.work.workmodel.TestResultSummary
import com.elnoria.multiinstitute.announcement.AnnouncementPojo
import com.elnoria.multiinstitute.dashboard.AnnouncementGetForDashboard
import com.elnoria.multiinstitute.dashboard.DashboardInstituteList
import com.elnoria.multiinstitute.dashboard.DeviceTokenInsert
import com.elnoria.multiinstitute.joininstitute.InstituteDetail
import com.elnoria.multiinstitute.joininstitute.JoinInstitutePendingRequest
import com.elnoria.multiinstitute.joininstitute.JoinInstitutePojo
import com.elnoria.multiinstitute.livecast.LiveCastDetail
import com.elnoria.multiinstitute.livecast.LiveCastStartPojo
import com.elnoria.multiinstitute.livecast.LivecastPojo
import com.elnoria.multiinstitute.login.Login
import com.elnoria.multiinstitute.mybatch.MyBatchListGetStudent
import com.elnoria.multiinstitute.notification.NotificationCount
import com.elnoria.multiinstitute.notification.NotificationDetail
import com.elnoria.multiinstitute.notification.NotificationModel
import com.elnoria.multiinstitute.otp.NumberExistModel
import com.elnoria.multiinstitute.otp.SendOTP
import com.elnoria.multiinstitute.registration.Registration
import com.elnoria.multiinstitute.subject.MySubjectStudyMaterial
import com.elnoria.multiinstitute.subject.fragment.InfoChart
import com.elnoria.multiinstitute.subject.fragment.MySubjectStudyCustomMaterial
import com.elnoria.multiinstitute.subject.fragment.MySubjectTeacher
import com.elnoria.multiinstitute.subject.fragment.SubjectAttendancePojo
import com.elnoria.multiinstitute.subject.teacher.DocumentBatchListForShare
import com.elnoria.multiinstitute.subject.teacher.DocumentFolderListGet
import com.elnoria.multiinstitute.subject.teacher.TeacherFolderViseDov
import com.elnoria.multiinstitute.task.TaskDetailModel
import com.elnoria.multiinstitute.task.TeacherTaskModel
import com.elnoria.multiinstitute.test.AnswerInsert
import com.elnoria.multiinstitute.test.InsertWatchedContentModel
import com.elnoria.multiinstitute.test.RevisionTestDetailModel
import com.elnoria.multiinstitute.test.RevisionTestModel
import com.elnoria.multiinstitute.test.ShowVideo
import com.elnoria.multiinstitute.test.SubmitRevision
import com.elnoria.multiinstitute.test.TestDetailModel
import com.elnoria.multiinstitute.test.TestInstructionModel
import com.elnoria.multiinstitute.test.TestQueStatistics
import com.elnoria.multiinstitute.test.TestStatusPojo
import com.elnoria.multiinstitute.test.VideoModel
import com.elnoria.multiinstitute.test.WorkModel
import com.elnoria.multiinstitute.test.imageUpload.GetTestStudentImage
import com.elnoria.multiinstitute.test.imageUpload.UploadTestLiteImage
import com.elnoria.multiinstitute.test.offlinetest.TestSolutionFile
import com.elnoria.multiinstitute.test.scheduletest.GetTestSchedule
import com.elnoria.multiinstitute.test.scheduletest.ScheduleTest
import com.elnoria.multiinstitute.test.selftest.SelfTestCompititiveExamTemplate
import com.elnoria.multiinstitute.test.selftest.SelfTestCourse
import com.elnoria.multiinstitute.test.selftest.SelfTestCourseSubject
import com.elnoria.multiinstitute.test.selftest.SelfTestCourseSubjectChapter
import com.elnoria.multiinstitute.test.selftest.SelfTestCourseSubjectNew
import com.elnoria.multiinstitute.test.selftest.SelfTestCreate
import com.elnoria.multiinstitute.test.selftest.SelfTestQuestionTypeAndCount
import com.elnoria.multiinstitute.test.teacher.InstituteTestList

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

import unnamed.MyBatchListGet

/**
 * Retrofit checks each method's annotations the first time the method is used. Each method needs
 * exactly one HTTP verb annotation, and a FieldMap parameter is only accepted on a method that
 * also carries FormUrlEncoded.
 */
interface ApiInterface{
    /**
     * Each map entry becomes one form field in the POST body. Although the map and its values are
     * typed nullable, Retrofit fails the call if the map, a key or a value is null, so callers
     * must drop empty entries first. The trailing question mark only adds an empty query to the
     * URL; all data travels in the body.
     */
    @FormUrlEncoded
    @POST("Student_Institute_List?")
    fun getStudentInstituteList(
        @FieldMap params: Map<String, String?>?
    ): Call<DashboardInstituteList>

    @FormUrlEncoded
    @POST("Login?")
    fun getLoginResponse(
        @FieldMap params: Map<String, String?>?
    ): Call<Login>

    @FormUrlEncoded
    @POST("Registration?")
    fun signUp(
        @FieldMap params: Map<String, String?>?
    ): Call<Registration>

    /**
     * Decodes into UploadTestLiteImage, the same model that uploadTestLiteImage returns, so both
     * replies must fit one class.
     */
    @FormUrlEncoded
    @POST("Profile_Update?")
    fun profileUpdate(
        @FieldMap params: Map<String, String?>?
    ): Call<UploadTestLiteImage>

    /**
     * Shares the SendOTP model with sendOtp below, so a field added for one reply is parsed for
     * both.
     */
    @FormUrlEncoded
    @POST("Student_Institute_Update?")
    fun getStudentInstituteUpdate(
        @FieldMap params: Map<String, String?>?
    ): Call<SendOTP>

    @FormUrlEncoded
    @POST("Announcement_Get_For_Dashboard?")
    fun getAnnouncementGetForDashboard(
        @FieldMap params: Map<String, String?>?
    ): Call<AnnouncementGetForDashboard>

    @FormUrlEncoded
    @POST("SendOTP?")
    fun sendOtp(
        @FieldMap params: Map<String, String?>?
    ): Call<SendOTP>

    /**
     * NumberExistModel is the reply type of twelve methods here, including password reset, image
     * removal and every document folder action. Any change to that class affects all of them.
     */
    @FormUrlEncoded
    @POST("MobileVerification_Get_UserID?")
    fun mobileVerificationGetUserID(
        @FieldMap params: Map<String, String?>?
    ): Call<NumberExistModel>

    @FormUrlEncoded
    @POST("MySubjectTeacher?")
    fun getMySubjectTeacher(
        @FieldMap params: Map<String, String?>?
    ): Call<MySubjectTeacher>

    @FormUrlEncoded
    @POST("ResetPassword?")
    fun resetPassword(
        @FieldMap params: Map<String, String?>?
    ): Call<NumberExistModel>

    /**
     * WorkModel is shared by five list endpoints: test list, task list, self-test list, and
     * today's tests and tasks.
     */
    @FormUrlEncoded
    @POST("Student_TestList?")
    fun getTestList(
        @FieldMap params: Map<String, String?>?
    ): Call<WorkModel>

    /**
     * This detail call and getRevisionTest below hit different paths and decode into different
     * models, so the two cannot be swapped.
     */
    @FormUrlEncoded
    @POST("Learning_Courses_Work_Revision_detail?")
    fun getRevisionTestDetail(
        @FieldMap params: Map<String, String?>?
    ): Call<RevisionTestDetailModel>

    @FormUrlEncoded
    @POST("SubmitRevision?")
    fun submitRevision(
        @FieldMap params: Map<String, String?>?
    ): Call<SubmitRevision>

    @FormUrlEncoded
    @POST("Student_TaskList?")
    fun getTaskList(
        @FieldMap params: Map<String, String?>?
    ): Call<WorkModel>

    @FormUrlEncoded
    @POST("GetRevisionTest?")
    fun getRevisionTest(
        @FieldMap params: Map<String, String?>?
    ): Call<RevisionTestModel>

    @FormUrlEncoded
    @POST("Test_Instruction?")
    fun testInstruction(
        @FieldMap params: Map<String, String?>?
    ): Call<TestInstructionModel>

    @FormUrlEncoded
    @POST("Test_Status_Check?")
    fun getTestStatus(
        @FieldMap params: Map<String, String?>?
    ): Call<TestStatusPojo>

    @FormUrlEncoded
    @POST("TestQueStatistics?")
    fun testQueStatistics(
        @FieldMap params: Map<String, String?>?
    ):Call<TestQueStatistics>

    /**
     * Shares ReviewModel with setReview.
     */
    @FormUrlEncoded
    @POST("SetVisited?")
    fun setVisited(
        @FieldMap params: Map<String, String?>?
    ): Call<ReviewModel>

    @FormUrlEncoded
    @POST("Test_Detail_Full?")
    fun getWorkTestDetail(
        @FieldMap params: Map<String, String?>?
    ): Call<TestDetailModel>

    /**
     * The reply is decoded straight into a list of GetTestSchedule with no wrapper object.
     * getScheduleTestList below does the same with ScheduleTest.
     */
    @FormUrlEncoded
    @POST("GetTestSchedule?")
    fun getTestSchedule(
        @FieldMap params: Map<String, String?>?
    ): Call<List<GetTestSchedule>>

    @FormUrlEncoded
    @POST("MyScheduleList?")
    fun getScheduleTestList(
        @FieldMap params: Map<String, String?>?
    ): Call<List<ScheduleTest>>

    @FormUrlEncoded
    @POST("TestResultSummary?")
    fun getTestSummary(
        @FieldMap params: Map<String, String?>?
    ): Call<TestResultSummary>

    @FormUrlEncoded
    @POST("Test_Solution_File?")
    fun getTestSolutionFile(
        @FieldMap params: Map<String, String?>?
    ): Call<TestSolutionFile>

    /**
     * TestAnswerInsert is returned by five methods: submitTest, insertTestAnswer,
     * insertQueTakenTime, submitTask and insertTaskAnswer.
     */
    @FormUrlEncoded
    @POST("SubmitTest?")
    fun submitTest(
        @FieldMap params: Map<String, String?>?
    ): Call<TestAnswerInsert>



    @FormUrlEncoded
    @POST("InsertTestAnswer?")
    fun insertTestAnswer(
        @FieldMap params: Map<String, String?>?
    ):Call<TestAnswerInsert>

    /**
     * Decodes into AnswerInsert from the test package, not the TestAnswerInsert used by the test
     * and task answer calls.
     */
    @FormUrlEncoded
    @POST("InsertRevisionAnswer?")
    fun insertRevisionAnswer(
        @FieldMap params: Map<String, String?>?
    ):Call<AnswerInsert>

    @FormUrlEncoded
    @POST("Self_Test_Course_Get?")
    fun getSelfTestCourse(
        @FieldMap params: Map<String, String?>?
    ):Call<SelfTestCourse>

    @FormUrlEncoded
    @POST("Self_Test_Course_Subject_Get?")
    fun getSelfTestCourseSubject(
        @FieldMap params: Map<String, String?>?
    ):Call<SelfTestCourseSubject>

    /**
     * Posts to the dashboard path but decodes into the same SelfTestCourseSubjectNew model as
     * getSelfTestCourseSubjectNew, so both replies must share one shape.
     */
    @FormUrlEncoded
    @POST("DashboardSubjectList?")
    fun getDashboardSubjectList(
        @FieldMap params: Map<String, String?>?
    ):Call<SelfTestCourseSubjectNew>

    @FormUrlEncoded
    @POST("Self_Test_Course_Subject?")
    fun getSelfTestCourseSubjectNew(
        @FieldMap params: Map<String, String?>?
    ):Call<SelfTestCourseSubjectNew>



    @FormUrlEncoded
    @POST("Self_Test_Course_Subject_Chapter_Get?")
    fun getSelfTestCourseSubjectChapter(
        @FieldMap params: Map<String, String?>?
    ):Call<SelfTestCourseSubjectChapter>

    @FormUrlEncoded
    @POST("Self_Test_QuestionType_and_Count?")
    fun getSelfTestQuestionTypeAndCount(
        @FieldMap params: Map<String, String?>?
    ):Call<SelfTestQuestionTypeAndCount>

    /**
     * Returns a typed SelfTestCreate, whereas createSelfTestNew below returns its body as a
     * String.
     */
    @FormUrlEncoded
    @POST("Self_Test_Create?")
    fun createSelfTest(
        @FieldMap params: Map<String, String?>?
    ):Call<SelfTestCreate>

    /**
     * The String result comes from whatever converter the Retrofit instance registers for String.
     * Callers parse or compare the raw text themselves. notificationRead and announcementRead work
     * the same way.
     */
    @FormUrlEncoded
    @POST("Self_Test_Create_New?")
    fun createSelfTestNew(
        @FieldMap params: Map<String, String?>?
    ):Call<String>

    @FormUrlEncoded
    @POST("Self_Test_Course_Template_Get?")
    fun getSelfTestCompititiveExamTemplate(
        @FieldMap params: Map<String, String?>?
    ):Call<SelfTestCompititiveExamTemplate>

    @FormUrlEncoded
    @POST("Self_Test_List?")
    fun getSelfTestList(
        @FieldMap params: Map<String, String?>?
    ): Call<WorkModel>

    /**
     * InsertWatchedContentModel is shared by this call, the study-time and test-timer inserts, and
     * testStartCheck.
     */
    @FormUrlEncoded
    @POST("InsertActivityData?")
    fun insertActivityData(
        @FieldMap params: Map<String, String?>?
    ):Call<InsertWatchedContentModel>

    @FormUrlEncoded
    @POST("InsertUser_Topic_Study_Time?")
    fun insertUserTopicStudyTime(
        @FieldMap params: Map<String, String?>?
    ):Call<InsertWatchedContentModel>

    /**
     * The Kotlin name and the path differ. Callers go by the method name, while the server sees
     * only the path.
     */
    @FormUrlEncoded
    @POST("InsertUpdateTestTimer?")
    fun insertUserTimeUsedDate(
        @FieldMap params: Map<String, String?>?
    ):Call<InsertWatchedContentModel>

    @FormUrlEncoded
    @POST("InsertQueTakenTime?")
    fun insertQueTakenTime(
        @FieldMap params: Map<String, String?>?
    ):Call<TestAnswerInsert>

    @FormUrlEncoded
    @POST("InsertHintUsed?")
    fun insertHintUsed(
        @FieldMap params: Map<String, String?>?
    ):Call<HintUsedModel>

    @FormUrlEncoded
    @POST("ShowRevisionVideo?")
    fun showRevisionVideo(
        @FieldMap params: Map<String, String?>?
    ):Call<ShowVideo>

    @FormUrlEncoded
    @POST("SetReview?")
    fun setReview(
        @FieldMap params: Map<String, String?>?
    ):Call<ReviewModel>

    /**
     * Returns a bare list of LivecastPojo, as getLiveCastList does further down.
     */
    @FormUrlEncoded
    @POST("TodayStudentLivecast?")
    fun getTodayStudentLivecast(
        @FieldMap params: Map<String, String?>?
    ):Call<List<LivecastPojo>>

    @FormUrlEncoded
    @POST("TodayStudentTest?")
    fun getTodayStudentTest(
        @FieldMap params: Map<String, String?>?
    ):Call<WorkModel>

    @FormUrlEncoded
    @POST("TodayStudentTask?")
    fun getTodayStudentTask(
        @FieldMap params: Map<String, String?>?
    ):Call<WorkModel>

    /**
     * Although the name mentions an image, this is a form-encoded call that sends only the
     * caller's text fields. Actual file bytes go through the multipart methods at the end.
     */
    @FormUrlEncoded
    @POST("UploadTestLiteImage?")
    fun uploadTestLiteImage(
        @FieldMap params: Map<String, String?>?
    ):Call<UploadTestLiteImage>

    /**
     * Removal replies with NumberExistModel, not the UploadTestLiteImage model used when adding an
     * image.
     */
    @FormUrlEncoded
    @POST("RemoveTestLiteImage?")
    fun removeTestLiteImage(
        @FieldMap params: Map<String, String?>?
    ):Call<NumberExistModel>

    /**
     * Fetches the uploaded images as a GetTestStudentImage model.
     */
    @FormUrlEncoded
    @POST("GetTestStudentImage?")
    fun getTestStudentImage(
        @FieldMap params: Map<String, String?>?
    ):Call<GetTestStudentImage>

    @FormUrlEncoded
    @POST("SubmitTask?")
    fun submitTask(
        @FieldMap params: Map<String, String?>?
    ):Call<TestAnswerInsert>

    @FormUrlEncoded
    @POST("InsertTaskAnswer?")
    fun insertTaskAnswer(
        @FieldMap params: Map<String, String?>?
    ):Call<TestAnswerInsert>

    /**
     * Institute-side test list with its own InstituteTestList model, unlike the student lists that
     * share WorkModel.
     */
    @FormUrlEncoded
    @POST("Institute_TestList?")
    fun getInstituteTestList(
        @FieldMap params: Map<String, String?>?
    ):Call<InstituteTestList>

    /**
     * Institute-side task list, decoded into TeacherTaskModel.
     */
    @FormUrlEncoded
    @POST("Institute_TaskList?")
    fun instituteTaskList(
        @FieldMap params: Map<String, String?>?
    ):Call<TeacherTaskModel>

    /**
     * Fetches one notification's detail, separately from the count and list endpoints below.
     */
    @FormUrlEncoded
    @POST("GetNotification_Detail?")
    fun getNotificationDetail(
        @FieldMap params: Map<String, String?>?
    ):Call<NotificationDetail>

    @FormUrlEncoded
    @POST("RegistrationMobileVerification?")
    fun registrationMobileVerification(
        @FieldMap params: Map<String, String?>?
    ):Call<NumberExistModel>

    /**
     * The count, list and read-marking calls are independent requests, so a count fetched before
     * notificationRead stays stale until it is requested again.
     */
    @FormUrlEncoded
    @POST("Notification_Count?")
    fun getNotificationCount(
        @FieldMap params: Map<String, String?>?
    ):Call<NotificationCount>

    @FormUrlEncoded
    @POST("Notification_Get?")
    fun getNotification(
        @FieldMap params: Map<String, String?>?
    ):Call<NotificationModel>

    @FormUrlEncoded
    @POST("Notification_Read?")
    fun notificationRead(
        @FieldMap params: Map<String, String?>?
    ):Call<String>

    @FormUrlEncoded
    @POST("Test_Start_Check?")
    fun testStartCheck(
        @FieldMap params: Map<String, String?>?
    ):Call<InsertWatchedContentModel>

    /**
     * Like notifications, announcements have separate fetch and read-marking endpoints, and
     * marking one as read returns only a String body.
     */
    @FormUrlEncoded
    @POST("Announcement_Get_New?")
    fun getAnnouncement(
        @FieldMap params: Map<String, String?>?
    ):Call<AnnouncementPojo>

    @FormUrlEncoded
    @POST("Announcement_Read?")
    fun announcementRead(
        @FieldMap params: Map<String, String?>?
    ):Call<String>


    /**
     * The student batch list posts to a different path and model than myBatchListGet below, which
     * takes a non-null map and returns MyBatchListGet.
     */
    @FormUrlEncoded
    @POST("MyBatch_List_Get_Student?")
    fun myBatchListGetStudent(
        @FieldMap params: Map<String, String?>?
    ): Call<MyBatchListGetStudent>

    /**
     * Joining and listing pending join requests are separate calls with their own models.
     */
    @FormUrlEncoded
    @POST("JoinInstitute?")
    fun joinInstitute(
        @FieldMap params: Map<String, String?>?
    ): Call<JoinInstitutePojo>

    @FormUrlEncoded
    @POST("JoinInstitutePendingRequest?")
    fun joinInstitutePendingRequest(
        @FieldMap params: Map<String, String?>?
    ): Call<JoinInstitutePendingRequest>

    /**
     * Full task detail, the counterpart of getWorkTestDetail for tests.
     */
    @FormUrlEncoded
    @POST("Task_Detail_Full?")
    fun getTaskDetailFull(
        @FieldMap params: Map<String, String?>?
    ): Call<TaskDetailModel>



    /**
     * Returns a bare list of MySubjectStudyMaterial with no wrapper object.
     */
    @FormUrlEncoded
    @POST("MySubjectStudyMaterial?")
    fun getMySubjectStudyMaterial(
        @FieldMap params: Map<String, String?>?
    ): Call<List<MySubjectStudyMaterial>>

    /**
     * With MutableMap of non-null Strings, the compiler already rules out null keys and values, so
     * Retrofit's null checks cannot fail on an entry. Only the map contents the caller puts in are
     * sent.
     */
    @FormUrlEncoded
    @POST("Document_FolderList_Get?")
    fun getDocFolderList(
        @FieldMap params: MutableMap<String, String>
    ): Call<DocumentFolderListGet>

    /**
     * Folder creation reports its result through NumberExistModel, like the other folder actions.
     */
    @FormUrlEncoded
    @POST("Document_Folder_Create?")
    fun getDocFolderCreate(
        @FieldMap params: MutableMap<String, String>
    ): Call<NumberExistModel>


    /**
     * Lists the documents inside one folder.
     */
    @FormUrlEncoded
    @POST("Document_Folder_Document_List_Get?")
    fun getFolderViseDoc(
        @FieldMap params: MutableMap<String, String>
    ): Call<TeacherFolderViseDov>

    /**
     * Unlike its neighbouring folder calls, this one accepts the nullable map type, so Retrofit's
     * null-value rule applies to its entries again.
     */
    @FormUrlEncoded
    @POST("Document_Folder_Delete?")
    fun documentFolderDelete(
        @FieldMap params: Map<String, String?>?
    ): Call<NumberExistModel>

    /**
     * Starts a live cast and returns a LiveCastStartPojo, while liveCastDetail reads back details
     * as LiveCastDetail.
     */
    @FormUrlEncoded
    @POST("LiveCast_Start?")
    fun startLiveCast(
        @FieldMap params: Map<String, String?>?
    ): Call<LiveCastStartPojo>

    @FormUrlEncoded
    @POST("LiveCast_Detail?")
    fun liveCastDetail(
        @FieldMap params: Map<String, String?>?
    ): Call<LiveCastDetail>

    /**
     * Insert and remove both decode into DeviceTokenInsert, so one model must describe both
     * replies.
     */
    @FormUrlEncoded
    @POST("DeviceToken_Insert?")
    fun deviceTokenInsert(
        @FieldMap params: Map<String, String?>?
    ): Call<DeviceTokenInsert>

    @FormUrlEncoded
    @POST("DeviceToken_Remove?")
    fun deviceTokenRemove(
        @FieldMap params: Map<String, String?>?
    ): Call<DeviceTokenInsert>

    /**
     * MyBatchListGet is imported from the unnamed package, not from this app's package tree.
     */
    @FormUrlEncoded
    @POST("MyBatch_List_Get?")
    fun myBatchListGet(
        @FieldMap params: MutableMap<String, String>
    ): Call<MyBatchListGet>



    @FormUrlEncoded
    @POST("LiveCast_Get_List_New?")
    fun getLiveCastList(
        @FieldMap params: Map<String, String?>?
    ): Call<List<LivecastPojo>>

    /**
     * Institute detail takes the non-null map type, unlike the nullable maps used by the join
     * calls above.
     */
    @FormUrlEncoded
    @POST("Institute_Detail?")
    fun getInstituteDetail(
        @FieldMap params: MutableMap<String, String>
    ): Call<InstituteDetail>



    /**
     * Custom file detail and getVideo both take non-null maps and return their own models.
     */
    @FormUrlEncoded
    @POST("MySubjectStudyMaterial_CustomFile_Detail?")
    fun getMySubjectStudyMaterialCustomFileDetail(
        @FieldMap params: MutableMap<String, String>
    ): Call<MySubjectStudyCustomMaterial>

    @FormUrlEncoded
    @POST("GetStudyBoardVideo?")
    fun getVideo(
        @FieldMap params: MutableMap<String, String>
    ): Call<VideoModel>

    /**
     * Sharing, privacy, mobile-only, delete, YouTube link and custom note all post the caller's
     * map to their own path and reply with NumberExistModel.
     */
    @FormUrlEncoded
    @POST("Document_Folder_Share?")
    fun documentFolderShare(
        @FieldMap params: MutableMap<String, String>
    ): Call<NumberExistModel>

    @FormUrlEncoded
    @POST("Document_Folder_Document_Set_Private?")
    fun documentFolderDocumentSetPrivate(
        @FieldMap params: MutableMap<String, String>
    ): Call<NumberExistModel>

    @FormUrlEncoded
    @POST("Document_Folder_Document_Set_MobileOnly?")
    fun documentFolderDocumentSetMobileOnly(
        @FieldMap params: MutableMap<String, String>
    ): Call<NumberExistModel>

    @FormUrlEncoded
    @POST("Document_Folder_Document_Delete?")
    fun documentFolderDocumentDelete(
        @FieldMap params: MutableMap<String, String>
    ): Call<NumberExistModel>

    @FormUrlEncoded
    @POST("Document_Folder_YouTubeLink?")
    fun setDocumentFolderYouTubeLink(
        @FieldMap params: MutableMap<String, String>
    ): Call<NumberExistModel>



    /**
     * Supplies the batches offered when sharing a folder.
     */
    @FormUrlEncoded
    @POST("Document_BatchList_For_Share?")
    fun documentBatchListForShare(
        @FieldMap params: MutableMap<String, String>
    ): Call<DocumentBatchListForShare>

    @FormUrlEncoded
    @POST("Document_Folder_Custom_Note?")
    fun setDocumentFolderCustomNote(
        @FieldMap params: MutableMap<String, String>
    ): Call<NumberExistModel>

    /**
     * Attendance and test performance for a subject come back as SubjectAttendancePojo and
     * InfoChart.
     */
    @FormUrlEncoded
    @POST("SubjectAttendance?")
    fun getSubjectAttendance(
        @FieldMap params: MutableMap<String, String>
    ): Call<SubjectAttendancePojo>

    @FormUrlEncoded
    @POST("SubjectTestPerformance?")
    fun getSubjectTestPerformance(
        @FieldMap params: MutableMap<String, String>
    ): Call<InfoChart>

    /**
     * Each named part wraps a RequestBody under the given form name, and Retrofit skips any part
     * whose value is null. The unnamed file part must already carry its own name and file name, as
     * MultipartBody.Part.createFormData sets them. The reply is an undecoded ResponseBody, which
     * the caller must close.
     */
    @Multipart
    @POST("api/FileUpload/Upload_Folder_Document")
    fun uploadFolderDocument(
        @Part("token") token: RequestBody?,
        @Part("userid") userid: RequestBody?,
        @Part("folderid") folderid: RequestBody?,
        @Part("filetitle") filetitle: RequestBody?,
        @Part uploadfile: MultipartBody.Part?
    ): Call<ResponseBody>

    /**
     * Posts to the same path as uploadTestImages and differs only in also sending the userid part.
     * If userid is null, the request body matches uploadTestImages.
     */
    @Multipart
    @POST("api/FileUpload/Upload_TestStudent_File")
    fun uploadProfilePicture(
        @Part("token") token: RequestBody?,
        @Part("userid") userid: RequestBody?,
        @Part uploadfile: MultipartBody.Part?
    ): Call<ResponseBody>

    /**
     * Sends just the token and the file, so the server tells this upload apart from
     * uploadProfilePicture only by the missing userid part. The raw ResponseBody must be closed by
     * the caller.
     */
    @Multipart
    @POST("api/FileUpload/Upload_TestStudent_File")
    fun uploadTestImages(
        @Part("token") token: RequestBody?,
        @Part uploadfile: MultipartBody.Part?
    ): Call<ResponseBody>


}
