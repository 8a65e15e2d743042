/*
 * Shows one announcement received as JSON in the "announcementPojo" extra. The date and title go
 * into text views. The description is rendered as HTML in a web view with AppUtils.QUE_CONTAIN_URL
 * as the base URL, so relative links and resources in the HTML resolve against it.
 */
package com.elnoria.multiinstitute.announcement

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.announcement.AnnouncementPojo.Announcement
import com.elnoria.multiinstitute.utils.AppUtils

import kotlinx.android.synthetic.main.activity_announcement_detail.*

class AnnouncementDetailActivity : AppCompatActivity() {

    // Placeholder instance, replaced in onCreate by the announcement parsed from the intent extra.
    var announcementPojo =  AnnouncementPojo().Announcement()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_announcement_detail)

        imgBack.setOnClickListener { onBackPressed() }

        // The extra is written by AnnouncementAdaper with Gson, so the two classes must agree on
        // the Announcement fields.
        announcementPojo =  Gson().fromJson(intent.getStringExtra("announcementPojo"),Announcement::class.java)

        tvTime!!.text = announcementPojo.date
        txtSubjectName!!.text = announcementPojo.title
        tvDesc!!.loadDataWithBaseURL(
            AppUtils.QUE_CONTAIN_URL,
            announcementPojo.description.toString(),
            "text/html",
            "UTF-8",
            null
        )


    }
}
