/*
 * Loads the signed-in user's scheduled tests from the server when the fragment's view is built and
 * shows them in a recycler list or a no-data view. onCreateView inflates the layout, creates the
 * session manager and starts the request. The callback fills the shared list, sets a new adapter
 * and toggles which view is visible. A progress dialog is shown before the request and dismissed
 * in both callback paths.
 */
package com.elnoria.multiinstitute.subject.fragment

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
import com.elnoria.multiinstitute.test.scheduletest.ScheduleTest
import com.elnoria.multiinstitute.test.scheduletest.ScheduleTestHeaderAdapter
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.CustomProgressBar
import com.elnoria.multiinstitute.utils.SessionManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ScheduleTestFragment : Fragment() {
    lateinit var rootView: View
    internal lateinit var mSessionManager: SessionManager


    /**
     * Built once when the fragment is constructed and reused for every load.
     */
    internal var apiService = ApiClient.getClient().create(ApiInterface::class.java)

    /**
     * The adapter gets this same list object, so clearing and refilling it changes what the
     * adapter holds.
     */
    var getScheduleTestList: MutableList<ScheduleTest> = ArrayList()
    var TAG = javaClass.name
    val progressBar = CustomProgressBar()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_scheduletest, container, false)
        // Must come before the load, which reads the ids through mSessionManager; the lateinit
        // field would throw if it were unset.
        mSessionManager = SessionManager(requireContext())
        getScheduleTestList()
        return rootView
    }


    fun getScheduleTestList() {
        // With no network it returns before the dialog is shown, so there is nothing to dismiss
        // and the inflated layout stays as it is.
        if (!AppUtils.isNetworkAvailable(requireContext(), true)) {
            return
        }
        progressBar.show(requireContext(), "Get Schedule Test...")

        // Request fields: the token constant plus user, user type and institute ids taken from the
        // session preferences.
        val hashMap = HashMap<String, String>()
        hashMap["TokenId"] = AppUtils.TOKEN_ID
        hashMap["UserID"] = mSessionManager.getFromPref("userid")
        hashMap["UserTypeID"] = mSessionManager.getFromPref("usertype")
        hashMap["InstituteID"] = mSessionManager.getFromPref("INSTITUTE_ID")

        apiService.getScheduleTestList(hashMap).enqueue(object : Callback<List<ScheduleTest>> {
            override fun onResponse(call: Call<List<ScheduleTest>>, response: Response<List<ScheduleTest>>) {
                try {
                    // A null body makes this throw; the catch below leaves the list and views as
                    // they were.
                    val list: List<ScheduleTest> = response.body()!!
                    // Replaces the entries of an earlier load: the view, and with it this load, is
                    // made again when the page comes back into the pager.
                    getScheduleTestList.clear()
                    getScheduleTestList.addAll(list)
                    // A new adapter is attached on each load rather than notifying the old one.
                    rootView.findViewById<RecyclerView>(R.id.rvGroup).adapter = ScheduleTestHeaderAdapter(
                        getScheduleTestList,
                        requireContext(),""
                    )
                    // For example, an empty list from the server shows noDataFound and hides
                    // rvGroup.
                    if (getScheduleTestList.size > 0) {
                        rootView.findViewById<View>(R.id.noDataFound).visibility =
                            View.GONE
                        rootView.findViewById<RecyclerView>(R.id.rvGroup).visibility =
                            View.VISIBLE
                    } else {
                        rootView.findViewById<View>(R.id.noDataFound).visibility =
                            View.VISIBLE
                        rootView.findViewById<RecyclerView>(R.id.rvGroup).visibility =
                            View.GONE
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                // Placed outside the try so the dialog closes even when handling the response
                // throws.
                progressBar.dialog.dismiss()
            }

            override fun onFailure(call: Call<List<ScheduleTest>>, t: Throwable) {
                Log.e(TAG, t.toString())
                // The toast is skipped when the fragment has no context.
                context?.let { Toast.makeText(it, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show() }
                progressBar.dialog.dismiss()
            }
        })
    }

}
