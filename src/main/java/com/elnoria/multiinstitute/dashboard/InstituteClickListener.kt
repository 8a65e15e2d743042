/*
 * Click handler for the dashboard institute list that switches the active institute to the tapped
 * row: it closes the card by simulating a tap on its close icon, shows the chosen name, saves
 * icon, name and colours to preferences, then asks the activity to update to that institute's ID.
 */
package com.elnoria.multiinstitute.dashboard

import android.widget.ImageView
import android.widget.TextView

import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.utils.SessionManager

class InstituteClickListener(private val drawerActivity: DrawerActivity?) : DashbaordInstituteAdapter.MyOnClick {

    /**
     * pos must be a valid index into getInstituteList, or every lookup below throws.
     */
    override fun onClick(pos: Int) {

        drawerActivity!!.findViewById<ImageView>(R.id.ivCloseInstituteCard).performClick()
        drawerActivity.findViewById<TextView>(R.id.tvInstName).text = drawerActivity.getInstituteList[pos].instititeName.toString()
        SessionManager.setToPref("INSTITUTE_ICON",drawerActivity.getInstituteList[pos].instituteicon)
        SessionManager.setToPref("INSTITUTE_NAME",drawerActivity.getInstituteList[pos].instititeName)
        SessionManager.setToPref("INSTITUTE_BG_COLOR",drawerActivity.getInstituteList[pos].institutebgcolor)
        SessionManager.setToPref("INSTITUTE_FONT_COLOR",drawerActivity.getInstituteList[pos].institutefontcolor)
        drawerActivity.updateInstitute(drawerActivity.getInstituteList[pos].instititeID)
    }
}
