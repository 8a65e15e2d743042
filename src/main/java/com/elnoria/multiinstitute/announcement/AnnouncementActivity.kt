/*
 * Shows a paged list of announcements from the server and appends each page to one shared list
 * that the adapter reads directly. onResume clears the list and requests the first page with ln 0.
 * The scroll listener asks for the next page when the end of the list is on screen, passing the rn
 * of the last loaded item as the ln cursor. isLoading and isLastPage gate the scroll listener, so
 * one page load runs at a time and loading stops after an empty page. After a successful first
 * page, announcementRead reports to the server.
 */
package com.elnoria.multiinstitute.announcement

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.announcement.AnnouncementPojo.Announcement
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.SessionManager

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_announcement.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AnnouncementActivity : AppCompatActivity() {
    internal lateinit var mSessionManager: SessionManager
    internal var apiService: ApiInterface
    /**
     * The adapter holds this same list instance, so adding to it and calling notifyDataSetChanged
     * updates the view; assigning a new list would leave the adapter showing the old one.
     */
    internal var announcementList: MutableList<Announcement>? = null
    var TAG = javaClass.name
    /**
     * Incremented on each scroll-triggered load and reset to 0 in onResume and onDestroy; the
     * request itself is keyed by rn.
     */
    var currentPage = 0
    /**
     * Scroll loads need at least this many items, so a first page with fewer than 10 items never
     * requests more.
     */
    var PAGE_SIZE = 10
    var isLoading = false
    var isLastPage = false
    /**
     * The pending list request, kept so that starting a new load cancels the previous one.
     */
    var listCall: Call<AnnouncementPojo>? = null

    init {
        apiService = ApiClient.client.create(ApiInterface::class.java)
        announcementList = ArrayList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_announcement)

        mSessionManager = SessionManager(this)
        imgBack.setOnClickListener { onBackPressed() }
        val layoutManager = LinearLayoutManager(Activity(), RecyclerView.VERTICAL, false)
        rvAnnouncement.layoutManager = layoutManager
        rvAnnouncement.setHasFixedSize(false)
        rvAnnouncement.adapter = announcementList?.let { AnnouncementAdaper(this, it, this) }

        val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

                if (!isLoading && !isLastPage) {
                    // Example: 10 items, 6 on screen, first visible at 4 gives 6 + 4 >= 10, so the
                    // next page loads. The >= 0 check excludes the -1 returned while nothing is
                    // laid out.
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= PAGE_SIZE) {
                        // The footer acts as a loading indicator and is hidden again in every
                        // response and failure path.
                        footer.visibility = View.VISIBLE
                        // The next page's cursor is the rn of the last loaded item; the list is
                        // non-empty here because totalItemCount >= PAGE_SIZE.
                        currentPage++
                        getAnnouncementList(announcementList!![announcementList!!.size - 1].rn.toInt())
                    }
                }

            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

                super.onScrollStateChanged(recyclerView, newState)
            }
        }
        rvAnnouncement.addOnScrollListener(recyclerViewOnScrollListener)

    }

    /**
     * page is sent as the ln cursor, 0 for the first load. Without a network it hides the footer
     * and returns without setting isLoading, so a later scroll can try again.
     */
    fun getAnnouncementList(page: Int) {
        if (!AppUtils.isNetworkAvailable(
                        this,
                        true
                )
        ) {
            footer.visibility = View.GONE
            return
        }
        // Set before the request is enqueued so that scroll events during the request do not start
        // another one.
        isLoading = true

        val paramMap: MutableMap<String, String> =
                HashMap<String, String>()
        paramMap["TokenId"] =
                AppUtils.TOKEN_ID

        paramMap["UserID"] = mSessionManager.getFromPref("userid")!!

        paramMap["UserTypeID"] =
                mSessionManager.getFromPref("usertype")!!
        paramMap["InstituteID"] =
                mSessionManager.getFromPref("INSTITUTE_ID")!!

        paramMap["ln"] = page.toString()
        paramMap["search"] = ""

        // The cancelled call reaches onFailure with isCanceled set and returns early there, so it
        // does not touch the list or the state flags.
        listCall?.cancel()
        listCall = apiService.getAnnouncement(paramMap)
        listCall!!.enqueue(object : Callback<AnnouncementPojo> {
            override fun onResponse(call: Call<AnnouncementPojo>, response: Response<AnnouncementPojo>) {
                isLoading = false
                try {
                    // A response without a body throws here, and the catch below then shows the
                    // empty state.
                    val mData = response.body()!!.data
                    // Compared as text, so the check holds whether status arrives as a number or a
                    // string.
                    if (response.body()!!.status.toString() == "1") {
                        if (mData != null) {
                            if (!mData.announcement!!.isEmpty()) {
                                announcementList!!.addAll(mData.announcement!!)
                                rvAnnouncement.adapter!!.notifyDataSetChanged()
                                footer.visibility = View.GONE
                            } else {
                                // An empty page keeps isLoading true as well as setting
                                // isLastPage, so the scroll listener stays blocked until onResume
                                // resets both.
                                isLoading = true
                                isLastPage = true
                                footer.visibility = View.GONE

                            }
                        }
                        // The read report is sent only after a successful request made with ln 0.
                        if (page == 0) {
                            announcementRead()
                        }

                    }

                    // The empty state depends on everything loaded so far, not on this page alone.
                    if (announcementList!!.size > 0) {
                        noDataFound.visibility = View.GONE
                        rvAnnouncement.visibility = View.VISIBLE
                    } else {
                        noDataFound.visibility = View.VISIBLE
                        rvAnnouncement.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any exception in handling hides the list, even when earlier pages were
                    // loaded.
                    noDataFound.visibility = View.VISIBLE
                    rvAnnouncement.visibility = View.GONE
                }

            }

            override fun onFailure(call: Call<AnnouncementPojo>, t: Throwable) {
                // A call cancelled by a newer load leaves the list to that load.
                if (call.isCanceled) return
                // Items that are already loaded stay visible; the empty state appears only when
                // nothing has loaded.
                isLoading = false
                Log.e(TAG, t.toString())
                Toast.makeText(
                        this@AnnouncementActivity,
                        "Something went wrong.Please try again later !!",
                        Toast.LENGTH_SHORT
                ).show()
                footer.visibility = View.GONE
                if (announcementList!!.isEmpty()) {
                    noDataFound.visibility = View.VISIBLE
                    rvAnnouncement.visibility = View.GONE
                }
            }
        })

    }

    /**
     * Reports the user and institute to the server after the first page loads. The response body
     * is ignored and failures are only logged.
     */
    fun announcementRead() {
        if (!AppUtils.isNetworkAvailable(
                        this,
                        true
                )
        )
            return
        val paramMap: MutableMap<String, String> = HashMap()
        paramMap["TokenId"] =
                AppUtils.TOKEN_ID
        paramMap["UserID"] = mSessionManager.getFromPref("userid")!!
        paramMap["InstituteID"] = mSessionManager.getFromPref("INSTITUTE_ID")!!

        apiService.announcementRead(paramMap).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {

            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                Log.e(TAG, t.toString())
            }
        })
    }


    /**
     * Each time the screen comes back, for example after returning from the detail screen, the
     * paging state and the list are reset and loading restarts from ln 0.
     */
    override fun onResume() {
        super.onResume()
        PAGE_SIZE = 10;
        isLoading = false;
        isLastPage = false;
        currentPage = 0;
        announcementList?.clear()
        rvAnnouncement.adapter?.notifyDataSetChanged()
        getAnnouncementList(0)

    }

    override fun onDestroy() {
        super.onDestroy()
        PAGE_SIZE = 10;
        isLoading = false;
        isLastPage = false;
        currentPage = 0;

    }

}
