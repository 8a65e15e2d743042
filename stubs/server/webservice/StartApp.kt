/*
 * The start command (README): starts the web service replacement, opens the app at its launcher
 * (SplashActivity, with MyApplication) under Robolectric as a user would, lets the splash's 3 s pass and
 * prints where it lands, saving a screenshot of each screen it reaches to target/screens/.
 * With -Dlogin=<mobile>/<password> it also logs in on LoginActivity and follows to the dashboard.
 */
package webservice

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.EditText
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.login.SplashActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val folder = File("target/screens").apply { mkdirs() }

    @Test
    fun start() {
        println("web service replacement at " + WebService.start())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        save(splash)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        var screen = next(splash)
        val login = System.getProperty("login", "")
        if (login.contains('/') && screen.javaClass.simpleName == "LoginActivity") {
            screen.findViewById<EditText>(R.id.etMobileNo).setText(login.substringBefore('/'))
            screen.findViewById<EditText>(R.id.edtPassword).setText(login.substringAfter('/'))
            screen.findViewById<android.view.View>(R.id.tvContinue).performClick()
            screen = next(screen)
        }
    }

    /** Waits for the activity that [from] starts, brings it up, prints and saves it. */
    private fun next(from: Activity): Activity {
        val started = waitFor { shadowOf(from).peekNextStartedActivity() }
        if (started == null) {
            println("stays on " + from.javaClass.simpleName)
            return from
        }
        val cls = Class.forName(started.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(cls, started).setup().get()
        shadowOf(from).nextStartedActivity
        waitFor<Any> { null }
        println("lands on " + activity.javaClass.simpleName)
        save(activity)
        return activity
    }

    private fun <T> waitFor(seconds: Long = 5, probe: () -> T?): T? {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            probe()?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    private fun save(activity: Activity) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(folder, activity.javaClass.simpleName + ".png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot " + file.path)
    }
}
