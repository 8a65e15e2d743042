/*
 * Shows a paged, searchable list of tasks loaded from a remote API, and applies status changes
 * that the detail screen leaves behind. onCreate wires up the list, pull-to-refresh, scroll paging
 * and the search box. Each of these resets the paging fields, empties getWorkListArr and calls
 * getWorkList for page 1. getWorkList sends one request per page, cancelling any earlier call, and
 * appends the returned rows to the list handed to the adapter. onResume reads
 * TaskDetailActivity.testStatus and writes it into the row at index pos.
 */
package com.elnoria.multiinstitute.task

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.test.WorkModel
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.SessionManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.HashMap

class TaskActivity : AppCompatActivity() {
    /**
     * Set when a successful reply carries an empty page. Scroll paging then stays off until a
     * reset clears it.
     */
    var isLastPage = false
    /**
     * True from the moment a request is sent until its reply or failure arrives. It is also left
     * true after an empty page, which keeps scroll paging blocked.
     */
    var isLoading = false
    lateinit var lottieAnimationView :  LottieAnimationView
    internal  lateinit var mSessionManager: SessionManager
    lateinit var rvWork : RecyclerView
    /**
     * Sent as searchtext with every page request. Each change to it restarts paging at page 1.
     */
    var searchText ="";
    internal var apiService: ApiInterface = ApiClient.getClient().create(ApiInterface::class.java)
    var TAG: String? =javaClass.name;
    /**
     * Passed to TaskAdapter in onCreate. Every add or clear here is followed by
     * notifyDataSetChanged.
     */
    var getWorkListArr : MutableList<WorkModel.Datum> = mutableListOf()
    /**
     * Used only by the scroll check: paging starts once the list holds at least this many rows.
     */
    var PAGE_SIZE = 50
    /**
     * Number of the last page requested. It moves back by one when that page cannot be loaded.
     */
    var currentPage=1
    /**
     * Newest request, kept so that the next load can cancel it.
     */
    var listCall: Call<WorkModel>? = null

    companion object {
        /**
         * Index of the row that onResume updates from the detail screen's status string.
         */
        var pos = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_work)
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        findViewById<ImageView>(R.id.imgWorkBack).setOnClickListener { finish() }
        val context = this;
        mSessionManager = SessionManager(context)
        (findViewById<View>(R.id.txtWorkSubjectName) as TextView).text = "Task"

