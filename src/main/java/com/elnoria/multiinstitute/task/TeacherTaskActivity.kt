/*
 * Shows a searchable, page-by-page list of tasks fetched from the server with Retrofit in a
 * RecyclerView. onCreate, pull-to-refresh, search submit, search text change and search close all
 * run the same reset: back to page 1, clear the shared list, notify the adapter, then call
 * getWorkList. Scrolling to the end asks for the next page, and getWorkList appends the answer to
 * the same list. The isLoading and isLastPage flags, currentPage and listCall are the state these
 * callers share; getWorkList cancels any earlier request before sending a new one.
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
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.SessionManager
import java.util.ArrayList
import java.util.HashMap
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeacherTaskActivity : AppCompatActivity() {

    /**
     * Retrofit service built from ApiClient.client; getWorkList calls instituteTaskList on it.
     */
    internal var apiService = ApiClient.client.create(ApiInterface::class.java)
    internal lateinit var mSessionManager: SessionManager
    lateinit var rvWork: RecyclerView
    var TAG = javaClass.name
    /**
     * List handed to the adapter in onCreate; every change here is followed by a
     * notifyDataSetChanged on rvWork's adapter.
     */
    var getWorkListArr : MutableList<TeacherTaskModel.Datum> = ArrayList()
    var isLoading = false
    var isLastPage = false
    /**
     * The scroll listener pages only once at least this many items are loaded, so a first page of
     * 30 items never asks for page 2.
     */
    var PAGE_SIZE = 50
    var searchText=""
    /**
     * One-based page number sent as CurrentPage; scrolling raises it before the request, and
     * failed or skipped loads of a later page lower it again.
     */
    var currentPage=1
    /**
     * Latest request, kept so the next load can cancel it.
     */
    var listCall: Call<TeacherTaskModel>? = null
    lateinit var lottieAnimationView: LottieAnimationView
    companion object {
        var pos: Int = 0
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_work)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<ImageView>(R.id.imgWorkBack).setOnClickListener {
            finish()
        }
        mSessionManager = SessionManager(this)
        findViewById<TextView>(R.id.txtWorkSubjectName).text= "Task"
        lottieAnimationView= findViewById(com.classpresso.R.id.lottieAnimationView)
        rvWork = findViewById(com.classpresso.R.id.rvWork)
        // The adapter wraps getWorkListArr itself, so appending to the list and notifying is
        // enough to show new rows.
        val mLayoutManager = LinearLayoutManager(Activity(), LinearLayoutManager.VERTICAL, false)
        rvWork.layoutManager = mLayoutManager
        rvWork.adapter = TeacherTaskAdapter(getWorkListArr,this,"0","0")

        findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).setOnRefreshListener {
            searchText=""
            PAGE_SIZE=50
            isLoading = false
            isLastPage = false
            currentPage=1
            getWorkListArr.clear()
            rvWork.adapter!!.notifyDataSetChanged()
            getWorkList(currentPage)
            // A refresh also drops any search: searchText was cleared above, and an open search
            // view is collapsed to match.
            if(!findViewById<SearchView>(R.id.searchView).isIconified) {
                findViewById<SearchView>(R.id.searchView).onActionViewCollapsed()
            }
            // The swipe spinner stops at once; the page-1 load shows lottieAnimationView instead.
            findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).isRefreshing = false
        }

        val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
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
                    // Example: 50 items loaded, 8 visible, first visible at 42 gives 8 + 42 = 50
                    // >= 50 with 50 >= PAGE_SIZE, so page 2 is requested and the footer animation
                    // shows.
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= PAGE_SIZE) {
                        findViewById<LottieAnimationView>(R.id.footer).visibility = View.VISIBLE
                        currentPage += 1
                        getWorkList(currentPage)
                    }
                }
            }
        }
        rvWork.addOnScrollListener(scrollListener)
        // The SearchView's inner text field is looked up by search_src_text so its text and hint
        // can be coloured white.
        val searchEditText = findViewById<SearchView>(R.id.searchView).findViewById<View>(R.id.search_src_text) as EditText
        searchEditText.setTextColor(ContextCompat.getColor(this, R.color.white))
        searchEditText.setHintTextColor(ContextCompat.getColor(this, R.color.white))
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        findViewById<SearchView>(R.id.searchView).setSearchableInfo(searchManager.getSearchableInfo(componentName))
        findViewById<SearchView>(R.id.searchView).setOnSearchClickListener {
            findViewById<TextView>(R.id.txtSubjectName).visibility = View.GONE
        }
        findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                searchText = query
                PAGE_SIZE = 50
                isLoading = false
                isLastPage = false
                currentPage = 1
                getWorkListArr.clear()
                rvWork.adapter!!.notifyDataSetChanged()
                getWorkList(currentPage)
                // Returning false leaves the SearchView to run its default submit action after
                // this reload.
                return false
            }
            // Every keystroke restarts from page 1; because getWorkList cancels the previous call,
            // only the newest request can still fill the list.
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
        findViewById<SearchView>(R.id.searchView).setOnCloseListener{
            findViewById<TextView>(R.id.txtSubjectName).visibility = View.VISIBLE
            if(!findViewById<SearchView>(R.id.searchView).isIconified) {
                findViewById<SearchView>(R.id.searchView).onActionViewCollapsed()
            }
            searchText=""
            PAGE_SIZE = 50
            isLoading = false
            isLastPage = false
            currentPage = 1
            getWorkListArr.clear()
            rvWork.adapter!!.notifyDataSetChanged()
            getWorkList(currentPage)
            // Returning true tells the SearchView this listener handles closing in place of the
            // default clearing and dismissing.
            true
        }

        // The first load uses the same reset as refresh and search.
        searchText=""
        PAGE_SIZE = 50
        isLoading = false
        isLastPage = false
        currentPage = 1
        getWorkListArr.clear()
        rvWork.adapter!!.notifyDataSetChanged()
        getWorkList(currentPage)
    }

    fun getWorkList(page : Int) {
        // Without a network the call returns before any request is made, leaving a page asked
        // for by scrolling to the next scroll.
        if (!AppUtils.isNetworkAvailable(this, true)) {
            findViewById<LottieAnimationView>(R.id.footer).visibility = View.GONE
            if (page > 1) currentPage--
            return
        }
        isLoading = true
        // Page 1 shows the full-screen animation; later pages rely on the footer shown by the
        // scroll listener.
        if(page==1) {
            lottieAnimationView.visibility = View.VISIBLE
        }
        val params: MutableMap<String, String> = HashMap()
        params["TokenId"] = AppUtils.TOKEN_ID
        params["UserID"] = mSessionManager.getFromPref("userid")
        params["UserTypeID"] = mSessionManager.getFromPref("usertype")
        params["InstituteID"] = mSessionManager.getFromPref(SessionManager.INSTITUTE_ID)
        params["CourseID"] = ""
        params["SubID"] = ""
        params["searchtext"] = searchText
        params["filter"] = "0"
        params["ascdes"] = "0"
        params["CurrentPage"] = page.toString()
        // Cancelling first keeps an older request, for example for an earlier search text, from
        // appending its page after a reset; its onFailure returns early.
        listCall?.cancel()
        listCall = apiService.instituteTaskList(params)
        listCall!!.enqueue(object : Callback<TeacherTaskModel> {
            override fun onResponse(call: Call<TeacherTaskModel>, response: Response<TeacherTaskModel>) {
                isLoading = false
                // Whatever the answer, the animations are done.
                lottieAnimationView.visibility = View.GONE
                findViewById<LottieAnimationView>(R.id.footer).visibility = View.GONE
                try {
                    // A missing body makes the !! throw, which the catch below turns into hiding
                    // the animations.
                    var listData: List<TeacherTaskModel.Datum>? = response.body()!!.data
                    // Only status "1" adds data; any other status still runs the empty-view check
                    // below.
                    if (response.body()!!.status.toString() == "1") {
                        lottieAnimationView.visibility = View.GONE
                        if (listData != null) {
                            if (listData.isNotEmpty()) {
                                getWorkListArr.addAll(listData)
                                rvWork.adapter!!.notifyDataSetChanged()
                                findViewById<LottieAnimationView>(R.id.footer).visibility = View.GONE
                            } else {
                                findViewById<LottieAnimationView>(R.id.footer).visibility = View.GONE
                                // Setting both flags stops the scroll listener for good; only a
                                // reset in refresh, search or close clears them.
                                isLoading = true
                                isLastPage = true
                            }
                        }
                    }
                    // The empty view depends on the whole list, not this page, so an empty later
                    // page keeps earlier rows visible.
                    if (getWorkListArr.size > 0) {
                        findViewById<View>(R.id.noDataFound).visibility = View.GONE
                        rvWork.visibility = View.VISIBLE
                    } else {
                        findViewById<View>(R.id.noDataFound).visibility = View.VISIBLE
                        rvWork.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    lottieAnimationView.visibility = View.GONE
                    findViewById<LottieAnimationView>(R.id.footer).visibility = View.GONE
                }
            }
            override fun onFailure(call: Call<TeacherTaskModel>, t: Throwable) {
                // A call cancelled by a newer load leaves the list to that load.
                if (call.isCanceled) return
                isLoading = false
                // Undoes the scroll listener's increment so the next scroll retries the same page.
                if (page > 1) currentPage--
                Log.e(TAG, t.toString())
                Toast.makeText(this@TeacherTaskActivity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
                findViewById<LottieAnimationView>(R.id.footer).visibility = View.GONE
                lottieAnimationView.visibility = View.GONE
            }
        })
    }
    override fun onResume() {
        super.onResume()
    }
    override fun onDestroy() {
        super.onDestroy()
        // Puts the paging fields back to the values the resets use.
        PAGE_SIZE = 50
        isLoading = false
        isLastPage = false
        currentPage = 1
    }
    /**
     * With the search view open, back only collapses it; a second back closes the screen.
     */
    override fun onBackPressed() {
        if(!findViewById<SearchView>(R.id.searchView).isIconified) {
            findViewById<SearchView>(R.id.searchView).onActionViewCollapsed()
        } else {
            super.onBackPressed()
        }
    }
}
