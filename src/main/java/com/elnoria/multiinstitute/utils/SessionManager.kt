/*
 * Stores the login data at login, reads it back as strings and clears it at logout. Instances use
 * the context they are given, while the companion reaches the same file through the application
 * instance, so both see the same values.
 */
package com.elnoria.multiinstitute.utils

import android.content.Context
import android.content.SharedPreferences
import com.elnoria.multiinstitute.MyApplication

/** The logged-in user's session, kept in one SharedPreferences file. */
class SessionManager(context: Context?) {
    /**
     * A null context throws NullPointerException here.
     */
    private val pref: SharedPreferences = context!!.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    val isLoggedIn: Boolean
        get() = pref.getBoolean(IS_LOGIN, false)

    fun createLoginSession(
        name: String?, password: String?, photo: String?, email: String?, userType: String?,
        userId: String?, userIdA: String?, reserved1: String?, userGuid: String?, reserved2: String?,
        instituteName: String?, instituteId: String?, instituteIcon: String?, instituteBgColor: String?,
        instituteFontColor: String?, firstName: String?, lastName: String?
    ) {
        // apply writes to disk later but updates the in-memory values at once, so reads right
        // after login see them. Several keys are literals, such as "userguid", which readers must
        // match exactly. reserved1 and reserved2 are not stored.
        pref.edit()
            .putBoolean(IS_LOGIN, true)
            .putString(KEY_USER_NAME, name)
            .putString(KEY_USER_PASSWORD, password)
            .putString("userphoto", photo)
            .putString("useremail", email)
            .putString(KEY_USER_TYPE, userType)
            .putString(KEY_USER_ID, userId)
            .putString(KEY_USER_ID_A, userIdA)
            .putString("userguid", userGuid)
            .putString("INSTITUTE_NAME", instituteName)
            .putString(INSTITUTE_ID, instituteId)
            .putString("INSTITUTE_ICON", instituteIcon)
            .putString("INSTITUTE_BG_COLOR", instituteBgColor)
            .putString("INSTITUTE_FONT_COLOR", instituteFontColor)
            .putString("KEY_FIRST_NAME", firstName)
            .putString("KEY_LAST_NAME", lastName)
            .apply()
    }

    /**
     * A key never set, or put as null (which removes it), reads as "".
     */
    fun getFromPref(key: String): String = pref.getString(key, "") ?: ""

    /** The logged-in student's id, stored under KEY_USER_ID. */
    fun getStudentID(): String = getFromPref(KEY_USER_ID)

    /** Ends the session; the device token stays so that the next login can register it again. */
    fun clearData() {
        // The token is read first and then put in the same edit as clear. clear is applied before
        // the puts whatever the call order, so the token survives.
        val token = getFromPref(KEY_FCM_ID)
        pref.edit().clear().putString(KEY_FCM_ID, token).apply()
    }

    companion object {
        private const val PREF_NAME = "MultiInstituteSession"
        private const val IS_LOGIN = "IsLoggedIn"
        const val KEY_USER_ID = "userid"
        /** The user's login name (mobile number), which the profile shows and logs in with again. */
        const val KEY_USER_ID_A = "tutorid"
        const val KEY_USER_NAME = "username"
        const val KEY_USER_PASSWORD = "password"
        const val KEY_USER_TYPE = "usertype"
        const val KEY_FCM_ID = "KEY_FCM_ID"
        const val INSTITUTE_ID = "INSTITUTE_ID"

        /**
         * Looked up on every call rather than cached, so these helpers need no Context.
         */
        private fun pref(): SharedPreferences =
            MyApplication.instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

        fun setToPref(key: String, value: String?) {
            pref().edit().putString(key, value).apply()
        }

        fun mgetFromPref(key: String): String = pref().getString(key, "") ?: ""
    }
}
