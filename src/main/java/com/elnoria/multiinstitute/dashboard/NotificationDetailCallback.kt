/*
 * Handles the server reply for one notification's detail and routes the user to the screen that
 * matches the notification's module and status. moduleId selects the branch: 7 and 8 start a live
 * cast, 4, 6 and 10 form the test group, and 13 and 14 the task group. For those groups, a data.at
 * of "1" leads either straight to a results screen when results are declared, or to a confirmation
 * dialog whose Yes button opens the instructions or results; any other at value opens the work or
 * task list. A failed call logs the error and shows a toast.
 */
package com.elnoria.multiinstitute.dashboard

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast

import com.elnoria.multiinstitute.notification.NotificationDetail
import com.elnoria.multiinstitute.task.TaskActivity
import com.elnoria.multiinstitute.task.TaskDetailActivity
import com.elnoria.multiinstitute.test.InstructionActivity
import com.elnoria.multiinstitute.test.ResultReviewActivity
import com.elnoria.multiinstitute.test.WorkActivity
import com.elnoria.multiinstitute.utils.AppUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * moduleId picks the branch; drawerActivity supplies the IP for live casts and starts the result
 * and detail screens, while context builds the dialog, starts the instruction and list screens and
 * shows the failure toast.
 */
class NotificationDetailCallback(private val moduleId: String, private val drawerActivity: DrawerActivity, private val context:Context) : Callback<NotificationDetail> {
    override fun onResponse(call: Call<NotificationDetail>, response: Response<NotificationDetail>) {
        try {
            // A missing body, such as on an HTTP error, ends the callback quietly, and nothing
            // happens unless status is "1".
            val mNotificationDetail = response.body() ?: return
            if (mNotificationDetail.status == "1") {
                if (moduleId == "7" || moduleId == "8") {
                    // If data is null the id becomes the text "null", since toString on a null
                    // value yields that string.
                    val id:String = mNotificationDetail.data?.tid.toString()
                    val ip:String = AppUtils.getIp(drawerActivity)
                    // The IP from AppUtils.getIp is passed along with the id to the activity's
                    // live cast launcher.
                    drawerActivity.startLiveCast(context, id, ip)
                } else {
                    if (mNotificationDetail.data?.at == "1") {
                        // Declared lateinit because the Yes and No lambdas refer to the dialog
                        // before builder.create() assigns it; they only run after show, by which
                        // point it is set.
                        lateinit var startDialog:AlertDialog
                        val builder = AlertDialog.Builder(context)
                        builder.setMessage("Are you sure want to Start Test?")
                        // isEnable turns false only when the results are declared, and then the
                        // matching screen opens directly instead of the dialog.
                        var isEnable:Boolean = true
                        // Example: moduleId "6", statusid "5" and isDeclared "True" give isEnable
                        // false, so ResultReviewActivity opens and the method returns without a
                        // dialog.
                        if (moduleId == "4" || moduleId == "6" || moduleId == "10") {
                            if (mNotificationDetail.data?.statusid.toString() == "5" || mNotificationDetail.data?.statusid.toString() == "6") {
                                // isDeclared is compared as text: "False", any other value, or a
                                // null that turns into "null" all count as not declared.
                                isEnable = mNotificationDetail.data?.isDeclared.toString() != "True"
                                if (!isEnable) {
                                    // Declared results skip the dialog: the review screen receives
                                    // the test, student, status, course, subject and test-type ids
                                    // as strings.
                                    val intent = Intent(drawerActivity, ResultReviewActivity::class.java)
                                    intent.putExtra("testName", mNotificationDetail.data?.tname)
                                    intent.putExtra("testId", mNotificationDetail.data?.tid.toString())
                                    intent.putExtra("testStudentID", mNotificationDetail.data?.tsid.toString())
                                    intent.putExtra("testStatusID", mNotificationDetail.data?.statusid.toString())
                                    // per and courseName are sent empty and bandId as "0", with
                                    // isFrom fixed to "Work".
                                    intent.putExtra("per", "")
                                    intent.putExtra("courseId", mNotificationDetail.data?.cid.toString())
                                    intent.putExtra("subjectId", mNotificationDetail.data?.sid.toString())
                                    intent.putExtra("bandId", "0")
                                    intent.putExtra("isFrom", "Work")
                                    intent.putExtra("courseName", "")
                                    intent.putExtra("testtype", mNotificationDetail.data?.ttid.toString())
                                    drawerActivity.startActivity(intent)
                                    return
                                }
                            }
                        }
                        // Task modules replace the prompt text and, when results are declared,
                        // open TaskDetailActivity directly instead.
                        if (moduleId == "13" || moduleId == "14") {
                            builder.setMessage("Are you sure want to Start Task?")
                            // Example: moduleId "13", statusid "6", isDeclared "True" opens
                            // TaskDetailActivity and returns; isDeclared "False" falls through to
                            // the dialog, which then stays hidden since it shows for 5 or 6 only
                            // with declared results.
                            if (mNotificationDetail.data?.statusid.toString() == "5" || mNotificationDetail.data?.statusid.toString() == "6") {
                                isEnable = mNotificationDetail.data?.isDeclared.toString() != "True"
                                if (!isEnable) {
                                    val intent = Intent(drawerActivity, TaskDetailActivity::class.java)
                                    intent.putExtra("testName", mNotificationDetail.data?.tname.toString())
                                    intent.putExtra("testId", mNotificationDetail.data?.tid.toString())
                                    intent.putExtra("testStudentID", mNotificationDetail.data?.tsid.toString())
                                    intent.putExtra("testStatusID", mNotificationDetail.data?.statusid.toString())
                                    intent.putExtra("courseId", mNotificationDetail.data?.cid.toString())
                                    intent.putExtra("subjectId", mNotificationDetail.data?.sid.toString())
                                    intent.putExtra("bandId", "0")
                                    intent.putExtra("isFrom", "Work")
                                    intent.putExtra("courseName", "")
                                    drawerActivity.startActivity(intent)
                                    return
                                }
                            }
                        }
                        // Not cancelable, so back presses and outside taps cannot close it; the
                        // user must choose Yes or No.
                        builder.setCancelable(false)
                        // Yes repeats the status checks: status 1 or 2 opens InstructionActivity,
                        // and status 5 or 6 with declared results opens the detail or review
                        // screen for the module group.
                        builder.setPositiveButton("Yes") { dialog, id ->
                            if (moduleId == "13" || moduleId == "14") {
                                // Status 1 or 2 opens the instructions for the task with the same
                                // ids, plus the test type.
                                if (mNotificationDetail.data?.statusid.toString() == "1" || mNotificationDetail.data?.statusid.toString() == "2") {
                                    val intent = Intent(context, InstructionActivity::class.java)
                                    intent.putExtra("testName", mNotificationDetail.data?.tname)
                                    intent.putExtra("testId", mNotificationDetail.data?.tid)
                                    intent.putExtra("testStudentID", mNotificationDetail.data?.tsid.toString())
                                    intent.putExtra("testStatusID", mNotificationDetail.data?.statusid.toString())
                                    intent.putExtra("courseId", mNotificationDetail.data?.cid.toString())
                                    intent.putExtra("subjectId", mNotificationDetail.data?.sid.toString())
                                    intent.putExtra("bandId", "0")
                                    // Task instructions are tagged "task", while the test path
                                    // below passes "Work".
                                    intent.putExtra("isFrom", "task")
                                    intent.putExtra("courseName", "")
                                    intent.putExtra("testtype", mNotificationDetail.data?.ttid.toString())
                                    context.startActivity(intent)
                                }

                                if (mNotificationDetail.data?.statusid.toString() == "5" || mNotificationDetail.data?.statusid.toString() == "6") {
                                    // notDeclared is true unless isDeclared reads exactly "True",
                                    // so the detail screen needs declared results.
                                    val notDeclared = mNotificationDetail.data?.isDeclared.toString() != "True"
                                    if (!notDeclared) {
                                        val intent = Intent(drawerActivity, TaskDetailActivity::class.java)
                                        intent.putExtra("testName", mNotificationDetail.data?.tname.toString())
                                        intent.putExtra("testId", mNotificationDetail.data?.tid.toString())
                                        intent.putExtra("testStudentID", mNotificationDetail.data?.tsid.toString())
                                        intent.putExtra("testStatusID", mNotificationDetail.data?.statusid.toString())
                                        intent.putExtra("courseId", mNotificationDetail.data?.cid.toString())
                                        intent.putExtra("subjectId", mNotificationDetail.data?.sid.toString())
                                        intent.putExtra("bandId", "0")
                                        intent.putExtra("isFrom", "Work")
                                        intent.putExtra("courseName", "")
                                        drawerActivity.startActivity(intent)
                                    }
                                }
                            } else {
                                // Modules outside both groups open nothing here and only dismiss
                                // the dialog.
                                if (moduleId == "4" || moduleId == "6" || moduleId == "10") {
                                    run {
                                        if (mNotificationDetail.data?.statusid.toString() == "1" || mNotificationDetail.data?.statusid.toString() == "2") {
                                            val intent = Intent(context, InstructionActivity::class.java)
                                            intent.putExtra("testName", mNotificationDetail.data?.tname)
                                            intent.putExtra("testId", mNotificationDetail.data?.tid)
                                            intent.putExtra("testStudentID", mNotificationDetail.data?.tsid.toString())
                                            intent.putExtra("testStatusID", mNotificationDetail.data?.statusid.toString())
                                            intent.putExtra("courseId", mNotificationDetail.data?.cid.toString())
                                            intent.putExtra("subjectId", mNotificationDetail.data?.sid.toString())
                                            intent.putExtra("bandId", "0")
                                            intent.putExtra("isFrom", "Work")
                                            intent.putExtra("courseName", "")
                                            intent.putExtra("testtype", mNotificationDetail.data?.ttid.toString())
                                            context.startActivity(intent)
                                        }
                                        // Status 5 or 6 opens the review screen only when
                                        // isDeclared is exactly "True".
                                        if (mNotificationDetail.data?.statusid.toString() == "5" || mNotificationDetail.data?.statusid.toString() == "6") {
                                            val notDeclared = mNotificationDetail.data?.isDeclared.toString() != "True"
                                            if (!notDeclared) {
                                                val intent = Intent(drawerActivity, ResultReviewActivity::class.java)
                                                intent.putExtra("testName", mNotificationDetail.data?.tname)
                                                intent.putExtra("testId", mNotificationDetail.data?.tid.toString())
                                                intent.putExtra("testStudentID", mNotificationDetail.data?.tsid.toString())
                                                intent.putExtra("testStatusID", mNotificationDetail.data?.statusid.toString())
                                                intent.putExtra("per", "")
                                                intent.putExtra("courseId", mNotificationDetail.data?.cid.toString())
                                                intent.putExtra("subjectId", mNotificationDetail.data?.sid.toString())
                                                intent.putExtra("bandId", "0")
                                                intent.putExtra("isFrom", "Work")
                                                intent.putExtra("courseName", "")
                                                intent.putExtra("testtype", mNotificationDetail.data?.ttid.toString())
                                                drawerActivity.startActivity(intent)
                                            }
                                        }
                                    }
                                }
                                startDialog.dismiss()
                            }
                        }
                        // No only closes the dialog, leaving the user where they were.
                        builder.setNegativeButton("No") { dialog, which -> startDialog.dismiss() }
                        //show dialog
                        startDialog = builder.create()
                        // The dialog appears only for status 1 or 2, or for 5 or 6 with declared
                        // results; for example statusid "3" builds it but never shows it, so
                        // nothing opens.
                        if (mNotificationDetail.data?.statusid.toString() == "1" || mNotificationDetail.data?.statusid.toString() == "2") startDialog.show()
                        if (mNotificationDetail.data?.statusid.toString() == "5" || mNotificationDetail.data?.statusid.toString() == "6") {
                            val notDeclared = mNotificationDetail.data?.isDeclared.toString() != "True"
                            if (!notDeclared) startDialog.show()
                        }
                    } else {
                        // When at is not "1", test modules open the work list and task modules the
                        // task list; other modules open nothing.
                        if (moduleId == "4" || moduleId == "6" || moduleId == "10") {
                            val intent = Intent(context, WorkActivity::class.java)
                            context.startActivity(intent)
                        }
                        if (moduleId == "13" || moduleId == "14") {
                            val intent = Intent(context, TaskActivity::class.java)
                            context.startActivity(intent)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception thrown while reading the reply or starting a screen is printed and
            // swallowed, so the user sees no error.
            e.printStackTrace()
        }
    }

    /**
     * A transport failure, such as no connection or an unparseable reply, is logged and reported
     * with a toast on the stored context.
     */
    override fun onFailure(call: Call<NotificationDetail>, t: Throwable) {
        Log.e("TAG", t.toString())
        Toast.makeText(context, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
    }

}
