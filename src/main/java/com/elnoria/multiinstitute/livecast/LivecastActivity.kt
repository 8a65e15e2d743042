/*
 * Shows a paged, searchable list of live-cast entries loaded from the server. getLivecastList
 * sends the session's user, user type and institute IDs, the search title and a page index, then
 * appends each non-empty page to getWorkListArr, which the adapter displays. Paging state is held
 * in currentPage, isLoading, isLastPage and PAGE_SIZE. Pull-to-refresh, each search change,
 * closing the search and onResume all reset that state, clear the list and load page 1. The scroll
 * listener asks for the next page, and starting a load cancels the call still in flight.
 */
package com.elnoria.multiinstitute.livecast

import android.annotation.SuppressLint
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
import kotlinx.android.synthetic.main.activity_livecast.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LivecastActivity : AppCompatActivity() {
    internal lateinit var mSessionManager: SessionManager
    var searchText : String="";
    /**
     * Built when the activity is constructed, so every load in this screen goes through the same
     * service instance.
     */
    internal var apiService: ApiInterface = ApiClient.getClient().create(ApiInterface::class.java)
    var TAG=this.javaClass.name
    /**
     * The adapter is given this same list instance, so every clear or addAll here must be followed
     * by notifyDataSetChanged for the rows to change.
     */
    var getWorkListArr: MutableList<LivecastPojo> = arrayListOf()
    /**
     * Smallest item count at which scrolling may request another page. Every reset sets it to 50,
     * and onResume runs a reset before the user can scroll, so the starting value of 5 is replaced
     * at that point.
     */
    var PAGE_SIZE=5
    lateinit var lottieAnimationView: LottieAnimationView
    var isLoading = false
    var isLastPage = false
    var currentPage = 1
    /**
     * Kept so the next call to getLivecastList can cancel an older request before starting its
     * own.
     */
    var listCall: Call<List<LivecastPojo>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_livecast)

        imgWorkBack.setOnClickListener {
            finish()
        }
        mSessionManager=SessionManager( this)

        txtWorkSubjectName.text="LiveCast"

        lottieAnimationView=findViewById<LottieAnimationView>(com.classpresso.R.id.lottieAnimationView)
        val linearLayoutManager = LinearLayoutManager(Activity(), LinearLayoutManager.VERTICAL, false)
        rvWork.layoutManager = linearLayoutManager
        rvWork.adapter= LivecastAdapter(getWorkListArr,this,"0","0")

        // Reloads from page 1 with no search text and collapses an open search field.
        pullToRefresh.setOnRefreshListener {
            searchText=""
            PAGE_SIZE=50
            this.isLoading = false
            this.isLastPage = false
            currentPage=1
            getWorkListArr.clear()
            rvWork.adapter!!.notifyDataSetChanged()
            getLivecastList(currentPage)
            if(!searchView.isIconified)
            {
                searchView.onActionViewCollapsed()
            }

            // The refresh spinner is hidden straight away, and the load then shows its own
            // animation for page 1.
            pullToRefresh.isRefreshing = false
        }

        // Requests the next page once the last loaded item comes into view
        val paginationScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleItemCount = linearLayoutManager.getChildCount()
                val totalItemCount = linearLayoutManager.getItemCount()
                val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
                // isLoading is true while a page loads. Both flags become true when a page comes
                // back empty, so paging stays stopped until a reset clears them.
                if (isLoading || isLastPage) {
                    return
                }

                // Example: with 50 items, first visible position 45 and 5 visible, 45 + 5 = 50 ≥
                // 50 and 50 ≥ PAGE_SIZE, so page 2 is requested. A first page shorter than
                // PAGE_SIZE, such as 12 items, never triggers paging.
                if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= PAGE_SIZE) {
                    footer.visibility= View.VISIBLE
                    // The page number is raised before the request, and getLivecastList lowers it
                    // again when the device is offline or the call fails.
                    currentPage+=1
                    getLivecastList(currentPage)
                }
            }

        }
        rvWork.addOnScrollListener(paginationScrollListener)

        // Makes the text and hint in the search field white.
        val searchSrcTextView = searchView.findViewById(R.id.search_src_text) as EditText
        searchSrcTextView.setTextColor(ContextCompat.getColor(this, R.color.white))
        searchSrcTextView.setHintTextColor(ContextCompat.getColor(this, R.color.white))

        // The !! throws if the system returns no search service.
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager?
        searchView.setSearchableInfo(searchManager!!.getSearchableInfo(componentName))


        searchView.setOnSearchClickListener {
            txtSubjectName.visibility = View.GONE
        }

        // Each change to the text reloads from page 1, so typing sends one request per keystroke.
        // getLivecastList cancels the earlier call each time.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                searchText=query
                PAGE_SIZE=50
                this@LivecastActivity.isLoading = false
                this@LivecastActivity.isLastPage = false
                currentPage=1
                getWorkListArr.clear()
                rvWork.adapter!!.notifyDataSetChanged()
                getLivecastList(currentPage)
                // Returning false lets SearchView carry out its default submit action.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                searchText=newText
                PAGE_SIZE=50
                this@LivecastActivity.isLoading = false
                this@LivecastActivity.isLastPage = false
                currentPage=1
                getWorkListArr.clear()
                rvWork.adapter!!.notifyDataSetChanged()
                getLivecastList(currentPage)
                return true
            }
        })

        // Shows the title again and reloads the full list with no search filter.
        searchView.setOnCloseListener {
            txtSubjectName.visibility = View.VISIBLE
            if(!searchView.isIconified)
            {
                searchView.onActionViewCollapsed()
            }
            searchText=""
            PAGE_SIZE=50
            this.isLoading = false
            this.isLastPage = false
            currentPage=1
            getWorkListArr.clear()
            rvWork.adapter!!.notifyDataSetChanged()
            getLivecastList(currentPage)
            // Returning true tells SearchView that this listener handled the close, so its own
            // clearing and dismissal are skipped.
            true
        }
    }

    @SuppressLint("SuspiciousIndentation")
    fun getLivecastList(page: Int)
    {
        if (!AppUtils.isNetworkAvailable(this, true)) {
            // The page is asked for again on the next scroll.
            footer.visibility = View.GONE
            // Example: a scroll raised currentPage to 3. Going back to 2 means the next scroll
            // asks for page 3 again.
            if (page > 1) this.currentPage--
            return
        }
        // Set before the request so that scroll events arriving during the call do not start a
        // second load.
        isLoading = true
// Only the first page shows the full-screen animation. Later pages show only the footer set by the
// scroll listener.
if(page==1)
lottieAnimationView.visibility = View.VISIBLE

        val params = HashMap<String, String>()
        params["TokenId"] = AppUtils.TOKEN_ID
        params["UserID"] = mSessionManager.getFromPref("userid")
        params["UserTypeID"] = mSessionManager.getFromPref("usertype")
        params["InstituteID"] = mSessionManager.getFromPref("INSTITUTE_ID")
        params["CourseID"]=""
        params["SubjectID"]=""
        // Empty when no search is active, as every reset clears searchText.
        params["Title"]=searchText
        params["pageIndex"]= page.toString()

        // A cancelled call still reaches onFailure, which returns early because isCanceled is set.
        listCall?.cancel()
        listCall = apiService.getLiveCastList(params)
        listCall!!.enqueue(object : Callback<List<LivecastPojo>> {
            override fun onResponse(call: Call<List<LivecastPojo>>, response: Response<List<LivecastPojo>>) {
                // Cleared before the body is read, so a response that throws during parsing still
                // allows paging to continue.
                this@LivecastActivity.isLoading = false
                // The !! throws when body() is null, for example on an unsuccessful HTTP status.
                // The catch below then hides both loading indicators.
                try {  val pageItems=response.body()!!

                    lottieAnimationView.visibility = View.GONE

                    if (!pageItems.isEmpty()) {
                        getWorkListArr.addAll(pageItems)
                        rvWork.adapter!!.notifyDataSetChanged()
                        footer.visibility= View.GONE
                    } else {
                        footer.visibility= View.GONE
                        this@LivecastActivity.isLoading = true
                        this@LivecastActivity.isLastPage = true
                    }

                    // The empty-state view depends on the whole accumulated list, not this page,
                    // so an empty later page keeps the earlier rows on screen.
                    if(getWorkListArr.size>0){
                        noDataFound.visibility=View.GONE
                        rvWork.visibility = View.VISIBLE
                    }else{
                        noDataFound.visibility=View.VISIBLE
                        rvWork.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    lottieAnimationView.visibility = View.GONE
                    footer.visibility= View.GONE
                }
            }
            override fun onFailure(call: Call<List<LivecastPojo>>, t: Throwable) {
                // A call cancelled by a newer load leaves the list to that load.
                if (call.isCanceled) return
                this@LivecastActivity.isLoading = false
                // Undoes the increment made by the scroll listener, so the same page is requested
                // on the next scroll.
                if (page > 1) this@LivecastActivity.currentPage--
                Log.e(TAG, t.toString())
                Toast.makeText(
                    this@LivecastActivity,
                    "Something went wrong.Please try again later !!",
                    Toast.LENGTH_SHORT
                ).show()
                footer.visibility= View.GONE
                lottieAnimationView.visibility = View.GONE
            }
        })
    }

    /**
     * Every return to this screen drops the search text and reloads from page 1, which also
     * performs the first load after onCreate.
     */
    override fun onResume() {
        super.onResume()
        searchText=""
        PAGE_SIZE=50
        this.isLoading = false
        this.isLastPage = false
        currentPage=1
        getWorkListArr.clear()
        rvWork.adapter!!.notifyDataSetChanged()
        getLivecastList(currentPage)
    }
    /**
     * Resets only the paging fields and leaves the list contents and listCall as they are.
     */
    override fun onDestroy() {
        super.onDestroy()
        PAGE_SIZE=50
        this.isLoading = false
        this.isLastPage = false
        currentPage=1
    }

    /**
     * Back first collapses an expanded search field and leaves the screen only when search is
     * already iconified.
     */
    override fun onBackPressed() {
        if(!searchView.isIconified)
        {
            searchView.onActionViewCollapsed()
        }
        else
        {
            super.onBackPressed()
        }
    }
}
