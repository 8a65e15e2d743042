/*
 * Spinner listener that, by position, copies the chosen section's name and id from the activity's
 * two matching lists into its selected fields.
 */
package com.elnoria.multiinstitute.test.offlinetest

import android.util.Log
import android.view.View
import android.widget.AdapterView

class SectionSelectedListener(private val activity: OfflineViewActivity) : AdapterView.OnItemSelectedListener {

    //stores the name and id of the selected section
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        Log.d("Selected Section-->" , activity.getSectionName[position] + activity.getSectionId[position])
        activity.selectedSectionName = activity.getSectionName[position]
        activity.selectedSectionId = activity.getSectionId[position]
    }

    /**
     * When nothing is selected, the earlier values are kept.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
