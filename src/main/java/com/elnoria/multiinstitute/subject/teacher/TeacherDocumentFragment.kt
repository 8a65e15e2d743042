/*
 * Lists the document folders of one course and subject and lets the user create a new folder. The
 * course and subject IDs come from the static fields of TeacherSubjectDetailActivity, so that
 * activity must fill them before this fragment loads. getFolder runs when the view is created and
 * again after each successful createFolder, and each run rebuilds the list from the server
 * response. Both calls share one progress bar, and the flCreateFolder overlay holds the create
 * form, shown by ivCreateFolder and hidden by tapping the overlay, ivClose or a successful create.
 */
package com.elnoria.multiinstitute.subject.teacher

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.otp.NumberExistModel
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.CustomProgressBar
import com.elnoria.multiinstitute.utils.SessionManager

import kotlinx.android.synthetic.main.fragment_teacher_document.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeacherDocumentFragment : Fragment() {
    lateinit var rootView: View
    internal var apiService = ApiClient.getClient().create(ApiInterface::class.java)
    lateinit var mSessionManager: SessionManager
    /**
     * Holds the last folder list from the server and is cleared and refilled by each getFolder
     * response.
     */
    var getFolderArray: MutableList<DocumentFolderListGet.Datum> = ArrayList()

    var TAG = this.javaClass.name
    val progressBar = CustomProgressBar()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_teacher_document, container, false)

        mSessionManager = SessionManager(activity)

        getFolder()



        rootView.findViewById<ImageView>(R.id.ivCreateFolder).setOnClickListener {
            rootView.findViewById<FrameLayout>(R.id.flCreateFolder).visibility = View.VISIBLE
        }

        // A tap anywhere on the overlay hides it, just as the close icon does.
        rootView.findViewById<FrameLayout>(R.id.flCreateFolder).setOnClickListener { rootView.findViewById<FrameLayout>(R.id.flCreateFolder).visibility = View.GONE }

        rootView.findViewById<ImageView>(R.id.ivClose).setOnClickListener { rootView.findViewById<FrameLayout>(R.id.flCreateFolder).visibility = View.GONE }


        rootView.findViewById<TextView>(R.id.tvCreate).setOnClickListener {

            // A name that is empty or only whitespace sends no request, for example "   " trims to
            // "". Only the check trims, so the name is passed on exactly as typed.
            if (etFolderName.text.toString().trim()!="") {

                createFolder(etFolderName.text.toString())
            }
        }




        return rootView

    }


    fun getFolder(){
        // With no network the method returns before the progress bar is shown, so no dialog is
        // left open.
        if (!AppUtils.isNetworkAvailable(requireContext(), true)) {
            return
        }
        progressBar.show(requireContext(), "Get Folder...")
        val map = HashMap<String, String>()

        map["TokenId"] = AppUtils.TOKEN_ID
        map["UserID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID)
        map["InstituteID"] = mSessionManager.getFromPref(SessionManager.INSTITUTE_ID)
        // These are empty strings until TeacherSubjectDetailActivity has stored values from its
        // intent extras.
        map["CourseID"] = TeacherSubjectDetailActivity.course
        map["SubjectID"] = TeacherSubjectDetailActivity.subject

        apiService.getDocFolderList(map).enqueue(object : Callback<DocumentFolderListGet> {
            override fun onResponse(call: Call<DocumentFolderListGet>, response: Response<DocumentFolderListGet>) {

                try {
                    // A null body, such as on an error status, throws here and is caught below, so
                    // the old list and views stay as they were.
                    val getFolderListGet = response.body()!!

                    getFolderArray.clear()
                    val data = getFolderListGet.data
                    // Null data leaves the list empty, which shows the no-data view.
                    data?.let {
                        getFolderArray.addAll(it)
                    }

                    if (getFolderArray.size >0) {
                        // A new adapter is built over the shared list on every refresh.
                        rootView.findViewById<RecyclerView>(R.id.rvFolder).adapter = FolderAdapter(getFolderArray, requireContext())
                        rootView.findViewById<RecyclerView>(R.id.rvFolder).visibility = View.VISIBLE
                        rootView.findViewById<View>(R.id.noDataFound).visibility = View.GONE
                    } else {
                        rootView.findViewById<RecyclerView>(R.id.rvFolder).visibility = View.GONE
                        rootView.findViewById<View>(R.id.noDataFound).visibility = View.VISIBLE
                    }


                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Runs after the try/catch, so the dialog closes whether or not the response could
                // be parsed.
                progressBar.dialog.dismiss()
            }

            override fun onFailure(call: Call<DocumentFolderListGet>, t: Throwable) {
                Log.e(TAG, t.toString())
                progressBar.dialog.dismiss()
                // The toast is shown only while the fragment is still attached to a context.
                context?.let { Toast.makeText(it, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show() }
            }
        })

    }

    fun createFolder(folderName:String){
        if (!AppUtils.isNetworkAvailable(requireContext(), true)) {
            return
        }
        progressBar.show(requireContext(), "Create Folder...")
        val map = HashMap<String, String>()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["UserID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID)
        map["InstituteID"] = mSessionManager.getFromPref(SessionManager.INSTITUTE_ID)
        map["CourseID"] = TeacherSubjectDetailActivity.course
        map["SubjectID"] = TeacherSubjectDetailActivity.subject
        map["FolderName"] = folderName



        apiService.getDocFolderCreate(map).enqueue(object : Callback<NumberExistModel> {
            override fun onResponse(call: Call<NumberExistModel>, response: Response<NumberExistModel>) {

                try {
                    val numberExistModel = response.body()!!
                    // Any status other than "1" leaves the overlay open and the list unchanged,
                    // with no message to the user.
                    if (numberExistModel.status.equals("1")) {
                        Toast.makeText(requireContext(), "Create Successfully", Toast.LENGTH_LONG).show()
                        progressBar.dialog.dismiss()
                        view!!.findViewById<FrameLayout>(R.id.flCreateFolder).visibility = View.GONE
                        // Reloads the list so the new folder appears, and this shows the progress
                        // bar again.
                        getFolder()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                progressBar.dialog.dismiss()
            }

            override fun onFailure(call: Call<NumberExistModel>, t: Throwable) {
                Log.e(TAG, t.toString())
                progressBar.dialog.dismiss()
                context?.let { Toast.makeText(it, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show() }
            }
        })
    }
}
