/*
 * Checks the profile screen for one student: the loaded fields, refusals on empty or bad input, a
 * saved update and a photo upload through the file picker. Each refusal is read from the field's
 * error, and the service log shows that no update call went out. After saving, the test compares
 * the service's users row with what was typed and waits on the session preferences, which the
 * screen updates once the service answers. The photo is returned as a file picker result, and the
 * bytes fetched back from the upload folder must equal the file sent.
 */
package com.elnoria.multiinstitute.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import com.elnoria.multiinstitute.AppTest
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.SessionManager
import droidninja.filepicker.FilePickerActivity
import java.io.File
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import webservice.WebService

class ProfileTest : AppTest() {

    /**
     * Shorthand for the profile's EditText with the given ID.
     */
    private fun Activity.field(id: Int) = findViewById<EditText>(id)

    @Test
    fun profileRefusesEmptyFieldsThenSavesUpdateAndPhoto() {
        session("9876500001")
        val profile = open(ProfileActivity::class.java)
        // The fields open filled from the stored user: first name, last name, email and mobile.
        assertEquals(listOf("Asha", "Verma", "asha@example.com", "9876500001"),
            listOf(R.id.etFirstName, R.id.etLastName, R.id.etEmailId, R.id.etMobileNo).map { profile.field(it).text.toString() })

        val update = profile.findViewById<android.view.View>(R.id.tvUpdate)
        // A lone space counts as empty, so the first name is refused with its error.
        profile.field(R.id.etFirstName).setText(" ")
        update.performClick()
        assertEquals("Enter First Name", profile.field(R.id.etFirstName).error)
        profile.field(R.id.etFirstName).setText("Asha")
        // "asha@" has no domain, so the email is refused.
        profile.field(R.id.etEmailId).setText("asha@")
        update.performClick()
        assertEquals("Enter Valid Email Id", profile.field(R.id.etEmailId).error)
        // Neither refusal may reach the service.
        assertTrue(WebService.log.none { it.path == "Profile_Update" })

        profile.field(R.id.etLastName).setText("Verma Rao")
        profile.field(R.id.etEmailId).setText("asha.rao@example.com")
        update.performClick()
        // The last name in the session changes only after the service answers, so it marks the
        // save as done.
        waitUntil { SessionManager(profile).getFromPref("KEY_LAST_NAME") == "Verma Rao" }
        assertEquals("Update Successfully", ShadowToast.getTextOfLatestToast())
        val user = WebService.rows("users", "UserID" to "101").single()
        // The stored Name joins first and last: "Asha" plus "Verma Rao" gives "Asha Verma Rao".
        assertEquals(listOf("Asha Verma Rao", "Verma Rao", "asha.rao@example.com"), listOf(user["Name"], user["LastName"], user["Email"]))

        // The photo comes through the file picker and is uploaded.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        profile.findViewById<android.view.View>(R.id.ivPickPhoto).performClick()
        // The picker is started for a result, which the shadow hands back below.
        val pick = shadowOf(profile).nextStartedActivityForResult
        assertEquals(FilePickerActivity::class.java.name, pick.intent.component!!.className)
        val photo = File(context.cacheDir, "me.png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)) }
        // The picked photo comes back as a Uri list under SELECTED_PHOTOS.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", arrayListOf(Uri.fromFile(photo))))
        // Waits until the service has stored a photo name and the session holds that same name.
        waitUntil { user["Photo"] != "" && SessionManager(profile).getFromPref("userphoto") == user["Photo"] }
        assertEquals("Profile Picture Update Successfully", ShadowToast.getTextOfLatestToast())
        // Downloads the stored file from the service's upload folder and checks it byte for byte
        // against the file picked.
        assertArrayEquals(photo.readBytes(), URL(AppUtils.QUE_CONTAIN_URL + "Upload/" + user["Photo"]).readBytes())

        // Reopened, the screen shows what was saved.
        val again = open(ProfileActivity::class.java)
        assertEquals(listOf("Asha", "Verma Rao", "asha.rao@example.com"),
            listOf(R.id.etFirstName, R.id.etLastName, R.id.etEmailId).map { again.field(it).text.toString() })
    }
}
