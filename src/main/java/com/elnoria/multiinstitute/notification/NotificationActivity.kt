/*
 * Shows the user's notifications as a list that loads page by page from the remote API. Each
 * onResume clears the list, resets the paging state and asks for page 0. The scroll listener asks
 * for the next page once the last row comes into view. getNotificationList adds each page to
 * notificationList and refreshes the adapter, which was built over that list. currentPage,
 * isLoading and isLastPage are shared between the scroll listener and the network callbacks, and
 * all of them run on the main thread.
 */
package com.elnoria.multiinstitute.notification

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.SessionManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationActivity : AppCompatActivity() {
    lateinit var rvNotification: RecyclerView

    internal lateinit var mSessionManager: SessionManager
    internal var apiService = ApiClient.getClient().create(ApiInterface::class.java)
    var TAG = this.javaClass.name
    /**
     * Zero-based page index, sent as the "ln" field. It goes up before a scroll load and back down
     * if that load can't start or fails, so the next scroll asks for the same page again.
     */
    var currentPage = 0
    var isLoading = false
    var isLastPage = false
    /**
     * A scroll load starts only when the list holds at least this many items. If the first page
     * has, say, 7 rows, no second page is ever requested.
     */
    var PAGE_SIZE: Int = 10
    /**
     * The list request that is in flight, kept so that a newer load can cancel it.
     */
    var listCall: Call<NotificationModel>? = null
    /**
     * Rows from every page loaded since the last onResume, in arrival order. The adapter is built
     * over this list, and the empty or list view choice reads its size.
     */
    internal var notificationList: MutableList<NotificationModel.Notification>? = ArrayList()
    @SuppressLint("NotifyDataSetChanged")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)

        mSessionManager = SessionManager(this)
        val imgBack = findViewById<ImageView>(R.id.imgBack)
        imgBack.setOnClickListener { onBackPressed() }

        rvNotification = findViewById(R.id.rvNotification)
        // The scroll listener reads this manager directly to find where the user is in the list.
        val manager = LinearLayoutManager(Activity(), LinearLayoutManager.VERTICAL, false)
        rvNotification.layoutManager = manager
        rvNotification.setHasFixedSize(false)
        rvNotification.adapter = notificationList?.let { NotificationAdaper(this, it, this) }
        rvNotification.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleItemCount = manager.childCount
                val totalItemCount = manager.itemCount
                val firstVisibleItemPosition = manager.findFirstVisibleItemPosition()
                // isLoading is set while a page loads. After an empty page both flags are set,
                // which stops further page loads until onResume clears them.
                if (!isLoading && !isLastPage) {
                    // The last row is visible. For example, with 10 items, 4 visible and the first
                    // visible at 6, 4 + 6 = 10 >= 10, so page 1 is loaded. A first position of -1,
                    // which is what an empty or unlaid list gives, is excluded.
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount &&
                        firstVisibleItemPosition >= 0 &&
                        totalItemCount >= PAGE_SIZE
                    ) {
                        findViewById<LottieAnimationView>(R.id.footer).visibility =
                            View.VISIBLE
                        currentPage++
                        getNotificationList(currentPage)
                    }
                }
            }
        })
    }

    @SuppressLint("NotifyDataSetChanged")
    fun getNotificationList(page: Int) {
        if (!AppUtils.isNetworkAvailable(this, true)) {
            // The page is asked for again on the next scroll.
            findViewById<LottieAnimationView>(R.id.footer).visibility = View.GONE
            if (page > 0) currentPage--
            return
        }
        isLoading = true

        val map = HashMap<String, String>()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["UserID"] = mSessionManager.getFromPref("userid")
        map["InstituteID"] = mSessionManager.getFromPref("INSTITUTE_ID")
        map["ln"] = page.toString()
        // Cancelling the older call makes its onFailure see isCanceled and return, so only the
        // newest request changes the list.
        listCall?.cancel()
        listCall = apiService.getNotification(map)
        listCall!!.enqueue(object : Callback<NotificationModel?> {
            override fun onResponse(
                call: Call<NotificationModel?>,
                response: Response<NotificationModel?>,
            ) {
                isLoading = false
                try {
                    // A null body, or a null notification array further down, throws here and
                    // lands in the catch, which shows the empty view.
                    val notificationData = response.body()!!.data
                    // The status is compared as text against "1". Any other status leaves the list
                    // as it was but still runs the view switch below.
                    if (response.body()!!.status.toString() == "1") {
                        if (notificationData != null) {
                            if (notificationData.notification!!.isNotEmpty()) {
                                notificationList!!.addAll(
                                    notificationData.notification!!
                                )
                                rvNotification.adapter!!.notifyDataSetChanged()
                                findViewById<LottieAnimationView>(R.id.footer).visibility =
                                    View.GONE
                            } else {
                                // An empty page marks the end of the data. Both flags stay set, so
                                // the scroll condition stays false.
                                isLoading = true
                                isLastPage = true
                                findViewById<LottieAnimationView>(R.id.footer).visibility =
                                    View.GONE
                            }
                        }

                        // The read-marking call goes out once per reload, after the first page
                        // comes back with status 1.
                        if (page == 0) {
                            notificationRead()
                        }
                    }
                    // The view to show depends on the whole accumulated list, not this page alone.
                    // So a later empty page still keeps the earlier rows on screen.
                    if (notificationList!!.size > 0) {
                        findViewById<View>(R.id.noDataFound).visibility = View.GONE
                        rvNotification.visibility = View.VISIBLE
                    } else {
                        findViewById<View>(R.id.noDataFound).visibility = View.VISIBLE
                        rvNotification.visibility = View.GONE
                    }


                } catch (e: Exception) {
                    e.printStackTrace()
                    findViewById<View>(R.id.noDataFound).visibility = View.VISIBLE
                    rvNotification.visibility = View.GONE
                }
            }

            override fun onFailure(call: Call<NotificationModel?>, t: Throwable) {
                // A call cancelled by a newer load leaves the list to that load.
                if (call.isCanceled) return
                isLoading = false
                // This undoes the increment made by the scroll listener. Page 0 is never
                // decremented, so the index can't go below zero.
                if (page > 0) currentPage--
                Log.e(TAG, t.toString())
                Toast.makeText(this@NotificationActivity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
                findViewById<LottieAnimationView>(R.id.footer).visibility =
                    View.GONE
                // After a failed later page, rows already loaded stay visible. Only an empty list
                // switches to the no-data view.
                if (notificationList!!.isEmpty()) {
                    findViewById<View>(R.id.noDataFound).visibility = View.VISIBLE
                    rvNotification.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Tells the server the user's notifications have been read. It sends only the token, user and
     * institute, and it ignores the reply, logging only failures.
     */
    fun notificationRead() {
        if (!AppUtils.isNetworkAvailable(this, true)) return

        val map = HashMap<String, String>()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["UserID"] = mSessionManager.getFromPref("userid")
        map["InstituteID"] = mSessionManager.getFromPref("INSTITUTE_ID")
        apiService.notificationRead(map).enqueue(object : Callback<String?> {
            override fun onResponse(call: Call<String?>, response: Response<String?>) {}
            override fun onFailure(call: Call<String?>, t: Throwable) {
                Log.e(TAG, t.toString())
            }
        })
    }

    /**
     * Each return to the foreground reloads from page 0. The list is cleared and the adapter told
     * before the request goes out, so old rows never mix with new ones.
     */
    override fun onResume() {
        super.onResume()
        PAGE_SIZE = 10
        isLoading = false
        isLastPage = false
        currentPage = 0
        notificationList?.clear()
        rvNotification.adapter?.notifyDataSetChanged()
        getNotificationList(currentPage)
    }

    /**
     * Puts the paging fields back to their starting values, the same ones onResume sets.
     */
    override fun onDestroy() {
        super.onDestroy()
        PAGE_SIZE = 10
        isLoading = false
        isLastPage = false
        currentPage = 0

    }
}
