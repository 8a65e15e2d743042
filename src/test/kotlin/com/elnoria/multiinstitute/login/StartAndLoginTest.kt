/*
 * Checks where the splash screen sends each kind of session, and how login refuses empty or wrong
 * input before storing the session and a device token. splashLandsOn holds the splash on its
 * delay, runs the clock three seconds forward and reads the screen it started. The login test
 * fills the form step by step and reads each field's error or the latest toast. Once login
 * succeeds, it reads the stored preferences and the service's deviceTokens table.
 */
package com.elnoria.multiinstitute.login

import android.os.Looper
import android.widget.EditText
import com.elnoria.multiinstitute.AppTest
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.dashboard.DrawerActivity
import com.elnoria.multiinstitute.dashboard.teacher.TeacherDrawerActivity
import com.elnoria.multiinstitute.joininstitute.JoinInstituteActivity
import com.elnoria.multiinstitute.utils.SessionManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import webservice.WebService

class StartAndLoginTest : AppTest() {

    /**
     * Returns the class name of the screen the splash starts once its delay has passed.
     */
    private fun splashLandsOn(): String {
        val splash = open(SplashActivity::class.java)
        // Nothing may start before the delay, so a splash that routes at once fails here.
        assertNull(shadowOf(splash).peekNextStartedActivity())
        // Runs the paused main looper three seconds forward, letting the splash's delayed start
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun splashRoutesBySession() {
        // With no session set, the splash goes to login.
        assertEquals(LoginActivity::class.java.name, splashLandsOn())
        session("9876500001")
        assertEquals(DrawerActivity::class.java.name, splashLandsOn())
        session("9876500002")
        assertEquals(TeacherDrawerActivity::class.java.name, splashLandsOn())
        // Changes only the stored user type of the teacher session; a type of "3" still lands on
        // the teacher dashboard.
        SessionManager.setToPref(SessionManager.KEY_USER_TYPE, "3")
        assertEquals(TeacherDrawerActivity::class.java.name, splashLandsOn())
        // This account's session lands on joining an institute instead of either dashboard.
        session("9876500003")
        assertEquals(JoinInstituteActivity::class.java.name, splashLandsOn())
    }

    @Test
    fun loginRefusesThenStoresSessionAndToken() {
        val login = open(LoginActivity::class.java)
        val mobile = login.findViewById<EditText>(R.id.etMobileNo)
        val password = login.findViewById<EditText>(R.id.edtPassword)
        val go = login.findViewById<android.view.View>(R.id.tvContinue)

        // Fields are checked in order: with both empty, only the mobile error is expected. The
        // password error comes after a number is entered.
        go.performClick()
        assertEquals("Enter Mobile No", mobile.error)
        mobile.setText("9876500001")
        go.performClick()
        assertEquals("Enter Password", password.error)
        password.setText("wrong")
        go.performClick()
        // A wrong password is refused by the service, so its toast arrives only after the answer.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Invalid Username/Password", ShadowToast.getTextOfLatestToast())

        password.setText("student1")
        go.performClick()
        // The dashboard is started once the right password is accepted.
        assertEquals(DrawerActivity::class.java.name, started(login).component!!.className)
        val session = SessionManager(login)
        // The session stores the user's ID and institute as the service returned them: 101 and 1.
        assertEquals("101", session.getFromPref(SessionManager.KEY_USER_ID))
        assertEquals("1", session.getFromPref(SessionManager.INSTITUTE_ID))
        // The device token is sent after the dashboard starts, so the check waits for the row to
        // appear.
        waitUntil { WebService.table("deviceTokens").isNotEmpty() }
        val token = WebService.table("deviceTokens").single()
        assertEquals("101", token["UserID"])
        // The token row carries the same FCM ID that the session stored.
        assertEquals(session.getFromPref(SessionManager.KEY_FCM_ID), token["DeviceTokenID"])
    }
}
