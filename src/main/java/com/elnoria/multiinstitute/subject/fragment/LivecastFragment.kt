/*
 * Shows a paged, searchable list of livecast items for the course and subject held in
 * SubjectDetailActivity, fetched with Retrofit. Pull-to-refresh, every search query event, closing
 * the search and onResume each reset the paging fields, empty the shared list and request page 1.
 * The scroll listener requests later pages. getLivecastList cancels any call still in flight,
 * sends the request and appends the results to the list that the adapter also holds. isLoading and
 * isLastPage decide whether scrolling may start another load.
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

import com.airbnb.lottie.LottieAnimationView
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.livecast.LivecastAdapter
import com.elnoria.multiinstitute.livecast.LivecastPojo
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.subject.SubjectDetailActivity
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.SessionManager

import kotlinx.android.synthetic.main.fragment_livecast.*
import kotlinx.android.synthetic.main.fragment_livecast.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The listeners and the Retrofit callback all read and write the same mutable paging fields, so
 * each reset path has to set all of them together.
 */
class LivecastFragment : Fragment() {

    lateinit var lottieAnimationView: LottieAnimationView
    lateinit var rootView: View
    var searchText: String = ""

    internal lateinit var mSessionManager: SessionManager

    internal  var apiService = ApiClient.client.create(ApiInterface::class.java)
    var TAG = javaClass.name
    /**
     * The adapter is given this same instance, so the view changes only through clearing or
     * appending here and then calling notifyDataSetChanged; it is never reassigned.
     */
    var getWorkListArr: MutableList<LivecastPojo> = mutableListOf()
    /**
     * Starts at 5, but every reset path sets it to 50. Scrolling asks for another page only while
     * the list holds at least PAGE_SIZE items, so a first page of 12 items with PAGE_SIZE 50 never
     * leads to page 2.
     */
    var PAGE_SIZE = 5

    /**
     * Set once the server returns an empty page and cleared only by a reset path.
     */
    var isLastPage = false
    var isLoading = false
    /**
     * The last page index that was requested; it is raised before a request and lowered again when
     * that request cannot be made or fails.
     */
    var currentPage = 1
    /**
     * Kept so that a new request can cancel the previous one, and a response to an older query or
     * page then never reaches the list.
     */
    var listCall: Call<List<LivecastPojo>>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        rootView = inflater.inflate(R.layout.fragment_livecast, container, false)

        mSessionManager = SessionManager(requireContext());

        val mLayoutManager = LinearLayoutManager(Activity(), LinearLayoutManager.VERTICAL, false)
        rootView.rvWork.layoutManager = mLayoutManager
        rootView.rvWork.adapter =
            LivecastAdapter(getWorkListArr,requireActivity(),"0","0")

        // The swipe spinner is turned off at once; the progress shown for the reload comes from
        // the animations that getLivecastList toggles.
        rootView.pullToRefresh.setOnRefreshListener {
            searchText = ""
            PAGE_SIZE = 50
            isLastPage = false
            isLoading = false
            currentPage = 1
            getWorkListArr.clear()
            rvWork.adapter!!.notifyDataSetChanged()
            getLivecastList(currentPage)

            if (!rootView.searchView.isIconified) {
                rootView.searchView.onActionViewCollapsed()
            }
            rootView.pullToRefresh.isRefreshing = false
        }

        val rvScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                var visibleItemCount = mLayoutManager.getChildCount()
                var totalItemCount = mLayoutManager.getItemCount()
                var firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition()

