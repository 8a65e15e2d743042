/*
 * Shows a paged, searchable list of tasks for the course and subject held in
 * SubjectDetailActivity. Pages come from the task-list API and are appended to getWorkListArr, the
 * same list the TaskAdapter displays. First view creation, pull-to-refresh, search submit, each
 * query change and closing the search all reset paging to page 1, clear the list and request page
 * 1, while the scroll listener requests the next page near the end. getWorkList cancels any call
 * still running, so only the newest request fills the list, and isLoading and isLastPage gate
 * scroll loads. On resume, a status handed back through TaskDetailActivity.testStatus is written
 * into the row at index pos.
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
import android.widget.TextView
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
import com.elnoria.multiinstitute.task.TaskAdapter
import com.elnoria.multiinstitute.task.TaskDetailActivity
import com.elnoria.multiinstitute.test.WorkModel
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.SessionManager

import java.util.ArrayList
import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TaskFragment : Fragment() {
    companion object{
        /**
         * Index into getWorkListArr that onResume updates; this class only reads it, and as a
         * companion field it is shared by every instance.
         */
        var pos = 0
    }


    lateinit var rootView: View
    /**
     * Sent as "searchtext"; every reset path except the two query callbacks sets it back to empty.
     */
    var searchText: String = ""
    internal var apiService = ApiClient.client.create(ApiInterface::class.java)
    internal lateinit var mSessionManager: SessionManager
    var TAG = javaClass.name
    /**
     * The adapter holds this very list object, so clearing or adding here followed by
     * notifyDataSetChanged is what changes the screen; assigning a new list would leave the
     * adapter on the old one.
     */
    var getWorkListArr: MutableList<WorkModel.Datum> = ArrayList()


    /**
     * True from the start of a request until its response or failure, and deliberately left true
     * after an empty page so scrolling stops loading.
     */
    var isLoading = false
    var isLastPage = false
    /**
     * Not sent to the server; the scroll listener only pages once at least this many items are
     * loaded, e.g. with 30 items after page 1, page 2 is never requested.
     */
    var PAGE_SIZE = 50
    var currentPage = 1
    /**
     * Kept so the next getWorkList can cancel a call that is still running.
     */
    var listCall: Call<WorkModel>? = null


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_task, container, false)
        mSessionManager = SessionManager(requireContext())


        // Held in a local because the scroll listener reads its item counts and positions.
        val layoutmanager = LinearLayoutManager(Activity(), RecyclerView.VERTICAL, false)
        rootView.findViewById<RecyclerView>(R.id.rvWork).layoutManager = layoutmanager
        rootView.findViewById<RecyclerView>(R.id.rvWork).adapter = TaskAdapter(getWorkListArr,requireActivity(),"0","0")


        // The refresh spinner is switched off at once below, so while the reload runs only the
        // full-screen loader is visible.
        rootView.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).setOnRefreshListener {
            searchText = ""
            PAGE_SIZE = 50
            isLoading = false
            isLastPage = false
            currentPage = 1
            getWorkListArr.clear()
            // Notified right after clearing so the RecyclerView holds no positions into items that
            // are gone.
            this.rootView.findViewById<RecyclerView>(R.id.rvWork).adapter!!.notifyDataSetChanged()
            getWorkList(currentPage)
            if (!rootView.findViewById<SearchView>(R.id.searchView).isIconified) {
                rootView.findViewById<SearchView>(R.id.searchView).onActionViewCollapsed();
            }
            rootView.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).isRefreshing = false

        }

        val scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleItemCount = layoutmanager.childCount
                val totalItemCount = layoutmanager.itemCount
                val firstVisibleItemPosition = layoutmanager.findFirstVisibleItemPosition()

                // isLoading holds while a page loads.
                if (!isLoading && !isLastPage) {
                    // Example: 8 visible children starting at position 42 with 50 items gives 8 +
                    // 42 >= 50, and 50 >= PAGE_SIZE, so the next page is requested. With no items,
                    // findFirstVisibleItemPosition returns -1 and the check fails.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                        && firstVisibleItemPosition >= 0 && totalItemCount >= PAGE_SIZE
                    ) {
                        rootView.findViewById<LottieAnimationView>(R.id.footer).visibility =
                            View.VISIBLE
                        // Raised before the request; getWorkList lowers it again if there is no
                        // network or the call fails, so the same page is requested on the next
                        // try.
                        currentPage++
                        getWorkList(currentPage)

                    }
                }
            }
        }
        rootView.findViewById<RecyclerView>(R.id.rvWork).addOnScrollListener(scrollListener)

        //search start
        val txtSearch =
            rootView.findViewById<SearchView>(R.id.searchView).findViewById(R.id.search_src_text) as EditText
        // search_src_text is the appcompat SearchView's own text field, looked up to make its text
        // and hint white.
        txtSearch.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        txtSearch.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        // Connects the SearchView to the activity's searchable configuration.
        val manager = activity?.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        rootView.findViewById<SearchView>(R.id.searchView)
            .setSearchableInfo(manager.getSearchableInfo(activity?.componentName))

        rootView.findViewById<SearchView>(R.id.searchView)
            .setOnSearchClickListener {
                // The subject title is hidden while the search field is open and shown again by
                // the close listener.
                rootView.findViewById<TextView>(R.id.txtSubjectName).visibility = View.GONE
            }

        rootView.findViewById<SearchView>(R.id.searchView)
            .setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Returning false lets SearchView go on with its default submit handling after
                // this reload.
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

                // Each keystroke resets and reloads from page 1; because getWorkList cancels the
                // previous call, only the results for the latest text reach the list.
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

        // Returning true tells SearchView the close was handled, so it does not clear and collapse
        // itself; that is why onActionViewCollapsed is called here.
        rootView.findViewById<SearchView>(R.id.searchView).setOnCloseListener {
            rootView.findViewById<TextView>(R.id.txtSubjectName).visibility = View.VISIBLE
            if (!rootView.findViewById<SearchView>(R.id.searchView).isIconified) {
                rootView.findViewById<SearchView>(R.id.searchView).onActionViewCollapsed();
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
        //search close

        searchText = ""
        // Initial load on view creation uses the same reset as the other paths.
        PAGE_SIZE = 50
        isLoading = false
        isLastPage = false
        currentPage = 1
        getWorkListArr.clear()
        rootView.findViewById<RecyclerView>(R.id.rvWork).adapter!!.notifyDataSetChanged()
        getWorkList(currentPage)

        return rootView
    }


    /**
     * Requests page currentPageParam using the session ids, the course and subject from
     * SubjectDetailActivity and the current searchText, then appends any returned rows to
     * getWorkListArr.
     */
    fun getWorkList(currentPageParam: Int) {
        // Without a network it returns before showing any loader; the footer set by the scroll
        // listener is hidden and its page is asked for again on the next scroll.
        if (!AppUtils.isNetworkAvailable(requireContext(), true)) {
            rootView.findViewById<LottieAnimationView>(R.id.footer).visibility = View.GONE
            if (currentPageParam > 1) currentPage--
            return
        }
        isLoading = true

        // Only page 1 shows the full-screen loader; later pages rely on the footer the scroll
        // listener shows.
        if (currentPageParam == 1) {
            rootView.findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility =
                View.VISIBLE
        }

        val map: HashMap<String, String> = HashMap()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["UserID"] =
            mSessionManager.getFromPref("userid")
        map["InstituteID"] =
            mSessionManager.getFromPref("INSTITUTE_ID")
        map["CourseID"] = SubjectDetailActivity.course
        map["SubID"] = SubjectDetailActivity.subject
        map["searchtext"] = searchText
        // Filter and sort order are always sent as "0".
        map["filter"] = "0"
        map["ascdes"] = "0"
        map["CurrentPage"] = currentPageParam.toString()

        // Retrofit reports a cancelled call through onFailure, where the isCanceled check returns
        // early; without the cancel, rows from an older search could be appended after a newer
        // reset.
        listCall?.cancel()
        listCall = apiService.getTaskList(map)
        listCall!!.enqueue(object : Callback<WorkModel> {
            override fun onFailure(call: Call<WorkModel>, t: Throwable) {
                // A call cancelled by a newer load leaves the list to that load.
                if (call.isCanceled) return
                isLoading = false
                // Example: a failed page 3 moves currentPage back to 2, so the next scroll asks
                // for page 3 again.
                if (currentPageParam > 1) currentPage--
                Log.e(TAG, t.toString())
                // The toast is shown only while the fragment still has a context.
                context?.let {
                    Toast.makeText(
                        it,
                        "Something went wrong.Please try again later !!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                rootView.findViewById<LottieAnimationView>(R.id.footer).visibility = View.GONE
                rootView.findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility =
                    View.GONE
            }

            override fun onResponse(call: Call<WorkModel>, response: Response<WorkModel>) {
                // Cleared before parsing so a parse error cannot block later scroll loads.
                isLoading = false
                // Whatever the answer, the loaders are done.
                rootView.findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.GONE
                rootView.findViewById<LottieAnimationView>(R.id.footer).visibility = View.GONE
                try {
                    // A null body throws here. The catch then leaves the list as it was.
                    val data: List<WorkModel.Datum>? =
                        response.body()!!.data
                    // Status is compared as text; only "1" appends rows, while any other status
                    // leaves the list as it was but still updates the empty state below.
                    if (response.body()!!.status.toString() == "1") {
                        rootView.findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility =
                            View.GONE
                        if (data != null) {
                            if (data.isNotEmpty()) {
                                getWorkListArr.addAll(data)
                                rootView.findViewById<RecyclerView>(R.id.rvWork).adapter!!.notifyDataSetChanged()
                                rootView.findViewById<LottieAnimationView>(R.id.footer).visibility =
                                    View.GONE
                            } else {
                                rootView.findViewById<LottieAnimationView>(R.id.footer).visibility =
                                    View.GONE
                                // An empty page ends paging: with both flags true the scroll
                                // listener does nothing until a reset sets them false again.
                                isLoading = true
                                isLastPage = true
                            }
                        }
                    }
                    // The empty state follows the whole accumulated list, e.g. a search with no
                    // hits on page 1 shows noDataFound and hides the list.
                    if (getWorkListArr.size > 0) {
                        rootView.findViewById<View>(R.id.noDataFound).visibility =
                            View.GONE
                        rootView.findViewById<RecyclerView>(R.id.rvWork).visibility =
                            View.VISIBLE
                    } else {
                        rootView.findViewById<View>(R.id.noDataFound).visibility =
                            View.VISIBLE
                        rootView.findViewById<RecyclerView>(R.id.rvWork).visibility =
                            View.GONE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    rootView.findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility =
                        View.GONE
                    rootView.findViewById<LottieAnimationView>(R.id.footer).visibility = View.GONE
                }
            }
        })
    }


    override fun onResume() {
        super.onResume()
        try {
            if (TaskDetailActivity.testStatus.isNotBlank()) {
                // Expects "a|b": values[0] becomes testStatusID and values[1] becomes examStatus.
                // If there is no "|", or pos is outside the list, the catch below absorbs the
                // exception.
                // testStatus then stays set, so the update is retried on every resume.
                val values = TaskDetailActivity.testStatus.split("|")
                getWorkListArr[pos].testStatusID = values[0]
                getWorkListArr[pos].examStatus = values[1]
                rootView.findViewById<RecyclerView>(R.id.rvWork).let { it.adapter?.notifyDataSetChanged() }
                // Cleared only after the row was updated, so a returned status is applied once.
                TaskDetailActivity.testStatus = ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Resets paging only; the list and searchText are reset anyway by onCreateView when a view is
     * created again.
     */
    override fun onDestroy() {
        super.onDestroy()
        PAGE_SIZE = 50
        isLoading = false
        isLastPage = false
        currentPage = 1
    }
}
