/*
 * Stand-in for the institute's web service (it can't be had here): a small working replacement that
 * answers the app's calls on 127.0.0.1. Form-encoded POSTs to mobileservice.asmx/<Path> answer the JSON
 * that the app's models decode; multipart uploads under api/FileUpload/... are stored; files are served
 * under Upload/... (stored uploads first, then the files shipped in stubs/server/files); GETs of a page
 * (TestStudentReport.aspx, ...) answer HTML. Every answer is
 * computed from the state in stubs/server/data.json and the request; writes change the state for the run.
 */
package webservice

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

/** One row of a table in data.json: column name to value (strings, numbers, lists). */
typealias Row = MutableMap<String, Any?>

class Request(val path: String, val form: Map<String, String>, val files: Map<String, Upload> = emptyMap()) {
    operator fun get(name: String): String = form[name] ?: ""
}

class Upload(val fileName: String, val bytes: ByteArray)

object WebService {
    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private var server: HttpServer? = null
    private val calls = HashMap<String, (Request) -> Any?>()

    /** The tables of the service's data, loaded fresh by [reset]. */
    lateinit var tables: MutableMap<String, MutableList<Row>>

    /** Files uploaded during the run, by stored name. */
    val uploads = HashMap<String, ByteArray>()

    /** Every call the app made, newest last, for tests that check what reached the service. */
    val log = CopyOnWriteArrayList<Request>()

    init {
        reset()
        for (part in listOf(AccountCalls::register, SignupCalls::register, JoinCalls::register,
                DashboardCalls::register, SubjectCalls::register, TestCalls::register,
                OfflineTestCalls::register, LivecastCalls::register, TeacherCalls::register,
                // Last: it answers the tests' calls for tasks and passes the rest on to the part before it.
                TaskCalls::register)) {
            part(calls)
        }
    }

    /** Starts the service once per JVM and points the app at it through the system property "service.url". */
    @Synchronized
    fun start(): String {
        if (server == null) {
            // Robolectric is the app's host: Retrofit and OkHttp choose their Android behaviour (answers
            // delivered on the main thread, Android logging) by this property, as they would on a device.
            System.setProperty("java.vm.name", "Dalvik")
            val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            s.createContext("/") { exchange -> handle(exchange) }
            s.start()
            server = s
            System.setProperty("service.url", "http://127.0.0.1:${s.address.port}/")
        }
        return System.getProperty("service.url")
    }

    @Synchronized
    fun reset() {
        val text = WebService::class.java.getResource("/data.json")!!.readText()
        tables = gson.fromJson(text, object : TypeToken<MutableMap<String, MutableList<Row>>>() {}.type)
        uploads.clear()
        log.clear()
    }

    fun table(name: String): MutableList<Row> = tables.getOrPut(name) { ArrayList() }

    @Synchronized
    fun rows(name: String, vararg match: Pair<String, String>): List<Row> =
        table(name).filter { row -> match.all { (k, v) -> str(row[k]) == v } }

    /** The first row of [name] that matches, or a new one of the match and [more], added to the table. */
    @Synchronized
    fun rowOrNew(name: String, vararg match: Pair<String, String>, more: () -> Map<String, Any?> = { emptyMap() }): Row =
        rows(name, *match).firstOrNull() ?: mutableMapOf<String, Any?>(*match).apply { putAll(more()) }.also { table(name).add(it) }

    /** A plain HTML page: [title], [intro], then a table of [head] and [rows]. */
    fun page(title: String, intro: String, head: List<String> = emptyList(), rows: List<List<Any?>> = emptyList()): String =
        "<html><body><h3>$title</h3>$intro" + (if (head.isEmpty()) "" else "<table border=\"1\"><tr>" +
            head.joinToString("") { "<th>$it</th>" } + "</tr>" +
            rows.joinToString("") { row -> "<tr>" + row.joinToString("") { "<td>$it</td>" } + "</tr>" } + "</table>") + "</body></html>"