                // Load the next page once the end of the list is reached, unless a page is loading
                if (!isLoading && !isLastPage) {
                    // Example: 4 visible, first at 6 and 10 in total gives 4+6 >= 10, so the end
                    // is reached, but it loads only if 10 >= PAGE_SIZE. firstVisibleItemPosition
                    // is -1 when nothing is laid out, which the middle check excludes.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= PAGE_SIZE) {
                        rootView.footer.visibility = LottieAnimationView.VISIBLE
                        currentPage += 1;
                        getLivecastList(currentPage)
                    }
                }
            }
        }
        rootView.rvWork.addOnScrollListener(rvScrollListener)

        //Set SearchView text & hint color
        val searchSrcTextView = rootView.searchView.findViewById<EditText>(androidx.appcompat.R.id.search_src_text)
        searchSrcTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        searchSrcTextView.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.white))

        //Init SearchView
        val searchManager = activity?.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        rootView.searchView.setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))

        //On Search Open
        rootView.searchView.setOnSearchClickListener(View.OnClickListener {
            // Hides the subject title while the search field is open.
            txtSubjectName.visibility = TextView.GONE
        })

        //On Text Change Submit
        rootView.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false lets SearchView go on with its default submit action after the list
            // has been reloaded.
            override fun onQueryTextSubmit(query: String): Boolean {
                searchText = query
                PAGE_SIZE = 50
                isLastPage = false
                isLoading = false
                currentPage = 1
                getWorkListArr.clear()
                rootView.rvWork.adapter!!.notifyDataSetChanged()
                getLivecastList(currentPage)
                return false
            }

            // Each keystroke restarts from page 1; the cancel in getLivecastList drops the request
            // made for the previous keystroke.
            override fun onQueryTextChange(newText: String): Boolean {
                searchText = newText
                PAGE_SIZE = 50
                isLastPage = false
                isLoading = false
                currentPage = 1
                getWorkListArr.clear()
                rootView.rvWork.adapter!!.notifyDataSetChanged()
                getLivecastList(currentPage)
                return true
            }
        })

        //On Search Close
        rootView.searchView.setOnCloseListener(SearchView.OnCloseListener {
            //Collapse SearchView
            if (!rootView.searchView.isIconified) {
                rootView.searchView.onActionViewCollapsed()
            }

            searchText = ""
            PAGE_SIZE = 50
            isLastPage = false
            isLoading = false
            currentPage = 1
            getWorkListArr.clear()
            rootView.rvWork.adapter!!.notifyDataSetChanged()
            getLivecastList(currentPage)
            // Returning true tells SearchView the close was handled here, so its own clearing and
            // collapsing is skipped.
            true
        })

        return rootView
    }

    /**
     * Requests one page for the current searchText and appends it to getWorkListArr; it relies on
     * the caller having already set currentPage and, for page 1, cleared the list.
     */
    fun getLivecastList(page:Int) {
        if (!AppUtils.isNetworkAvailable(
                requireContext(),
                true
            )
        ) {
            // With no network nothing is requested, and the list and paging flags stay as they
            // are; a page asked for by scrolling is asked for again on the next scroll.
            rootView.footer.visibility = LottieAnimationView.GONE
            if (page > 1) currentPage--
            return
        }
        // Set before the request so that scroll events while it is in flight do not start a second
        // load.
        isLoading = true

        // The large animation is shown only for the first page; later pages rely on the footer
        // shown by the scroll listener.
        if(page==1) {
            rootView.lottieAnimationView.visibility = LottieAnimationView.VISIBLE
        }

        // The user and institute ids come from saved preferences and the course and subject from
        // SubjectDetailActivity, so those must be set before this runs.
        val paramObject: MutableMap<String, String> = HashMap()
        paramObject["TokenId"] = AppUtils.TOKEN_ID
        paramObject["UserID"] = mSessionManager.getFromPref("userid")
        paramObject["InstituteID"] = mSessionManager.getFromPref("INSTITUTE_ID")
        paramObject["CourseID"] = SubjectDetailActivity.course
        paramObject["SubjectID"] = SubjectDetailActivity.subject
        paramObject["Title"] = searchText
        paramObject["pageIndex"] = page.toString()
        // Cancelling makes the old call end in onFailure, which returns early for cancelled calls.
        listCall?.cancel()
        listCall = apiService.getLiveCastList(paramObject)
        listCall!!
            .enqueue(object : Callback<List<LivecastPojo>> {
                override fun onResponse(
                    call: Call<List<LivecastPojo>>,
                    response: Response<List<LivecastPojo>>
                ) {
                    isLoading = false
                    try {
                        // A null body throws here, and the catch below hides both animations and
                        // leaves the list and paging flags as they were.
                        val getWorkList = response.body()!!
                        rootView.lottieAnimationView.visibility = LottieAnimationView.GONE
                        if(getWorkList.isNotEmpty()){
                            getWorkListArr.addAll(getWorkList)
                            rootView.rvWork.adapter!!.notifyDataSetChanged()
                            rootView.footer.visibility = LottieAnimationView.GONE
                        } else {
                            rootView.footer.visibility = LottieAnimationView.GONE
                            // An empty page ends paging; setting isLoading as well keeps the
                            // scroll listener blocked until a reset path clears both flags.
                            isLastPage = true
                            isLoading = true
                        }

                        // The empty-state view depends on the whole accumulated list, not just
                        // this page, so an empty later page still shows the earlier items.
                        if(getWorkListArr.size > 0) {
                            rootView.noDataFound.visibility = View.GONE
                            rootView.rvWork.visibility = View.VISIBLE
                        } else {
                            rootView.noDataFound.visibility = View.VISIBLE
                            rootView.rvWork.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()

                        rootView.lottieAnimationView.visibility = LottieAnimationView.GONE
                        rootView.footer.visibility = LottieAnimationView.GONE
                    }
                }

                override fun onFailure(call: Call<List<LivecastPojo>>, t: Throwable) {
                    // A call cancelled by a newer load leaves the list to that load.
                    if (call.isCanceled) return
                    isLoading = false
                    // Undoes the increment made by the scroll listener, so the same page is asked
                    // for again on the next scroll.
                    if (page > 1) currentPage--
                    Log.e(TAG, t.toString())
                    // The fragment may be detached by the time the failure arrives, in which case
                    // no toast is shown.
                    context?.let {
                        Toast.makeText(
                            it,
                            "Something went wrong.Please try again later !!",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    rootView.footer.visibility = LottieAnimationView.GONE
                    rootView.lottieAnimationView.visibility = LottieAnimationView.GONE
                }
            })
    }

    /**
     * This runs after onCreateView each time the fragment is shown, so the first load comes from
     * here. Returning to the screen always drops any search and earlier pages.
     */
    override fun onResume() {
        super.onResume()

        PAGE_SIZE = 50
        isLastPage = false
        isLoading = false
        currentPage = 1
        searchText = ""
        getWorkListArr.clear()
        rootView.rvWork.adapter!!.notifyDataSetChanged()
        getLivecastList(currentPage)
    }

    /**
     * Only the paging flags are reset here; the list and any call still in flight are left as they
     * are.
     */
    override fun onDestroy() {
        super.onDestroy()

        PAGE_SIZE = 50
        isLastPage = false
        isLoading = false
        currentPage = 1
    }
}
