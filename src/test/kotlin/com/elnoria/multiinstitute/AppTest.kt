package com.elnoria.multiinstitute

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.platform.app.InstrumentationRegistry
import org.robolectric.RuntimeEnvironment
import com.elnoria.multiinstitute.login.LoginActivity
import com.elnoria.multiinstitute.utils.SessionManager
import com.google.android.material.navigation.NavigationView
import com.learning.asimov.networkutils.ApiClient
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import webservice.AccountCalls
import webservice.Row
import webservice.WebService
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/** Runs the real activities against the web service replacement, fresh for each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val context: MyApplication get() = RuntimeEnvironment.getApplication() as MyApplication

    /** Calls of the service, by path ("Student_TaskList"), that fail from now on as a lost connection does. */
    val failing: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Calls of the service, by path, that it answers from now on with an HTTP error and no body. */
    val erring: MutableSet<String> = ConcurrentHashMap.newKeySet()

    @Before
    fun startService() {
        WebService.start()
        WebService.reset()
        ApiClient.retrofit = null
        val base = ApiClient.client
        ApiClient.retrofit = base.newBuilder().client((base.callFactory() as OkHttpClient).newBuilder().addInterceptor { chain ->
            val path = chain.request().url.pathSegments.last()
            if (path in failing) throw IOException("connection lost")
            if (path in erring) return@addInterceptor Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                .code(500).message("Server Error").body("".toResponseBody()).build()
            chain.proceed(chain.request())
        }.build()).build()
    }

    /** Runs [block] with the device off the network. */
    fun offline(block: () -> Unit) {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        val network = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(null)
        try { block() } finally { shadowOf(manager).setActiveNetworkInfo(network) }
    }

    /** Adds [n] copies of [row] to [table], each under a new [id] and, given a [name] column, named "<its name> <i>". */
    fun copies(table: String, row: Row, n: Int, id: String, name: String? = null) = repeat(n) { i ->
        WebService.table(table).add(HashMap(row).apply {
            put(id, WebService.nextId(table, id))
            if (name != null) put(name, "${row[name]} ${i + 1}")
        })
    }

    /**
     * Pages [rv], a list that asks [path] for its pages by [pageKey] and shows [footer] while one loads: a scroll off the
     * network or one whose call fails leaves the page to the next scroll and the rows shown, and a scroll that goes on
     * while the page loads asks once. The pages asked for are [asked]; the list then holds [total] rows.
     */
    fun pagesOnce(rv: RecyclerView, footer: View, path: String, pageKey: String, asked: List<String>, total: Int) {
        offline { scrollToEnd(rv) }
        assertEquals(View.GONE, footer.visibility)
        failing.add(path)
        scrollToEnd(rv)
        settle()
        failing.remove(path)
        assertEquals(View.GONE, footer.visibility)
        assertEquals(View.VISIBLE, rv.visibility)
        scrollToEnd(rv)
        settle()
        assertEquals(asked, WebService.log.filter { it.path == path }.map { it[pageKey] })
        assertEquals(total, rv.adapter!!.itemCount)
    }

    /**
     * A list screen whose list [rvId] shows pages of 10 rows, asking [path] for the next after row "ln": returning to it
     * twice in a row shows the first page once, then [pagesOnce] with the next page asked for as [next].
     */
    fun reloadsAndPagesOnce(screen: Activity, rvId: Int, path: String, next: String, total: Int) {
        val rv = screen.findViewById<RecyclerView>(rvId)
        waitUntil { rv.adapter!!.itemCount == 10 }
        repeat(2) { InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen) }
        settle()
        assertEquals(10, rv.adapter!!.itemCount)
        WebService.log.clear()
        pagesOnce(rv, screen.findViewById(R.id.footer), path, "ln", listOf(next), total)
    }

    /**
     * [pagesOnce] on a list screen, whose root [open] gives, holding rvWork, footer, searchView and pullToRefresh, that
     * asks [path] for page [pageKey] (1 first) of [pageSize] and has [total] rows, [found] of them matching [search];
     * then typing fast, or refreshing while the search is open, shows the latest list only once.
     */
    fun pagesAndSearches(open: () -> View, path: String, pageKey: String, pageSize: Int, total: Int, search: String, found: Int) {
        WebService.log.clear()
        val root = open()
        val rv = root.findViewById<RecyclerView>(R.id.rvWork)
        waitUntil { rv.adapter!!.itemCount == pageSize }
        pagesOnce(rv, root.findViewById(R.id.footer), path, pageKey, listOf("1", "2"), total)

        val searchView = root.findViewById<SearchView>(R.id.searchView)
        searchView.isIconified = false
        for (i in 1..search.length) searchView.setQuery(search.take(i), false)
        settle()
        assertEquals(found, rv.adapter!!.itemCount)
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(root.findViewById(R.id.pullToRefresh)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        settle()
        assertEquals(pageSize, rv.adapter!!.itemCount)
    }

    /** Runs the main looper until [done] holds: the service answers on other threads. */
    fun waitUntil(seconds: Long = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** Lets every call in flight answer. */
    fun settle() {
        val client = ApiClient.getClient().callFactory() as OkHttpClient
        waitUntil { client.dispatcher.runningCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Screens opened by [open]: closed after each test, so that no timer of theirs runs into the next test. */
    private val opened = ArrayList<ActivityController<out Activity>>()

    @After
    fun closeScreens() {
        opened.forEach { runCatching { it.pause().stop().destroy() } }
    }

    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(context, cls)).setup().also { opened.add(it) }.get()

    /** The next activity [from] starts, once it has started one. */
    fun started(from: Activity): Intent {
        waitUntil { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity
    }

    /** Logs out through [drawer]'s menu: the login opens, the device token of [userId] is removed and the session cleared. */
    fun logOut(drawer: Activity, userId: String) {
        waitUntil { WebService.rows("deviceTokens", "UserID" to userId).size == 1 }
        drawer.findViewById<NavigationView>(R.id.navigation).menu.performIdentifierAction(R.id.action_logout, 0)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(LoginActivity::class.java.name, started(drawer).component!!.className)
        waitUntil { WebService.rows("deviceTokens", "UserID" to userId).isEmpty() }
        assertTrue(drawer.isFinishing)
        assertEquals("", SessionManager(drawer).getFromPref(SessionManager.KEY_USER_ID))
    }

    /** Stores the session that a login by [mobile] would store. */
    fun session(mobile: String, instituteId: String? = null) {
        val user = WebService.rows("users", "Mobile" to mobile).single()
        val d = AccountCalls.loginData(user)
        SessionManager(context).createLoginSession(
            d["name"] as String?, user["Password"] as String?, d["photo"] as String?, d["email"] as String?,
            d["usertype"] as String?, d["userid"] as String?, d["userida"] as String?, "", d["userguid"] as String?,
            "", d["institutename"] as String?, instituteId ?: d["instituteid"] as String?, d["instituteicon"] as String?,
            d["institutebgcolor"] as String?, d["institutefontcolor"] as String?, d["firstname"] as String?,
            d["lastname"] as String?
        )
    }

    /** Also for helpers outside the test classes, as `AppTest.rows(rv)`. */
    companion object {
        /** The rows of [rv], laid out 1080 wide and as tall as they need (up to 20000): every row of the tests' lists. */
        fun rows(rv: RecyclerView): List<View> {
            rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20000, MeasureSpec.AT_MOST))
            rv.layout(0, 0, 1080, rv.measuredHeight)
            return (0 until (rv.adapter?.itemCount ?: 0)).mapNotNull { rv.findViewHolderForAdapterPosition(it)?.itemView }
        }

        /** Scrolls [rv], a short screen tall, to its last row and a few pixels on, as a user's scroll ends. */
        fun scrollToEnd(rv: RecyclerView) {
            fun layOut() {
                rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY))
                rv.layout(0, 0, 1080, 600)
            }
            layOut()
            rv.scrollToPosition(rv.adapter!!.itemCount - 1)
            layOut()
            rv.scrollBy(0, -10)
            rv.scrollBy(0, 10)
        }

        /** The texts of [id] in each laid-out row of [rv]. */
        fun rowTexts(rv: RecyclerView, id: Int): List<String> = rows(rv).mapNotNull { it.findViewById<TextView>(id)?.text?.toString() }

        /** Row [i] of this list, laid out. */
        fun RecyclerView.row(i: Int): View = rows(this)[i]

        fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
        fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
        fun View.click(id: Int) = findViewById<View>(id).performClick()
        fun Activity.click(id: Int) = findViewById<View>(id).performClick()

        /** The text of the latest toast. */
        fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
    }
}
