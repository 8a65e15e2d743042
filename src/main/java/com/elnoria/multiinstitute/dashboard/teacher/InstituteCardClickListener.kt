/*
 * Reacts to a tap on an institute card in the adapter by closing the card through a simulated tap
 * on its close icon and showing the chosen name. It then stores that institute's icon, name,
 * background colour and font colour in SessionManager preferences and passes its ID to
 * activity.updateInstitute.
 */
package com.elnoria.multiinstitute.dashboard.teacher

import android.widget.ImageView
import android.widget.TextView

import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.dashboard.DashbaordInstituteAdapter
import com.elnoria.multiinstitute.utils.SessionManager

class InstituteCardClickListener(private val activity: TeacherDrawerActivity) : DashbaordInstituteAdapter.MyOnClick {

    /**
     * pos indexes activity.getInstituteList, so it must be a valid position in that list or each
     * lookup throws.
     */
    override fun onClick(pos: Int) {

        activity.findViewById<ImageView>(R.id.ivCloseInstituteCard).performClick()

        activity.findViewById<TextView>(R.id.tvInstName).text =
            activity.getInstituteList[pos].instititeName.toString()

        SessionManager.setToPref(
            "INSTITUTE_ICON",
            activity.getInstituteList[pos].instituteicon
        )
        SessionManager.setToPref(
            "INSTITUTE_NAME",
            activity.getInstituteList[pos].instititeName
        )

        SessionManager.setToPref(
            "INSTITUTE_BG_COLOR",
            activity.getInstituteList[pos].institutebgcolor
        )
        SessionManager.setToPref(
            "INSTITUTE_FONT_COLOR",
            activity.getInstituteList[pos].institutefontcolor
        )

        activity.updateInstitute(activity.getInstituteList[pos].instititeID)

    }
}
