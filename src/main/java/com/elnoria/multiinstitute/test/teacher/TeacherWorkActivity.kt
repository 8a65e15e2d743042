/*
 * Shows a teacher a paged, searchable list of institute tests fetched over Retrofit. onCreate
 * wires up pull-to-refresh, the search view and a scroll listener. Each of these resets the paging
 * state, clears the shared list and calls getWorkList for page 1, while reaching the end of the
 * list asks for the next page. getWorkList builds the request from session values and the current
 * search text, cancels any call still running and appends what comes back to the list the adapter
 * shows. The isLoading and isLastPage flags, currentPage and listCall are the state these paths
 * share.
 */
package com.elnoria.multiinstitute.test.teacher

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
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.SessionManager
import kotlinx.android.synthetic.main.activity_teacher_work.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeacherWorkActivity : AppCompatActivity() {


    internal lateinit var mSessionManager: SessionManager
    internal var apiService = ApiClient.getClient().create(ApiInterface::class.java)
    var TAG = this.javaClass.name
    /**
     * Every load appends here and every reset clears it; the adapter is built on this same list,
     * and each change is followed by notifyDataSetChanged.
     */
    var getWorkListArr: MutableList<InstituteTestList.Datum> = ArrayList()
    lateinit var rvWork: RecyclerView
    lateinit var lottieAnimationView: LottieAnimationView
    /**
     * This is only ever set to 50. The scroll listener pages only once at least this many rows are
     * loaded, so a first page of, say, 30 rows never leads to a request for page 2.
     */
    var PAGE_SIZE = 50
    var isLoading: Boolean = false
    var isLastPage = false
    /**
     * One-based; it is bumped before a next-page request and stepped back if that request cannot
     * be made or fails.
     */
    var currentPage = 1
    var searchText = ""
    /**
     * Kept so that a newer load can cancel the one still in flight.
     */
    var listCall: Call<InstituteTestList>? = null
    companion object {
        var pos  = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_work)

        setSupportActionBar(toolbar)

        imgWorkBack.setOnClickListener {
            finish()
        }

        mSessionManager = SessionManager(this)
        txtWorkSubjectName.text = "Test"

        lottieAnimationView = findViewById(R.id.lottieAnimationView)
        rvWork = findViewById(R.id.rvWork)
        val layoutManager = LinearLayoutManager(
            Activity(),
            LinearLayoutManager.VERTICAL,
            false
        )

        rvWork.layoutManager = layoutManager
        rvWork.adapter = TeacherWorkAdapter(getWorkListArr, this,"0","0")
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
            // The pull indicator is dropped at once; the Lottie animation that getWorkList shows
            // for page 1 marks the load instead.
            pullToRefresh.isRefreshing = false
        }
        // Loads the next page once the list is scrolled to its end
        val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

                // isLoading holds while a page loads. An empty page response sets both flags; a
                // reset through search, refresh or close clears them again.
                if (!isLoading && !isLastPage) {
                    // Example: 10 rows visible from position 40 of 50 loaded gives 10 + 40 >= 50
                    // and 50 >= PAGE_SIZE, so page 2 is asked for. A firstVisibleItemPosition of
                    // -1, when no rows are laid out, is ruled out.
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0
                        && totalItemCount >= PAGE_SIZE
                    ) {
                        footer.visibility = View.VISIBLE
                        currentPage++
                        getWorkList(currentPage)
                    }
                }
            }
        }
        rvWork.addOnScrollListener(recyclerViewOnScrollListener)

        // search_src_text is the text field inside the AppCompat SearchView; its text and hint are
        // turned white.
        val searchEditText = searchView.findViewById(R.id.search_src_text) as EditText
        searchEditText.setTextColor(ContextCompat.getColor(this, R.color.white))
        searchEditText.setHintTextColor(ContextCompat.getColor(this, R.color.white))
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        // The title hides while the search field is open and comes back in the close listener.
        searchView.setOnSearchClickListener(View.OnClickListener {
            txtSubjectName.visibility = View.GONE
        })

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                searchText = query
                PAGE_SIZE = 50
                isLoading = false
                isLastPage = false
                currentPage = 1
                getWorkListArr.clear()
                rvWork.adapter!!.notifyDataSetChanged()
                getWorkList(currentPage)
                // Returning false leaves the SearchView's default submit handling in place after
                // the reload.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Every keystroke restarts from page 1 with the new text; the cancel in
                // getWorkList keeps only the newest request's rows.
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
        // Initial load, using the same reset as refresh, search and close.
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
     * Loads one page for searchText and shows it. Page 1 also shows the full-screen animation,
     * while later pages rely on the footer the scroll listener turned on.
     */
    fun getWorkList(page: Int) {
        // Without a network no request is made, so neither spinner is switched on; the footer is
        // hidden and its page is asked for again on the next scroll.
        if (!AppUtils.isNetworkAvailable(this, true)) {
            footer.visibility = View.GONE
            if (page > 1) currentPage--
            return
        }
        isLoading = true

        if (page == 1)
            lottieAnimationView.visibility = View.VISIBLE

        val map = HashMap<String, String>()
        map["TokenId"] = AppUtils.TOKEN_ID
        // Session values are read under these keys; CurrentPage carries the one-based page number.
        map["UserID"] = mSessionManager.getFromPref("userid")
        map["InstituteID"] = mSessionManager.getFromPref("INSTITUTE_ID")
        map["UserTypeID"] = mSessionManager.getFromPref("usertype")
        map["CourseID"] = ""
        map["SubID"] = ""
        map["searchtext"] = searchText
        map["filter"] = "0"
        map["ascdes"] = "0"
        map["CurrentPage"] = page.toString()

        // Cancelling first means a reset during a page load does not append the stale page to the
        // cleared list; that call's onFailure sees isCanceled and returns.
        listCall?.cancel()
        listCall = apiService.getInstituteTestList(map)
        listCall!!.enqueue(object : Callback<InstituteTestList> {
            override fun onResponse(
                call: Call<InstituteTestList>,
                response: Response<InstituteTestList>
            ) {
                isLoading = false
                // Whatever the answer, both spinners are done.
                lottieAnimationView.visibility = View.GONE
                footer.visibility = View.GONE
                // A missing body makes the non-null assertion throw, and the catch leaves the list.
                try {
                    val data = response.body()!!.data
                    // The template turns status into text whatever its type, so the page is used
                    // only when it prints as 1; any other status leaves the list as it was.
                    if ("${response.body()!!.status}" == "1") {
                        lottieAnimationView.visibility = View.GONE
                        if (data != null) {
                            if (data.isNotEmpty()) {
                                getWorkListArr.addAll(data)
                                rvWork.adapter!!.notifyDataSetChanged()
                                footer.visibility = View.GONE

                            } else {
                                footer.visibility = View.GONE
                                // Setting isLoading as well as isLastPage stops all scroll paging
                                // until a reset.
                                isLoading = true
                                isLastPage = true
                            }
                        }
                    }
                    // Judged on the whole accumulated list, so an empty later page does not hide
                    // rows already shown.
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

            override fun onFailure(call: Call<InstituteTestList>, t: Throwable) {
                // A call cancelled by a newer load leaves the list to that load.
                if (call.isCanceled) return
                isLoading = false
                // Steps back the page counted by the scroll listener, so the next scroll asks for
                // the same page again.
                if (page > 1) currentPage--
                Log.e(TAG, t.toString())
                Toast.makeText(
                    this@TeacherWorkActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
                footer.visibility = View.GONE
                lottieAnimationView.visibility = View.GONE
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        PAGE_SIZE = 50
        isLoading = false
        isLastPage = false
        currentPage = 1
    }

    override fun onBackPressed() {
        // Back first closes an open search and only finishes the activity once the search is
        // already collapsed.
        if (!searchView.isIconified) {
            searchView.onActionViewCollapsed()
        } else {
            super.onBackPressed()
        }
    }
}
