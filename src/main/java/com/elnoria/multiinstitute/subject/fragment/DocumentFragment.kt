/*
 * Loads the study materials for the course and subject stored on SubjectDetailActivity and lists
 * them with DocumentAdapter. onCreateView inflates the layout and creates the SessionManager
 * before it calls getDocumentList, which reads the user and institute IDs from that session. The
 * request runs through Retrofit in the background. Its callback fills getDocumentArray and shows
 * either the list or the no-data view, and both callbacks close the progress dialog.
 */
package com.elnoria.multiinstitute.subject.fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.subject.MySubjectStudyMaterial
import com.elnoria.multiinstitute.subject.SubjectDetailActivity
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.CustomProgressBar
import com.elnoria.multiinstitute.utils.SessionManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DocumentFragment : Fragment() {
    internal lateinit var mSessionManager: SessionManager
    lateinit var rootView: View
    /**
     * The Retrofit service is created when the fragment object is constructed, before any view
     * exists.
     */
    internal var apiService = ApiClient.getClient().create(ApiInterface::class.java)
    /**
     * Holds the most recent response. It is cleared before each fill so that repeated loads do not
     * duplicate rows.
     */
    var getDocumentArray = mutableListOf<MySubjectStudyMaterial>()
    var TAG = javaClass.name
    val progressBar= CustomProgressBar()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        rootView=inflater.inflate(R.layout.fragment_document, container, false)
        // Must be set before getDocumentList runs, because the request reads the user and
        // institute IDs from it.
        mSessionManager = SessionManager(activity as Context)
        getDocumentList()
        return rootView
    }
    fun getDocumentList() {
        // With no network the method returns before showing progress, so the views keep their
        // layout defaults.
        if (!AppUtils.isNetworkAvailable(requireContext(), true)) {
            return
        }
        progressBar.show(requireContext(),"Get Document...")
        val paramObject: MutableMap<String, String> = HashMap()
        paramObject["TokenId"] =  AppUtils.TOKEN_ID
        paramObject["UserID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID)
        paramObject["InstituteID"] = mSessionManager.getFromPref(SessionManager.INSTITUTE_ID)
        // Course and subject come from static fields on SubjectDetailActivity, so they must be set
        // before this fragment loads.
        paramObject["CourseID"] = SubjectDetailActivity.course
        paramObject["SubjectID"]= SubjectDetailActivity.subject
        apiService.getMySubjectStudyMaterial(paramObject).enqueue(object : Callback<List<MySubjectStudyMaterial>> {
            override fun onResponse(call: Call<List<MySubjectStudyMaterial>>, response: Response<List<MySubjectStudyMaterial>>) {
                try {
                    // A null body throws here and is caught below, so the views stay unchanged
                    // while the progress dialog still closes.
                    val resource = response.body()!!
                    getDocumentArray.clear()
                    getDocumentArray.addAll(resource)
                    if (getDocumentArray.size > 0) {
                        // A new adapter is built on each successful load, with an empty check
                        // string.
                        rootView. findViewById<RecyclerView>(R.id.rvDocument).adapter=DocumentAdapter(getDocumentArray,requireContext(),"")
                        rootView. findViewById<RecyclerView>(R.id.rvDocument).visibility=View.VISIBLE
                        rootView.findViewById<View>(R.id.noDataFound).visibility=View.GONE
                    }
                    else
                    {
                        // An empty list hides the RecyclerView and shows the noDataFound view
                        // instead.
                        rootView. findViewById<RecyclerView>(R.id.rvDocument).visibility=View.GONE
                        rootView.findViewById<View>(R.id.noDataFound).visibility=View.VISIBLE
                    }
                } catch (e: Exception) {
                    e.printStackTrace() }
                // Runs after both the success path and a caught exception, so the progress dialog
                // never stays open after a response.
                progressBar.dialog.dismiss()
            }
            override fun onFailure(call: Call<List<MySubjectStudyMaterial>>, t: Throwable) {
                Log.e(TAG, t.toString())
                progressBar.dialog.dismiss()
                // The toast is shown only while the fragment still has a context, which avoids
                // showing it after the fragment is detached.
                context?.let { Toast.makeText(it, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show() }
            }
        })
    }
}
