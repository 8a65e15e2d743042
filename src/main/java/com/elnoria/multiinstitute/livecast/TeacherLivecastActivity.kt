/*
 * Lists livecasts for the signed-in user in a paged, searchable RecyclerView and opens the create
 * screen from a button. Resume, pull-to-refresh, query change or submit, and search close all
 * reset the page state to page 1, clear getWorkListArr and call getLivecastList. Scrolling to the
 * end requests the next page. getLivecastList builds the request from session prefs and
 * searchText, cancels any call still in flight, and appends each returned page to the list the
 * adapter shows. isLoading, isLastPage, currentPage and PAGE_SIZE are shared between the scroll
 * listener and the request callbacks, and they gate further page loads.
 */
package com.elnoria.multiinstitute.livecast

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
import com.elnoria.multiinstitute.livecast.create.CreateLivecastActivity
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.SessionManager

import kotlinx.android.synthetic.main.activity_teacher_livecast.*

import retrofit2.Response

class TeacherLivecastActivity : AppCompatActivity() {
    /**
     * Sent as the Title parameter of every request; refresh, search close and onResume reset it to
     * empty.
     */
    var searchText: String = ""
    internal lateinit var mSessionManager: SessionManager
    lateinit var lottieAnimationView: LottieAnimationView

    internal var apiService =
        ApiClient.getClient().create(ApiInterface::class.java)

