/*
 * Shows a paged, searchable list of tests from the server in a RecyclerView, with pull-to-refresh,
 * live search and load-on-scroll. First launch, refresh, search submit, search text change and
 * search close all reset the paging fields, clear getWorkListArr and call getWorkList for page 1.
 * The scroll listener calls it for the next page. getWorkList cancels any call still in flight and
 * appends what comes back to the same list the adapter was given. isLoading, isLastPage and
 * currentPage are shared by the scroll listener and the network callbacks, and they decide whether
 * another page may be asked for. onResume copies a result left in static fields by the test
 * screens onto the item at the companion pos.
 */
package com.elnoria.multiinstitute.test

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.test.offlinetest.OfflineViewActivity
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.SessionManager

import kotlinx.android.synthetic.main.activity_work.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WorkActivity : AppCompatActivity() {
    lateinit var rvWork: RecyclerView
    internal lateinit var mSessionManager: SessionManager
    lateinit var lottieAnimationView: LottieAnimationView
    var TAG = this.javaClass.name
    internal var apiService: ApiInterface
    /**
     * The adapter is built on this list instance, and the code only changes it in place (clear,
     * addAll, field updates) and then notifies the adapter. It is never reassigned.
     */
    var getWorkListArr: MutableList<WorkModel.Datum> = arrayListOf()
    var searchText: String = ""

    /**
     * Set true when a page comes back empty. It stays true until one of the reset paths clears it.
     */
    var isLastPage = false
    /**
     * True while a request is out. The scroll listener checks it so that scroll events during a
     * load do not ask for the same page twice.
     */
    var isLoading = false
    /**
     * Used only as a threshold in the scroll listener. A first page of fewer than 50 items (say
     * 30) never triggers a request for page 2.
     */
    var PAGE_SIZE = 50
    /**
     * One-based page number. It is raised before a page is requested and lowered again if that
     * request cannot run or fails.
     */
    var currentPage = 1
    /**
     * Holds the latest request so the next load can cancel it.
     */
    var listCall: Call<WorkModel>? = null

    companion object {
        /**
         * onResume uses this as an index into getWorkListArr. An index outside the list throws,
         * and the catch in onResume absorbs it.
         */
        var pos: Int = 0
    }

    init {
        // Runs before onCreate, so apiService is ready by the time the first getWorkList call is
        // made.
        apiService = ApiClient.getClient().create(ApiInterface::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_work)
        setSupportActionBar(toolbar)

        imgWorkBack.setOnClickListener {
            finish()
        }

        mSessionManager = SessionManager(this)

        txtWorkSubjectName.text = "Test"

        lottieAnimationView = findViewById(R.id.lottieAnimationView)
        rvWork = findViewById(R.id.rvWork)

        val linearLayoutManager = LinearLayoutManager(Activity(), LinearLayoutManager.VERTICAL, false)
        rvWork.layoutManager = linearLayoutManager
        val adapter = WorkAdapter(getWorkListArr, this, "0", "0")
        rvWork.adapter = adapter

        // The spinner is turned off right away rather than when the response arrives. Page 1 shows
        // the Lottie animation as its loader instead.
        pullToRefresh.setOnRefreshListener {
            searchText = ""
            PAGE_SIZE = 50
            isLoading = false
            isLastPage = false
            currentPage = 1
            getWorkListArr.clear()
            rvWork.adapter!!.notifyDataSetChanged()
            getWorkList(currentPage)

            if (!searchView.isIconified) {
                searchView.onActionViewCollapsed()
            }
            pullToRefresh.isRefreshing = false
        }

        rvWork.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleItemCount = linearLayoutManager.childCount
                val totalItemCount = linearLayoutManager.itemCount
                val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()

                // Load the next page once the end of a full page is visible, unless a page is
                // loading
                if (!isLoading && !isLastPage) {
                    // Example: childCount 10, first visible position 40, itemCount 50 gives 10 +
                    // 40 >= 50 and 50 >= 50, so page 2 is requested. The check
                    // firstVisibleItemPosition >= 0 rules out the -1 returned when nothing is laid
                    // out.
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= PAGE_SIZE) {
                        footer.visibility = View.VISIBLE
                        currentPage += 1
                        getWorkList(currentPage)
                    }
                }
            }
        })

        val txtSearch = searchView.findViewById(R.id.search_src_text) as EditText
        txtSearch.setTextColor(ContextCompat.getColor(this@WorkActivity, R.color.white))
        txtSearch.setHintTextColor(ContextCompat.getColor(this@WorkActivity, R.color.white))

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))

        searchView.setOnSearchClickListener {
            txtSubjectName.visibility = View.GONE
        }

        // Every keystroke resets paging and reloads page 1. The cancel inside getWorkList drops
        // the request from the previous keystroke, so results from an older query are not
        // appended.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false lets SearchView also run its default submit handling.
            override fun onQueryTextSubmit(query: String): Boolean {

                searchText = query
                PAGE_SIZE = 50
                isLoading = false
                isLastPage = false
                currentPage = 1
                getWorkListArr.clear()
                rvWork.adapter!!.notifyDataSetChanged()
                getWorkList(currentPage)
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {

                searchText = newText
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

        // Returning true tells SearchView the close was handled here. That is why the view is
        // collapsed explicitly below.
        searchView.setOnCloseListener {
            txtSubjectName.visibility = View.VISIBLE
            if (!searchView.isIconified) {
                searchView.onActionViewCollapsed()
            }
            searchText = ""
            PAGE_SIZE = 50
            isLoading = false
            isLastPage = false
            currentPage = 1
            getWorkListArr.clear()
            rvWork.adapter!!.notifyDataSetChanged()
            getWorkList(currentPage)
            true
        }

        // Initial load, done through the same reset sequence the other triggers use.
        searchText = ""
        PAGE_SIZE = 50
        isLoading = false
        isLastPage = false
        currentPage = 1
        getWorkListArr.clear()
        rvWork.adapter!!.notifyDataSetChanged()
        getWorkList(currentPage)
    }

    /**
     * Builds the form fields from the session's user and institute, the current searchText and the
     * page number. Course and subject are sent empty, and filter and sort are sent as "0".
     */
    fun getWorkList(page: Int) {
        if (!AppUtils.isNetworkAvailable(this, true)) {
            // The page is asked for again on the next scroll.
            footer.visibility = View.GONE
            if (page > 1) currentPage--
            return
        }
        // Set before the request is queued, so the scroll listener stays quiet until a callback
        // clears it.
        isLoading = true
        if (page == 1) {
            lottieAnimationView.visibility = View.VISIBLE
        }
        val map = HashMap<String, String>()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["UserID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID)
        map["InstituteID"] = mSessionManager.getFromPref(SessionManager.INSTITUTE_ID)
        map["CourseID"] = ""
        map["SubID"] = ""
        map["searchtext"] = searchText
        map["filter"] = "0"
        map["ascdes"] = "0"
        map["CurrentPage"] = page.toString()

        // A cancelled call still reaches onFailure, which returns early on isCanceled and leaves
        // the shared state alone.
        listCall?.cancel()
        listCall = apiService.getTestList(map)
        listCall!!.enqueue(object : Callback<WorkModel> {
            override fun onResponse(
                call: Call<WorkModel>,
                response: Response<WorkModel>
            ) {
                isLoading = false
                // Whatever the answer, the loaders are done.
                lottieAnimationView.visibility = View.GONE
                footer.visibility = View.GONE
                try {
                    // A null body throws here. The catch then skips the empty-state toggle.
                    val resArr = response.body()!!.data
                    // The status is compared as text. When the body is present but the status is
                    // not "1", nothing is appended, but the empty-state check below still runs.
                    if (response.body()!!.status.toString() == "1") {
                        lottieAnimationView.visibility = View.GONE
                        if (resArr != null) {
                            if (!resArr.isEmpty()) {
                                getWorkListArr.addAll(resArr)
                                rvWork.adapter!!.notifyDataSetChanged()
                                footer.visibility = View.GONE
                            } else {
                                footer.visibility = View.GONE
                                // isLoading is left true along with isLastPage. Together they stop
                                // all scroll loads until a refresh, a search or closing the search
                                // resets both.
                                isLoading = true
                                isLastPage = true
                            }
                        }
                    }

                    // The empty state depends on the whole accumulated list, not only this page.
                    // For example, an empty page 3 after 100 loaded items keeps the list visible.
                    if (getWorkListArr.size > 0) {
                        noDataFound.visibility = View.GONE
                        rvWork.visibility = View.VISIBLE
                    } else {
                        noDataFound.visibility = View.VISIBLE
                        rvWork.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    lottieAnimationView.visibility = View.GONE
                    footer.visibility = View.GONE
                }
            }

            override fun onFailure(call: Call<WorkModel>, t: Throwable) {
                // A call cancelled by a newer load leaves the list to that load.
                if (call.isCanceled) return
                isLoading = false
                // Undoes the raise made in the scroll listener, so the next scroll asks for the
                // same page again.
                if (page > 1) currentPage--
                Log.e(TAG, t.toString())
                Toast.makeText(this@WorkActivity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
                footer.visibility = View.GONE
                lottieAnimationView.visibility = View.GONE
            }
        })
    }

    override fun onResume() {
        super.onResume()
        try {
            // Apply the "statusId|examStatus" result left by a test screen to the selected item
            if (OneByOneViewActivity.testStatus.isNotBlank()) {
                // The first part goes to testStatusID and the second to examStatus. For example,
                // "3|1" gives testStatusID "3" and examStatus "1".
                val values: List<String> = OneByOneViewActivity.testStatus.split("|")
                getWorkListArr[pos].testStatusID = values[0]
                getWorkListArr[pos].examStatus = values[1]
                rvWork.adapter?.notifyDataSetChanged()
                // Cleared so the same result is not applied again on a later resume.
                OneByOneViewActivity.testStatus = ""
            }

            // Same handling for a result left by the offline test screen. Both blocks target the
            // same pos, so if both are set, the offline result is written last.
            if (OfflineViewActivity.testStatus.isNotBlank()) {
                val values: List<String> = OfflineViewActivity.testStatus.split("|")
                getWorkListArr[pos].testStatusID = values[0]
                getWorkListArr[pos].examStatus = values[1]
                rvWork.adapter?.notifyDataSetChanged()
                OfflineViewActivity.testStatus = ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        PAGE_SIZE = 50
        isLoading = false
        isLastPage = false
        currentPage = 1
    }

    /**
     * While the search field is open, the first back press only collapses it, and a second one
     * leaves the screen.
     */
    override fun onBackPressed() {
        if (!searchView.isIconified) {
            searchView.onActionViewCollapsed()
        } else {
            super.onBackPressed()
        }
    }
}
