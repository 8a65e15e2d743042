/*
 * Opens a subject for a teacher: it takes the course and subject IDs and names from the intent
 * extras, shows the names, and sets up a pager whose only tab is TeacherDocumentFragment. The IDs
 * are kept in companion fields so that the fragment can read them without arguments. These fields
 * are shared by the whole process, so the values from the latest launch with extras replace the
 * earlier ones.
 */
package com.elnoria.multiinstitute.subject.teacher

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.elnoria.multiinstitute.R

import kotlinx.android.synthetic.main.activity_teacher_subject_detail.*

class TeacherSubjectDetailActivity : AppCompatActivity() {
    // Static state that TeacherDocumentFragment reads when it builds its API requests.
    companion object {
        var course = ""
        var subject = ""
        var subjectName = ""
        var courseName = ""

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_subject_detail)

        val extras = intent.extras
        // With no extras, the fields keep their earlier values, or "" on first use, and the header
        // texts are not set.
        if (extras != null) {
            // A missing key gives null, and toString turns it into the text "null", so course
            // becomes "null" rather than "".
            course = extras.getString("course").toString()
            subject = extras.getString("subject").toString()
            subjectName = extras.getString("subjectName").toString()
            courseName = extras.getString("courseName").toString()

            txtSubjectName.text = subjectName
            txtCourseName.text = courseName
        }

        imgBack.setOnClickListener { onBackPressed() }


        val pages = FragmentPagerItems.with(this).add("Document", TeacherDocumentFragment::class.java).create()
        val adapter = FragmentPagerItemAdapter(supportFragmentManager, pages)

        val inflater = LayoutInflater.from(this)
        // Builds each tab from a custom layout, with the page title and an icon chosen by
        // position.
        viewpagertab.setCustomTabView(SmartTabLayout.TabProvider { container, position, adapter ->
            val customView = inflater.inflate(R.layout.smart_tab_custom_layout, container, false)
            val title = customView.findViewById<TextView>(R.id.tvTab)
            title.text = adapter.getPageTitle(position)
            val icon = customView.findViewById<ImageView>(R.id.custom_tab_icon)
            when (position) {
                0 -> icon.setImageDrawable(resources.getDrawable(R.drawable.ic_dot_blue))
                else -> throw IllegalStateException("Invalid position: $position")
            }
            customView
        })
        // The adapter is set first because setViewPager builds the tabs from the pager's adapter.
        viewpager.adapter = adapter
        viewpagertab.setViewPager(viewpager)
    }
}
