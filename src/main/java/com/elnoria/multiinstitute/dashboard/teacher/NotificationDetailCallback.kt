/*
 * Turns the server's detail for a tapped notification into navigation, choosing the screen by
 * moduleId and the returned status fields. Modules 7 and 8 start a live cast. When data.at is "1",
 * the code either opens a result or task detail screen at once or builds a Yes/No dialog whose Yes
 * button opens instruction or detail screens. Otherwise modules 4, 6 and 10 open WorkActivity, and
 * 13 and 14 open TaskActivity. Nothing happens unless the body exists with status "1", and a
 * failed call only logs and shows a toast.
 */
package com.elnoria.multiinstitute.dashboard.teacher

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
 * moduleId selects the branch, activity supplies startLiveCast and launches some screens, and
 * context builds the dialog and launches the others.
 */
class NotificationDetailCallback(
    private val moduleId: String,
    private val activity: TeacherDrawerActivity,
    private val context: Context
) : Callback<NotificationDetail> {


    /**
     * All fields are compared as strings: a nullable value passed through toString becomes "null"
     * when data is missing, so a null data object makes every statusid and isDeclared test false.
     */
    override fun onResponse(
        call: Call<NotificationDetail>,
        response: Response<NotificationDetail>

    ) {

        // Any exception thrown while reading the body or starting a screen is caught and only
        // printed, so the user gets no feedback in that case.
        try {

            val item = response.body()

            // A null body, as with an HTTP error response, or any status other than "1" ends the
            // handling silently.
            if (item != null && item.status == "1") {

                // Live cast modules are checked before at, so a 7 or 8 notification never reaches
                // the dialog even when at is "1".
                if (moduleId == "7" || moduleId == "8") {
                    activity.startLiveCast(
                        context,
                        item.data?.tid.toString(),
                        AppUtils.getIp(activity)
                    )
                } else if (item.data?.at == "1") {


                    // Declared lateinit because the button lambdas below refer to the dialog
                    // before builder.create() assigns it; they only run after a click, by which
                    // time it is set.
                    lateinit var startDialog: AlertDialog
                    //Create Builder object
                    val builder =
                        AlertDialog.Builder(context)

                    // Default message for test modules; task modules 13 and 14 overwrite it below
                    // before the dialog is created.
                    builder.setMessage("Are you sure want to Start Test?")


                    // Status 5 or 6 with a declared result skips the dialog: the result review
                    // opens straight away and the return stops the dialog being built. The match
                    // on "True" is case sensitive, so "true" does not count.
                    if (moduleId == "4" || moduleId == "6" || moduleId == "10") {
                        if (item.data?.statusid.toString() == "5" || item.data?.statusid.toString() == "6") {

                            if (item.data?.isDeclared.toString() == "True") {

                                val intent = Intent(activity, ResultReviewActivity::class.java)
                                intent.putExtra("testName", item.data?.tname)
                                intent.putExtra("testId", item.data?.tid.toString())
                                intent.putExtra("testStudentID", item.data?.tsid.toString())
                                intent.putExtra("testStatusID", item.data?.statusid.toString())
                                intent.putExtra("per", "")
                                intent.putExtra("courseId", item.data?.cid.toString())
                                intent.putExtra("subjectId", item.data?.sid.toString())
                                // bandId, isFrom, per and courseName are fixed values here rather
                                // than taken from the response.
                                intent.putExtra("bandId", "0")
                                intent.putExtra("isFrom", "Work")
                                intent.putExtra("courseName", "")
                                intent.putExtra("testtype", item.data?.ttid.toString())

                                activity.startActivity(intent)
                                return

                            }


                        }
                    }

                    // Task modules follow the same shortcut as the test modules above but open
                    // TaskDetailActivity, without a testtype extra.
                    if (moduleId == "13" || moduleId == "14") {

                        builder.setMessage("Are you sure want to Start Task?")
                        if (item.data?.statusid.toString() == "5" || item.data?.statusid.toString() == "6") {

                            if (item.data?.isDeclared.toString() == "True") {

                                val intent =
                                    Intent(activity, TaskDetailActivity::class.java)
                                intent.putExtra("testName", item.data?.tname.toString())
                                intent.putExtra("testId", item.data?.tid.toString())
                                intent.putExtra("testStudentID", item.data?.tsid.toString())
                                intent.putExtra("testStatusID", item.data?.statusid.toString())
                                intent.putExtra("courseId", item.data?.cid.toString())
                                intent.putExtra("subjectId", item.data?.sid.toString())
                                intent.putExtra("bandId", "0")
                                intent.putExtra("isFrom", "Work")
                                intent.putExtra("courseName", "")

                                activity.startActivity(intent)

                                return

                            }
                        }

                    }


                    // Not cancelable, so back presses and outside taps do not close the dialog;
                    // only its buttons do.
                    builder.setCancelable(false)

                    //Set positive button
                    builder.setPositiveButton("Yes") { _, _ ->

                        if (moduleId == "13" || moduleId == "14") {
                            // Status 1 or 2 opens the instruction screen with isFrom set to
                            // "task"; testId is put as tid itself, not its string form, so the
                            // extra's type follows tid's type.
                            if (item.data?.statusid.toString() == "1" || item.data?.statusid.toString() == "2") {
                                val intent = Intent(context, InstructionActivity::class.java)
                                intent.putExtra("testName", item.data?.tname)
                                intent.putExtra("testId", item.data?.tid)
                                intent.putExtra("testStudentID", item.data?.tsid.toString())
                                intent.putExtra("testStatusID", item.data?.statusid.toString())
                                intent.putExtra("courseId", item.data?.cid.toString())
                                intent.putExtra("subjectId", item.data?.sid.toString())
                                intent.putExtra("bandId", "0")
                                intent.putExtra("isFrom", "task")
                                intent.putExtra("courseName", "")
                                intent.putExtra("testtype", item.data?.ttid.toString())
                                context.startActivity(intent)

                            }
                            if (item.data?.statusid.toString() == "5" || item.data?.statusid.toString() == "6") {

                                if (item.data?.isDeclared.toString() == "True") {

                                    val intent =
                                        Intent(activity, TaskDetailActivity::class.java)
                                    intent.putExtra("testName", "${item.data?.tname}")
                                    intent.putExtra("testId", "${item.data?.tid}")
                                    intent.putExtra("testStudentID", "${item.data?.tsid}")
                                    intent.putExtra("testStatusID", "${item.data?.statusid}")
                                    intent.putExtra("courseId", "${item.data?.cid}")
                                    intent.putExtra("subjectId", "${item.data?.sid}")
                                    intent.putExtra("bandId", "0")
                                    intent.putExtra("isFrom", "Work")
                                    intent.putExtra("courseName", "")

                                    activity.startActivity(intent)

                                }
                            }

                        } else {

                            // Test modules get the same two status cases as tasks: 1 or 2 opens
                            // instructions with isFrom "Work", and 5 or 6 with a declared result
                            // opens the result review.
                            if (moduleId == "4" || moduleId == "6" || moduleId == "10") {

                                if (item.data?.statusid.toString() == "1" || item.data?.statusid.toString() == "2") {

                                    val intent = Intent(context, InstructionActivity::class.java)
                                    intent.putExtra("testName", item.data?.tname)
                                    intent.putExtra("testId", item.data?.tid)
                                    intent.putExtra("testStudentID", item.data?.tsid.toString())
                                    intent.putExtra("testStatusID", item.data?.statusid.toString())
                                    intent.putExtra("courseId", item.data?.cid.toString())
                                    intent.putExtra("subjectId", item.data?.sid.toString())
                                    intent.putExtra("bandId", "0")
                                    intent.putExtra("isFrom", "Work")
                                    intent.putExtra("courseName", "")
                                    intent.putExtra("testtype", item.data?.ttid.toString())

                                    context.startActivity(intent)

                                }

                                if (item.data?.statusid.toString() == "5" || item.data?.statusid.toString() == "6") {

                                    if (item.data?.isDeclared.toString() == "True") {

                                        val intent =
                                            Intent(activity, ResultReviewActivity::class.java)

                                        intent.putExtra("testName", item.data?.tname)
                                        intent.putExtra("testId", "${item.data?.tid}")
                                        intent.putExtra("testStudentID", "${item.data?.tsid}")
                                        intent.putExtra("testStatusID", "${item.data?.statusid}")
                                        intent.putExtra("per", "")
                                        intent.putExtra("courseId", "${item.data?.cid}")
                                        intent.putExtra("subjectId", "${item.data?.sid}")
                                        intent.putExtra("bandId", "0")
                                        intent.putExtra("isFrom", "Work")
                                        intent.putExtra("courseName", "")
                                        intent.putExtra("testtype", "${item.data?.ttid}")

                                        activity.startActivity(intent)

                                    }
                                }

                            }

                            startDialog.dismiss()
                        }

                    }

                    //Set negative button
                    builder.setNegativeButton("No") { _, _ ->

                        startDialog.dismiss()

                    }

                    //Create the Alert dialog
                    startDialog =
                        builder.create()
                    // Show the Alert Dialog box

                    if (item.data?.statusid.toString() == "1" || item.data?.statusid.toString() == "2") {
                        // Reached for status 1 or 2; the branch below needs 5 or 6 with isDeclared
                        // "True", so any other status, for example 3, builds the dialog but never
                        // shows it and nothing opens.
                        startDialog.show()

                    } else if (item.data?.statusid.toString() == "5" || item.data?.statusid.toString() == "6") {

                        if (item.data?.isDeclared.toString() == "True") {

                            startDialog.show()

                        }

                    }

                } else {

                    // Reached when at is not "1", including when data is null; modules other than
                    // 4, 6, 10, 13 and 14 open nothing here.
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
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Called for network errors or failures converting the body; HTTP error codes arrive in
     * onResponse instead, where a null body ends the handling.
     */
    override fun onFailure(call: Call<NotificationDetail>, t: Throwable) {
        Log.e("TAG", t.toString())
        Toast.makeText(
            context,
            "Something went wrong.Please try again later !!",
            Toast.LENGTH_SHORT
        ).show()
    }


}
