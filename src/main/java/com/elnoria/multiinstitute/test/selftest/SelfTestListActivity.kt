/*
 * Shows a paged, searchable list of self tests, fetched from the server into a RecyclerView
 * through WorkAdapter. Every fresh load (resume, pull-to-refresh, search submit, change or close)
 * resets the paging fields, clears getWorkListArr and asks getWorkList for page 1. A scroll
 * listener asks for the next page once the last row is visible. getWorkList cancels the call still
 * in flight and enqueues a Retrofit request. Its callbacks append rows, mark the last page when a
 * page comes back empty, or step currentPage back on failure. isLoading and isLastPage stop the
 * scroll listener from starting pages while one is pending or after the end.
 */
package com.elnoria.multiinstitute.test.selftest

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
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
import com.elnoria.multiinstitute.test.WorkAdapter
import com.elnoria.multiinstitute.test.WorkModel
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.SessionManager

import kotlinx.android.synthetic.main.activity_self_test.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SelfTestListActivity : AppCompatActivity() {

    /**
     * Set once a page comes back empty; blocks further paging until one of the reset paths clears
     * it.
     */
    var isLastPage = false
    /**
     * True from the start of a request until its response or a non-cancelled failure, and left
     * true after the last page.
     */
    var isLoading = false
    lateinit var lottieAnimationView: LottieAnimationView
    internal lateinit var mSessionManager: SessionManager
    internal var apiService = ApiClient.getClient().create(ApiInterface::class.java)
    lateinit var rvWork: RecyclerView
    var TAG = javaClass.name

    /**
     * Sent as "searchtext" with every page, so later pages keep the same filter as page 1.
     */
    var searchText: String = ""

    /**
     * Handed to WorkAdapter in onCreate; every change here is followed by notifyDataSetChanged.
     */
    var getWorkListArr = mutableListOf<WorkModel.Datum>()

    /**
     * Used only as the scroll threshold. A list shorter than 50 rows never requests a second page.
     */
    var PAGE_SIZE = 50
    /**
     * Page number sent as CurrentPage, starting at 1. The scroll listener raises it before a
     * request, and it is lowered when that request cannot go out or fails.
     */
    var currentPage = 1
    /**
     * Kept so the next load can cancel this request before sending its own.
     */
    var listCall: Call<WorkModel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_self_test)
        setSupportActionBar(toolbar)

        imgWorkBack.setOnClickListener { finish() }

        mSessionManager = SessionManager(this)
        txtWorkSubjectName.text = "Self Test"

        // The create button is wired only for usertype "5"; otherwise its visibility stays as the
        // layout sets it.
        if (mSessionManager.getFromPref("usertype") == "5") {
            fab_create_self_test.visibility = View.VISIBLE
            fab_create_self_test.setOnClickListener {
                startActivity(
                    Intent(
                        this,
                        CreateSelfTestStepOneActivity::class.java
                    )
                )
            }
        }

        lottieAnimationView = findViewById(R.id.lottieAnimationView)
        rvWork = findViewById(R.id.rvWork)
        val layoutManager = LinearLayoutManager(Activity(), LinearLayoutManager.VERTICAL, false)
        rvWork.layoutManager = layoutManager
        rvWork.adapter = WorkAdapter(getWorkListArr, this, "0", "0")

        // The refresh spinner is hidden at once, not when the reload answers.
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


        // Loads the next page once the end of the list is reached
        val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                // isLoading holds while a page loads.
                if (!isLoading && !isLastPage) {
                    // Example: 50 rows, first visible position 44, 6 rows visible: 44 + 6 = 50 ≥
                    // 50, so page 2 is requested. The position test skips the -1 returned when no
                    // row is laid out.
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= PAGE_SIZE) {
                        footer.visibility = View.VISIBLE
                        currentPage++
                        getWorkList(currentPage)
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

        }
        rvWork.addOnScrollListener(recyclerViewOnScrollListener)

        // The query field is found by the appcompat id so that its text and hint can be drawn in
        // white.
        val searchEditText =
            searchView.findViewById(androidx.appcompat.R.id.search_src_text) as EditText
        searchEditText.setTextColor(ContextCompat.getColor(this, R.color.white))
        searchEditText.setHintTextColor(ContextCompat.getColor(this, R.color.white))
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager

        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))

        // The title is hidden while the search field is open; the close listener shows it again.
        searchView.setOnSearchClickListener { txtSubjectName.visibility = View.GONE }
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false also lets SearchView run its default submit handling after the
            // reload.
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

            // Each keystroke restarts from page 1. The cancel in getWorkList drops the request for
            // the previous text, and its failure callback returns early.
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

        // Returning true means the closing is handled here: the view is collapsed by hand and the
        // unfiltered list is reloaded.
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
    }

    fun getWorkList(currentPage: Int) {
        if (!AppUtils.isNetworkAvailable(this, true)) {
            // The page is asked for again on the next scroll.
            footer.visibility = View.GONE
            // Example: a scroll raised the field to 3 while offline. It drops back to 2, so the
            // next scroll asks for 3 again. Page 1 is never lowered.
            if (currentPage > 1) this.currentPage--
            return
        }
        isLoading = true

        // Only the first page shows the full animation; later pages rely on the footer shown by
        // the scroll listener.
        if (currentPage == 1) {
            lottieAnimationView.visibility = View.VISIBLE
        }
        // CourseID and SubID are sent empty and filter and ascdes as "0", so only the search text
        // narrows the list.
        val getwork = HashMap<String, String>()
        getwork.put("TokenId", AppUtils.TOKEN_ID)
        getwork.put("UserID", mSessionManager.getFromPref("userid"))
        getwork.put("InstituteID", mSessionManager.getFromPref("INSTITUTE_ID"))
        getwork.put("CourseID", "")
        getwork.put("SubID", "")
        getwork.put("searchtext", searchText)
        getwork.put("filter", "0")
        getwork.put("ascdes", "0")
        getwork.put("CurrentPage", currentPage.toString())

        listCall?.cancel()
        listCall = apiService.getSelfTestList(getwork)
        listCall!!
            .enqueue(object : Callback<WorkModel> {
                override fun onFailure(call: Call<WorkModel>, t: Throwable) {
                    // A call cancelled by a newer load leaves the list to that load.
                    if (call.isCanceled) return
                    isLoading = false
                    // Lowers the page so the failed page is retried on the next scroll.
                    if (currentPage > 1) this@SelfTestListActivity.currentPage--
                    Log.e(TAG, t.toString())
                    Toast.makeText(
                        this@SelfTestListActivity,
                        "Something went wrong.Please try again later !!",
                        Toast.LENGTH_SHORT
                    ).show()
                    footer.visibility = View.GONE
                    lottieAnimationView.visibility = View.GONE
                }

                override fun onResponse(
                    call: Call<WorkModel>,
                    response: Response<WorkModel>
                ) {
                    isLoading = false
                    // Whatever the answer, the spinner and the footer are done.
                    lottieAnimationView.visibility = View.GONE
                    footer.visibility = View.GONE
                    try {
                        // A null body makes this throw, and the catch below leaves the list.
                        val workDatum = response.body()!!.data
                        // Status is compared as the string "1". Any other status adds no rows but
                        // still updates the empty view below.
                        if (response.body()!!.status.toString() == "1") {
                            lottieAnimationView.visibility = View.GONE
                            if (workDatum != null) {
                                if (workDatum.isNotEmpty()) {

                                    getWorkListArr.addAll(workDatum)
                                    rvWork.adapter!!.notifyDataSetChanged()
                                    footer.visibility = View.GONE
                                } else {
                                    footer.visibility = View.GONE
                                    // Setting both flags makes the scroll listener stop asking for
                                    // pages until a reset.
                                    isLoading = true
                                    isLastPage = true
                                }
                            }
                        }
                        // The empty view depends on the whole accumulated list, so an empty later
                        // page keeps earlier rows shown.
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
            })
    }

    companion object {
        var pos = 0
    }

    /**
     * Runs after onCreate and on every return to the screen, for example after creating a self
     * test, so the list is always rebuilt from page 1.
     */
    override fun onResume() {
        super.onResume()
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
    }

    override fun onDestroy() {
        super.onDestroy()
        PAGE_SIZE = 50
        isLoading = false
        isLastPage = false
        currentPage = 1
    }

    /**
     * Back first collapses an open search field, and only leaves the screen when the search is
     * already iconified.
     */
    override fun onBackPressed() {
        if (!searchView.isIconified) {
            searchView.onActionViewCollapsed()
        } else {
            super.onBackPressed()
        }
    }
}