    /**
     * Uses the runtime class name; it tags the failure log in getLivecastList.
     */
    var TAG = this::class.java.name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_livecast)

        imgWorkBack.setOnClickListener {
            finish()
        }

        ivCreateLiveCast.setOnClickListener {
            val intent = Intent(this, CreateLivecastActivity::class.java)
            startActivity(intent)
        }

        mSessionManager = SessionManager(this)

        txtWorkSubjectName.text = "LiveCast"

        // Shown only while page 1 loads and hidden by every response or failure.
        lottieAnimationView = findViewById<LottieAnimationView>(com.classpresso.R.id.lottieAnimationView)

        val layoutManager = LinearLayoutManager(Activity(), LinearLayoutManager.VERTICAL, false)
        rvWork.layoutManager = layoutManager

        // The adapter is given getWorkListArr; the code below changes that list and then calls
        // notifyDataSetChanged.
        rvWork.adapter = TeacherLivecastAdapter(getWorkListArr, this, "0", "0")

        pullToRefresh.setOnRefreshListener {
            searchText = ""
            PAGE_SIZE = 50
            isLoading = false
            isLastPage = false
            currentPage = 1

            getWorkListArr.clear()
            rvWork.adapter!!.notifyDataSetChanged()
            getLivecastList(currentPage)

            if (!searchView.isIconified) {
                searchView.onActionViewCollapsed()
            }

            // The refresh spinner stops at once; the page-1 load shows its progress through the
            // Lottie view instead.
            pullToRefresh.isRefreshing = false
        }

        //Pagination
        val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleItemCount: Int = layoutManager.childCount
                val totalItemCount: Int = layoutManager.itemCount
                val firstVisibleItemPosition: Int = layoutManager.findFirstVisibleItemPosition()

                if (!isLoading && !isLastPage) {
                    // For example, with PAGE_SIZE 50 and a first page of 50 rows, the first
                    // visible item 42 plus 8 visible gives 50 >= 50, so page 2 is requested. A
                    // first page of only 30 rows keeps totalItemCount below 50, so no next page is
                    // ever asked for. The firstVisibleItemPosition >= 0 check skips the -1
                    // returned when nothing is laid out.
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= PAGE_SIZE) {
                        footer.visibility = View.VISIBLE
                        // currentPage moves ahead before the request; getLivecastList moves it
                        // back when there is no network or the call fails. getLivecastList also
                        // sets isLoading, so later scroll events do not fire again while this page
                        // is in flight.
                        currentPage++
                        getLivecastList(currentPage)
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        }
        rvWork.addOnScrollListener(recyclerViewOnScrollListener)

        // The query field is found by the appcompat id so its text and hint can be coloured white.
        val searchSrcTextView = searchView.findViewById(androidx.appcompat.R.id.search_src_text) as EditText
        searchSrcTextView.setTextColor(ContextCompat.getColor(this, R.color.white))
        searchSrcTextView.setHintTextColor(ContextCompat.getColor(this, R.color.white))
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView.setOnSearchClickListener {
            txtSubjectName.visibility = View.GONE
        }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Every keystroke restarts from page 1. getLivecastList cancels the previous request,
            // so only the newest query's results are added.
            override fun onQueryTextChange(newText: String): Boolean {
                searchText = newText
                PAGE_SIZE = 50
                isLoading = false
                isLastPage = false
                currentPage = 1

                getWorkListArr.clear()
                rvWork.adapter!!.notifyDataSetChanged()
                getLivecastList(currentPage)
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                searchText = query

                PAGE_SIZE = 50
                isLoading = false
                isLastPage = false
                currentPage = 1

                getWorkListArr.clear()
                rvWork.adapter!!.notifyDataSetChanged()
                getLivecastList(currentPage)
                // Returning false leaves the default submit handling to SearchView, using the
                // searchable info set above.
                return false
            }
        })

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
            getLivecastList(currentPage)
            // Returning true tells SearchView the close was handled here, which is why the view is
            // collapsed above.
            true
        }

    }

    /**
     * Starts at 5, but every reset path sets it to 50 before the first load, and onResume always
     * runs after onCreate. It is only the scroll listener's minimum item count and is not sent to
     * the server.
     */
    var PAGE_SIZE = 5
    /**
     * True while a request is in flight. It also stays true after an empty page, so together with
     * isLastPage it stops scroll loads until the next reset.
     */
    var isLoading = false
    var isLastPage = false
    var currentPage = 1
    /**
     * Holds the latest request so that a new load can cancel it.
     */
    var listCall: retrofit2.Call<List<LivecastPojo>>? = null

    /**
     * Holds the rows of every loaded page, in page order.
     */
    var getWorkListArr: MutableList<LivecastPojo> = ArrayList()

    /**
     * Without a network this returns before any request, so a list cleared by the caller stays
     * empty and a page asked for by scrolling is asked for again on the next scroll.
     */
    fun getLivecastList(page: Int) {
        //if Network is not available, the process should be stopped here.
        if (!AppUtils.isNetworkAvailable(this, true)) {
            footer.visibility = View.GONE
            if (page > 1) currentPage--
            return
        }
        isLoading = true

        // Only the first page shows the full-screen animation; later pages use the footer the
        // scroll listener shows.
        if (page == 1)
            lottieAnimationView.visibility = View.VISIBLE


        val params = HashMap<String, String>()

        params["TokenId"] = AppUtils.TOKEN_ID
        params["UserID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID)
        params["UserTypeID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_TYPE)
        params["InstituteID"] = mSessionManager.getFromPref(SessionManager.INSTITUTE_ID)
        params["CourseID"] = ""
        params["SubjectID"] = ""
        params["Title"] = searchText
        // Pages are 1-based, matching currentPage's start value.
        params["pageIndex"] = page.toString()

        // Cancelling stops an older response from appending to a list that a reset has just
        // cleared. The cancelled call's onFailure returns early on isCanceled. For example, typing
        // "ab" quickly cancels the "a" request when the "b" request starts.
        listCall?.cancel()
        listCall = apiService.getLiveCastList(params)
        listCall!!.enqueue(object : retrofit2.Callback<List<LivecastPojo>> {
            override fun onResponse(call: retrofit2.Call<List<LivecastPojo>>, response: Response<List<LivecastPojo>>) {
                // Cleared first; the empty-page branch below sets it back to true.
                isLoading = false
                try {
                    val responseData = response.body()!!
                    // A null body throws into the catch below, which only hides
                    // the spinners; the list and isLastPage stay as they were.
                    val list: List<LivecastPojo> = responseData

                    lottieAnimationView.visibility = View.GONE

                    if (!list.isEmpty()) {
                        getWorkListArr.addAll(list)
                        rvWork.adapter!!.notifyDataSetChanged()
                        footer.visibility = View.GONE
                    } else {
                        footer.visibility = View.GONE
                        // An empty page marks the end of the list. Both flags stay set until a
                        // reset path clears them.
                        isLoading = true
                        isLastPage = true
                    }

                    // The empty-state view depends on the whole list, not this page: an empty page
                    // 3 after two full pages keeps the list visible.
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

            // The failed page is asked for again on the next scroll. A call cancelled by a newer
            // load leaves the list to that load.
            override fun onFailure(call: retrofit2.Call<List<LivecastPojo>>, t: Throwable) {
                if (call.isCanceled) return
                isLoading = false
                if (page > 1) currentPage--
                Log.e(TAG, t.toString())
                Toast.makeText(
                    this@TeacherLivecastActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
                footer.visibility = View.GONE
                lottieAnimationView.visibility = View.GONE
            }
        })
    }

    /**
     * Reloads from page 1 every time the screen comes back, for example after
     * CreateLivecastActivity closes, and also makes the first load after onCreate.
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
        getLivecastList(currentPage)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Puts the paging fields back to the values the reset paths use.
        PAGE_SIZE = 50
        isLoading = false
        isLastPage = false
        currentPage = 1
    }

    override fun onBackPressed() {
        // Back first collapses an open search without leaving the screen; only with search
        // iconified does it run the normal back handling.
        if (!searchView.isIconified) {
            searchView.onActionViewCollapsed()
            return
        } else
            super@TeacherLivecastActivity.onBackPressed()
    }
}