        lottieAnimationView = findViewById(R.id.lottieAnimationView)
        rvWork=findViewById(R.id.rvWork)
        val layoutManager = LinearLayoutManager(Activity(), LinearLayoutManager.VERTICAL, false)
        rvWork.layoutManager = layoutManager
        rvWork.adapter = TaskAdapter(getWorkListArr, this, "0","0")
        // Pull-to-refresh also clears the search, and hides its own spinner at once because
        // getWorkList shows the full-screen animation for page 1.
        findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).setOnRefreshListener {
            searchText ="";
            PAGE_SIZE = 50
            isLoading = false
            isLastPage = false
            currentPage = 1
            getWorkListArr.clear()
            rvWork.adapter!!.notifyDataSetChanged()
            getWorkList(currentPage)
            if (! (findViewById<View>(R.id.searchView) as SearchView).isIconified) {
                (findViewById<View>(R.id.searchView) as SearchView).onActionViewCollapsed()
            }
            findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).isRefreshing = false
        }


        // Example: with 50 rows, first visible item 42 and 8 children visible, 42 + 8 >= 50 and 50
        // >= PAGE_SIZE, so page 2 is requested. If page 1 returned only 20 rows, 20 < 50 and no
        // further page is ever asked for.
        val mOnScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                // isLoading holds while a page loads.
                if (!isLoading && !isLastPage) {
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= PAGE_SIZE) {
                        (findViewById<View>(R.id.footer) as LottieAnimationView).visibility = View.VISIBLE
                        // The counter is advanced before the request. getWorkList moves it back on
                        // no network or on failure, so the next scroll retries the same page.
                        currentPage += 1
                        getWorkList(currentPage)
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        }
        rvWork.addOnScrollListener(mOnScrollListener)

        // search_src_text is the SearchView's inner text field. Its text and hint are colored
        // white.
        val txtSearch =  (findViewById<SearchView>(R.id.searchView).findViewById<View>(R.id.search_src_text) as EditText)

        txtSearch.setTextColor(ContextCompat.getColor(context, R.color.white))
        txtSearch.setHintTextColor(ContextCompat.getColor(context, R.color.white))
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        (findViewById<View>(R.id.searchView) as SearchView).setSearchableInfo(searchManager.getSearchableInfo(componentName))
        (findViewById<View>(R.id.searchView) as SearchView).setOnSearchClickListener { (findViewById<View>(R.id.txtSubjectName) as TextView).visibility = View.GONE }
        (findViewById<View>(R.id.searchView) as SearchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false lets the SearchView also run its default submit handling.
            override fun onQueryTextSubmit(s: String): Boolean {
                searchText = s
                PAGE_SIZE = 50
                isLoading = false
                isLastPage = false
                currentPage = 1
                getWorkListArr.clear()
                rvWork.adapter!!.notifyDataSetChanged()
                getWorkList(currentPage)
                return false
            }

            // Every keystroke reloads from page 1. getWorkList cancels the previous request, so
            // only the latest text's reply fills the list.
            override fun onQueryTextChange(s: String): Boolean {
                searchText = s
                PAGE_SIZE = 50
                isLoading = false
                isLastPage = false
                currentPage = 1
                getWorkListArr.clear()
                rvWork.adapter!!.notifyDataSetChanged()
                getWorkList(currentPage)
                return true
            }
        })
        findViewById<SearchView>(R.id.searchView).setOnCloseListener(object : SearchView.OnCloseListener {
            // Closing the search restores the title, collapses the view and reloads the unfiltered
            // list.
            override fun onClose(): Boolean {
                (findViewById<View>(R.id.txtSubjectName) as TextView).visibility = View.VISIBLE
                if (! (findViewById<View>(R.id.searchView) as SearchView).isIconified) {
                    (findViewById<View>(R.id.searchView) as SearchView).onActionViewCollapsed()
                }

                searchText ="";
                PAGE_SIZE = 50
                isLoading = false
                isLastPage = false
                currentPage = 1
                getWorkListArr.clear()
                rvWork.adapter!!.notifyDataSetChanged()
                getWorkList(currentPage)
                return true
            }
        })
        // First load of page 1 when the screen opens.
        searchText ="";
        PAGE_SIZE = 50
        isLoading = false
        isLastPage = false
        currentPage = 1
        getWorkListArr.clear()
        rvWork.adapter!!.notifyDataSetChanged()
        getWorkList(currentPage)
    }


    /**
     * Requests one page for the current search text and appends its rows. It returns without a
     * request when there is no network, leaving a page asked for by scrolling to the next scroll.
     */
    fun getWorkList(currentPage : Int) {
        if (!AppUtils.isNetworkAvailable(this, true)) {
            (findViewById<View>(R.id.footer) as LottieAnimationView).visibility = View.GONE
            // Example: a scroll raised currentPage to 3. With no network it drops back to 2, and
            // the next scroll asks for page 3 again.
            if (currentPage > 1) this.currentPage--
            return
        }
        isLoading = true
        // The full-screen animation is shown only for the first page. Later pages use the footer
        // that the scroll listener shows.
        if(currentPage==1){
            lottieAnimationView.visibility = View.VISIBLE
        }

        val request: MutableMap<String, String> = HashMap()

        request["TokenId"] = AppUtils.TOKEN_ID
        request["UserID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID)
        request["InstituteID"] = mSessionManager.getFromPref(SessionManager.INSTITUTE_ID)
        request["CourseID"]  =""
        request["SubID"]  =""
        request["searchtext"]  =searchText
        request["filter"]=   "0"
        request["ascdes"] = "0"
        request["CurrentPage"] = currentPage.toString()
        // Cancelling here stops a reply for an older search or page from appending rows after the
        // list was reset. Its onFailure returns early.
        listCall?.cancel()
        listCall = apiService.getTaskList(request)
        listCall!!.enqueue(object : Callback<WorkModel> {
            override fun onResponse(call: Call<WorkModel>,   response: Response<WorkModel>) {
                isLoading = false
                // Whatever the answer, the animations are done.
                lottieAnimationView.visibility = View.GONE
                (findViewById<View>(R.id.footer) as LottieAnimationView).visibility = View.GONE
                try {
                    // A missing body throws here. The catch below then leaves the list as it was.
                    val datalist : List<WorkModel.Datum>? = response.body()!!.data

                    // Status is compared as the string "1". Any other status leaves the rows
                    // unchanged, but still updates the empty view below.
                    if (response.body()!!.status.toString() == "1") {
                        lottieAnimationView.visibility = View.GONE
                        if (datalist != null) {
                            if (!datalist.isEmpty()) {
                                // data is available
                                getWorkListArr.addAll(datalist)
                                rvWork.adapter!!.notifyDataSetChanged()
                                (findViewById<View>(R.id.footer) as LottieAnimationView).visibility = View.GONE
                            } else {
                                // no data is available
                                (findViewById<View>(R.id.footer) as LottieAnimationView).visibility = View.GONE
                                // An empty page sets both flags, so the scroll check stops asking
                                // for pages until a refresh, search or close resets them.
                                isLoading = true
                                isLastPage = true
                            }
                        }
                    }
                    // The empty view depends on the total rows held, not on this page. A later
                    // empty page therefore keeps earlier rows visible.
                    if (getWorkListArr.size > 0) {
                        findViewById<View>(R.id.noDataFound).visibility  = View.GONE
                        rvWork.visibility   = View.VISIBLE
                    } else {
                        findViewById<View>(R.id.noDataFound).visibility = View.VISIBLE
                        rvWork.visibility = View.GONE
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    lottieAnimationView.visibility = View.GONE
                    findViewById<View>(R.id.footer).visibility = View.GONE
                }
            }
            override fun onFailure(call: Call<WorkModel>, t: Throwable) {
                // A call cancelled by a newer load leaves the list to that load.
                if (call.isCanceled) return
                isLoading = false
                // Here currentPage is the parameter, and the field is decremented. Example: page 4
                // fails, the field goes from 4 to 3, and scrolling requests 4 again. Page 1 is
                // never rolled below 1.
                if (currentPage > 1) this@TaskActivity.currentPage--
                Log.e(TAG, t.toString())
                Toast.makeText(this@TaskActivity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
                ( findViewById<View>(R.id.footer) as LottieAnimationView).visibility = View.GONE
                lottieAnimationView.visibility = View.GONE
            }

        })
    }

    override fun onResume() {
        super.onResume()
        try {
            // testStatus is split on "|": part 0 becomes testStatusID and part 1 becomes
            // examStatus. If there is no "|", or pos is outside the list, the catch skips the
            // update and testStatus is not cleared, so the next resume tries again.
            if (!TaskDetailActivity.testStatus.isBlank()) {
                val statusParts: Array<String> = TaskDetailActivity.testStatus.split("|").toTypedArray()
                getWorkListArr[pos].testStatusID = statusParts[0]
                getWorkListArr[pos].examStatus = statusParts[1]
                rvWork.getAdapter()?.notifyDataSetChanged()
                // Clearing the string makes the update apply once per return from the detail
                // screen.
                TaskDetailActivity.testStatus = ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the paging fields to their start values. pos in the companion object is left as
        // it is.
        PAGE_SIZE = 50
        isLoading = false
        isLastPage = false
        currentPage = 1
    }

    override fun onBackPressed() {
        // Back first collapses an open search, and leaves the screen only when the search is
        // already iconified.
        if (! (findViewById<View>(R.id.searchView) as SearchView).isIconified) {
            (findViewById<View>(R.id.searchView) as SearchView).onActionViewCollapsed()
        }else {
            super.onBackPressed()
        }
    }


}
