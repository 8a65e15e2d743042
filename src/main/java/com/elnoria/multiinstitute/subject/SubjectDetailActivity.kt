/*
 * Shows a subject's detail screen. It copies course, subject and both names from the launching
 * intent's extras into companion fields and shows the names in the header. It then builds a
 * six-page tab pager. The companion fields are static, so they keep the last values for as long as
 * the process lives and stay unchanged when no extras arrive. Each tab view is inflated by a
 * custom provider that labels it with the page title and picks a colored dot by position. The
 * pager adapter is attached before the tab layout is bound to the pager.
 */
package com.elnoria.multiinstitute.subject

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.subject.fragment.DocumentFragment
import com.elnoria.multiinstitute.subject.fragment.InfoFragment
import com.elnoria.multiinstitute.subject.fragment.LivecastFragment
import com.elnoria.multiinstitute.subject.fragment.ScheduleTestFragment
import com.elnoria.multiinstitute.subject.fragment.TaskFragment
import com.elnoria.multiinstitute.subject.fragment.TestFragment

import kotlinx.android.synthetic.main.activity_subject_detail.*

class SubjectDetailActivity : AppCompatActivity() {

    companion object {
        /**
         * Defaults to empty and is set only in onCreate, and only when extras exist.
         */
        var course: String = ""
        var subject: String = ""
        var subjectName: String = ""
        var courseName: String = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subject_detail)
        val bundle = intent.extras
        if (bundle != null) {
            // getString returns null for a missing key, and toString() on that null gives the text
            // "null" rather than an empty string.
            course = bundle.getString("course").toString()
            subject = bundle.getString("subject").toString()
            subjectName = bundle.getString("subjectName").toString()
            courseName = bundle.getString("courseName").toString()
            txtSubjectName.text = subjectName
            txtCourseName.text = courseName
        }
        imgBack.setOnClickListener {
            onBackPressed()
        }

        // The order of add() fixes tab positions 0 to 5, which the icon switch below depends on.
        val pages = FragmentPagerItems.with(this)
                .add("Info", InfoFragment::class.java)
                .add("Document", DocumentFragment::class.java)
                .add("Test", TestFragment::class.java)
                .add("LiveCast", LivecastFragment::class.java)
                .add("Task", TaskFragment::class.java)
                .add("Schedule", ScheduleTestFragment::class.java)
                .create()

        // The adapter creates each page's fragment from its class through supportFragmentManager.
        val adapter = FragmentPagerItemAdapter(
                supportFragmentManager, pages)

        val inflater = LayoutInflater.from(this)
        val res = resources

        val viewPagerTab = findViewById<SmartTabLayout>(R.id.viewpagertab)
        // The provider must be set before setViewPager below, which builds the tabs by calling it
        // once per page.
        viewPagerTab.setCustomTabView { container, position, adapter ->
            val tab = inflater.inflate(R.layout.smart_tab_custom_layout, container, false)
            val tabText = tab.findViewById<TextView>(R.id.tvTab)
            tabText.text = adapter.getPageTitle(position)
            val customIcon = tab.findViewById<ImageView>(R.id.custom_tab_icon)
            // For example, position 2, titled "Test", gets the brown dot.
            when (position) {
                0 -> customIcon.setImageDrawable(res.getDrawable(R.drawable.ic_dot_blue))
                1 -> customIcon.setImageDrawable(res.getDrawable(R.drawable.ic_dot_green))
                2 -> customIcon.setImageDrawable(res.getDrawable(R.drawable.ic_dot_brown))
                3 -> customIcon.setImageDrawable(res.getDrawable(R.drawable.ic_dot_yellow))
                4 -> customIcon.setImageDrawable(res.getDrawable(R.drawable.ic_dot_red))
                5 -> customIcon.setImageDrawable(res.getDrawable(R.drawable.ic_dot_purple))
                else -> {
                    // Any position past 5 throws, so adding a seventh page needs a matching branch
                    // here.
                    throw IllegalStateException("Invalid position: $position")
                }
            }
            tab
        }

        // The adapter is set first because setViewPager reads the pager's adapter to create the
        // tabs; viewpagertab is the same R.id.viewpagertab view configured above.
        viewpager.adapter = adapter
        viewpagertab.setViewPager(viewpager)
    }
}