    /** Gson reads numbers as doubles: 3.0 is given back as "3". */
    fun str(value: Any?): String = when (value) {
        null -> ""
        is Double -> if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()
        else -> value.toString()
    }

    fun nextId(name: String, column: String): String =
        ((table(name).maxOfOrNull { str(it[column]).toLongOrNull() ?: 0L } ?: 0L) + 1).toString()

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path.trimStart('/')
            val body = exchange.requestBody.readBytes()
            // The service's pages (reports, notes) that the app's WebViews load: HTML computed from the query.
            val page = calls[path]
            if (exchange.requestMethod == "GET" && page != null) {
                val html = synchronized(this) { page(Request(path, form(exchange.requestURI.rawQuery ?: ""))) } as String?
                send(exchange, if (html == null) 404 else 200, (html ?: "No such page").toByteArray(), "text/html; charset=utf-8")
                return
            }
            if (exchange.requestMethod == "GET" && path.startsWith("Upload/")) {
                val name = path.removePrefix("Upload/")
                val bytes = synchronized(this) { uploads[name] }
                    ?: WebService::class.java.getResource("/files/$name")?.readBytes()
                send(exchange, if (bytes == null) 404 else 200, bytes ?: ByteArray(0), "application/octet-stream")
                return
            }
            // The other folders of shipped files (TestFiles/...): stubs/server/files/<folder>/<name>.
            if (exchange.requestMethod == "GET") {
                val bytes = WebService::class.java.getResource("/files/$path")?.readBytes()
                send(exchange, if (bytes == null) 404 else 200, bytes ?: ByteArray(0), "application/octet-stream")
                return
            }
            val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
            val request = if (type.startsWith("multipart/")) multipart(path, type, body)
                          else Request(path.substringAfterLast('/'), form(String(body, Charsets.UTF_8)))
            val call = calls[request.path]
            if (call == null) {
                send(exchange, 404, "No such call: ${request.path}".toByteArray(), "text/plain")
                return
            }
            val answer = synchronized(this) {
                log.add(request)
                call(request)
            }
            send(exchange, 200, gson.toJson(answer).toByteArray(), "application/json; charset=utf-8")
        } catch (e: Exception) {
            e.printStackTrace()
            send(exchange, 500, e.toString().toByteArray(), "text/plain")
        }
    }

    private fun send(exchange: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    private fun form(body: String): Map<String, String> = body.split('&').filter { it.isNotEmpty() }.associate {
        val key = URLDecoder.decode(it.substringBefore('='), "UTF-8")
        key to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    /** Splits a multipart/form-data body: text parts into the form, file parts into the files. */
    private fun multipart(path: String, type: String, body: ByteArray): Request {
        val boundary = ("--" + type.substringAfter("boundary=").trim('"')).toByteArray()
        val form = HashMap<String, String>()
        val files = HashMap<String, Upload>()
        var start = indexOf(body, boundary, 0)
        while (start >= 0) {
            val headerStart = start + boundary.size + 2
            val next = indexOf(body, boundary, headerStart)
            if (next < 0) break
            val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), headerStart)
            val headers = String(body, headerStart, headerEnd - headerStart, Charsets.UTF_8)
            val content = body.copyOfRange(headerEnd + 4, next - 2)
            val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: ""
            val fileName = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
            if (fileName != null) files[name] = Upload(fileName, content) else form[name] = String(content, Charsets.UTF_8)
            start = next
        }
        return Request(path.removePrefix("api/FileUpload/"), form, files)
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }

    /** Keeps an uploaded file under a new unique name and gives that name back. */
    @Synchronized
    fun store(upload: Upload): String {
        val name = "${uploads.size + 1}_" + upload.fileName.replace(Regex("[^A-Za-z0-9._-]"), "_")
        uploads[name] = upload.bytes
        return name
    }
}
