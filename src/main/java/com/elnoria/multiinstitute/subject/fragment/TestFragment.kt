/*
 * Shows a paged, searchable list of tests for the course and subject held in
 * SubjectDetailActivity, loaded through ApiInterface.getTestList into a RecyclerView backed by
 * WorkAdapter. Pull-to-refresh, search submit, typing and closing the search view all reset the
 * paging fields and reload page 1, while the scroll listener asks for the next page near the end
 * of the list. getWorkList cancels any earlier request and appends returned rows to
 * getWorkListArr. isLoading, isLastPage and currentPage are shared by all these paths and decide
 * when another page may be requested. onResume copies a status string left in OneByOneViewActivity
 * or OfflineViewActivity into the row at pos.
 */
package com.elnoria.multiinstitute.subject.fragment

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.subject.SubjectDetailActivity
import com.elnoria.multiinstitute.test.OneByOneViewActivity
import com.elnoria.multiinstitute.test.WorkAdapter
import com.elnoria.multiinstitute.test.WorkModel
import com.elnoria.multiinstitute.test.offlinetest.OfflineViewActivity
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.SessionManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TestFragment : Fragment() {

    //Rest Service
    internal var apiService = ApiClient.getClient().create(ApiInterface::class.java)
    var TAG = javaClass.name


    lateinit var rvWork: RecyclerView
    lateinit var rootView: View
    /**
     * The list handed to WorkAdapter; the code only clears and appends to this same object and
     * calls notifyDataSetChanged after each change.
     */
    var getWorkListArr = mutableListOf<WorkModel.Datum>()
    var isLoading = false
    var isLastPage = false
    /**
     * Used only as a threshold in the scroll listener: no further page is asked for until the list
     * holds at least 50 rows, so a first page of 20 rows never triggers page 2.
     */
    var PAGE_SIZE = 50
    /**
     * One-based page sent as CurrentPage; it is raised before a request and lowered again on no
     * network or failure, so the same page is asked for next time.
     */
    var currentPage = 1
    /**
     * The latest request, kept so getWorkList can cancel it before sending a newer one.
     */
    var listCall: Call<WorkModel>? = null
    var searchText = ""
    internal lateinit var mSessionManager: SessionManager
    lateinit var lottieAnimationView: LottieAnimationView


    companion object {
        /**
         * Index of the row that onResume updates; in the companion object it is shared by every
         * TestFragment instance.
         */
        var pos = 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_test, container, false)

        // Supplies the user and institute IDs sent with every request.
        mSessionManager = SessionManager(this.activity)


        val mLayoutManager = LinearLayoutManager(Activity(), RecyclerView.VERTICAL, false)
        rootView.findViewById<RecyclerView>(R.id.rvWork).layoutManager = mLayoutManager
        // The adapter exists before any data arrives, which the later adapter!! calls rely on.
        rootView.findViewById<RecyclerView>(R.id.rvWork).adapter = WorkAdapter(getWorkListArr, requireActivity(), "0", "0")


        // Refresh drops the search text and reloads from page 1; the spinner is hidden at once,
        // leaving progress to the Lottie loader.
        rootView.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).setOnRefreshListener {
            searchText = ""
            PAGE_SIZE = 50
            isLoading = false
            isLastPage = false
            currentPage = 1
            getWorkListArr.clear()
            rootView.findViewById<RecyclerView>(R.id.rvWork).adapter!!.notifyDataSetChanged()
            getWorkList(currentPage)

            if (!rootView.findViewById<SearchView>(R.id.searchView).isIconified) {
                rootView.findViewById<SearchView>(R.id.searchView).onActionViewCollapsed()
            }
            rootView.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).isRefreshing = false
        }



        rootView.findViewById<RecyclerView>(R.id.rvWork).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val visibleItemCount = mLayoutManager.childCount
                val totalItemCount = mLayoutManager.itemCount
                val firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition()
                // isLoading holds while a page loads.
                if (!isLoading && !isLastPage) {
                    // Example: 10 rows visible from position 40 out of 50 gives 50 >= 50 and 50 >=
                    // PAGE_SIZE, so page 2 is requested; firstVisibleItemPosition is -1 on an
                    // empty list, which the check excludes.
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= PAGE_SIZE) {
                        rootView.findViewById<LottieAnimationView>(R.id.footer).visibility = View.VISIBLE
                        currentPage = currentPage + 1
                        getWorkList(currentPage)
                    }
                }
            }
        })



        // The text field inside the appcompat SearchView, recoloured white for its text and hint.
        val searchPlate = rootView.findViewById<SearchView>(R.id.searchView).findViewById(R.id.search_src_text) as EditText
        searchPlate.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        searchPlate.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.white))


        val searchManager = activity?.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // Search configuration comes from the host activity's component.
        rootView.findViewById<SearchView>(R.id.searchView).setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))
        rootView.findViewById<SearchView>(R.id.searchView).setOnSearchClickListener {
        }
        rootView.findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submitting restarts paging with the query; returning false lets the SearchView run
            // its default submit handling.
            override fun onQueryTextSubmit(query: String): Boolean {
                searchText = query
                PAGE_SIZE = 50
                isLoading = false
                isLastPage = false
                currentPage = 1
                getWorkListArr.clear()
                rootView.findViewById<RecyclerView>(R.id.rvWork).adapter!!.notifyDataSetChanged()
                getWorkList(currentPage)
                return false
            }

            // Every text change restarts from page 1; the cancel in getWorkList drops the request
            // made for the previous text.
            override fun onQueryTextChange(newText: String): Boolean {
                searchText = newText
                PAGE_SIZE = 50
                isLoading = false
                isLastPage = false
                currentPage = 1
                getWorkListArr.clear()
                rootView.findViewById<RecyclerView>(R.id.rvWork).adapter!!.notifyDataSetChanged()
                getWorkList(currentPage)
                return true
            }
        })


        // Returning true marks the close as handled; the list reloads without a search filter.
        rootView.findViewById<SearchView>(R.id.searchView).setOnCloseListener {
            if (!rootView.findViewById<SearchView>(R.id.searchView).isIconified) {
                rootView.findViewById<SearchView>(R.id.searchView).onActionViewCollapsed()
            }
            searchText = ""
            PAGE_SIZE = 50
            isLoading = false
            isLastPage = false
            currentPage = 1
            getWorkListArr.clear()
            rootView.findViewById<RecyclerView>(R.id.rvWork).adapter!!.notifyDataSetChanged()
            getWorkList(currentPage)
            true
        }


        // First load when the view is created, starting from a clean paging state.
        searchText = ""
        PAGE_SIZE = 50
        isLoading = false
        isLastPage = false
        currentPage = 1
        getWorkListArr.clear()
        rootView.findViewById<RecyclerView>(R.id.rvWork).adapter!!.notifyDataSetChanged()
        getWorkList(currentPage)

        return rootView
    }

    override fun onResume() {
        super.onResume()
        try {
            // The string is split on "|" into testStatusID and examStatus, so "a|b" sets
            // testStatusID "a" and examStatus "b". A pos outside the list or a string without "|"
            // throws before the field is cleared, so the empty catch leaves it for the next
            // onResume and skips the offline check.
            if (!OneByOneViewActivity.testStatus.isBlank()) {
                val values = OneByOneViewActivity.testStatus.split("|")
                getWorkListArr[pos].testStatusID = values[0]
                getWorkListArr[pos].examStatus = values[1]
                rootView.findViewById<RecyclerView>(R.id.rvWork).adapter?.notifyDataSetChanged()
                OneByOneViewActivity.testStatus = ""

            }


            // Same update for a status left by the offline view.
            if (!OfflineViewActivity.testStatus.isBlank()) {
                val values = OfflineViewActivity.testStatus.split("|")
                getWorkListArr[pos].testStatusID = values[0]
                getWorkListArr[pos].examStatus = values[1]
                rootView.findViewById<RecyclerView>(R.id.rvWork).adapter?.notifyDataSetChanged()
                OfflineViewActivity.testStatus = ""

            }
        } catch (e: Exception) {
        }
    }

    /**
     * Page 1 replaces the list and shows the full-screen loader; later pages append below the rows
     * already shown.
     */
    fun getWorkList(page: Int) {
        // Without a network the request is skipped; the footer set by the scroll listener is
        // hidden and its page is asked for again on the next scroll.
        if (!AppUtils.isNetworkAvailable(requireContext(), true)) {
            rootView.findViewById<LottieAnimationView>(R.id.footer).visibility = View.GONE
            if (page > 1) currentPage--
            return
        }
        isLoading = true

        if (page == 1) {
            rootView.findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.VISIBLE
            getWorkListArr.clear()
        }


        val map = HashMap<String, String>()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["UserID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID)
        map["InstituteID"] = mSessionManager.getFromPref(SessionManager.INSTITUTE_ID)
        // Course and subject come from fields of SubjectDetailActivity, read at the moment of each
        // request.
        map["CourseID"] = SubjectDetailActivity.course
        map["SubID"] = SubjectDetailActivity.subject
        map["searchtext"] = searchText
        // Filter and sort order are always sent as "0".
        map["filter"] = "0"
        map["ascdes"] = "0"
        map["CurrentPage"] = page.toString()

        val call = apiService.getTestList(map)
        // Cancelling before replacing listCall keeps an older response from appending to a list
        // that a newer search has already cleared.
        listCall?.cancel()
        listCall = call
        call.enqueue(object : Callback<WorkModel> {
            // A failed request leaves the list unchanged, hides the loaders and leaves its page to
            // the next scroll. A call cancelled by a newer load leaves the list to that load.
            override fun onFailure(call: Call<WorkModel>, t: Throwable) {
                if (call.isCanceled) return
                isLoading = false
                if (page > 1) currentPage--
                Log.e(TAG, t.toString())
                context?.let { Toast.makeText(it, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show() }
                rootView.findViewById<LottieAnimationView>(R.id.footer).visibility = View.GONE
                rootView.findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.GONE
            }

            override fun onResponse(call: Call<WorkModel>, response: Response<WorkModel>) {
                // Cleared on any response; the empty-page branch below may set it again.
                isLoading = false
                // Whatever the answer, the loaders are done.
                rootView.findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.GONE
                rootView.findViewById<LottieAnimationView>(R.id.footer).visibility = View.GONE
                try {
                    // A null body throws here, and the catch leaves the list as it was.
                    val data = response.body()!!.data
                    // Rows are appended only when status is "1".
                    if (response.body()!!.status.toString() == "1") {
                        rootView.findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.GONE
                        if (data != null) {
                            if (data.isNotEmpty()) {
                                getWorkListArr.addAll(data)
                                rootView.findViewById<RecyclerView>(R.id.rvWork).adapter!!.notifyDataSetChanged()
                                rootView.findViewById<LottieAnimationView>(R.id.footer).visibility = View.GONE
                            } else {
                                rootView.findViewById<LottieAnimationView>(R.id.footer).visibility = View.GONE
                                // An empty page ends paging: with isLoading and isLastPage both
                                // true the scroll listener requests nothing more until a reset
                                // sets them false.
                                isLoading = true
                                isLastPage = true
                            }
                        }
                    }


                    // The no-data view follows the list size, so it also appears when status is
                    // not "1" and the list is empty.
                    if (getWorkListArr.size > 0) {
                        rootView.findViewById<View>(R.id.noDataFound).visibility = View.GONE
                        rootView.findViewById<RecyclerView>(R.id.rvWork).visibility = View.VISIBLE
                    } else {
                        rootView.findViewById<View>(R.id.noDataFound).visibility = View.VISIBLE
                        rootView.findViewById<RecyclerView>(R.id.rvWork).visibility = View.GONE
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    rootView.findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.GONE
                    rootView.findViewById<LottieAnimationView>(R.id.footer).visibility = View.GONE

                }
            }
        })
    }

    /**
     * Paging fields and rows are reset here, but searchText and the companion pos are left as they
     * were.
     */
    override fun onDestroy() {
        super.onDestroy()
        PAGE_SIZE = 50
        isLoading = false
        isLastPage = false
        currentPage = 1
        getWorkListArr.clear()
    }
}
