/*
 * Spinner listener that copies the entry at the chosen position from the activity's getSectionName
 * and getSectionId lists into selectedSectionName and selectedSectionId. Both lists must be at
 * least as long as the spinner's entries. Clearing the selection leaves both values as they were.
 */
package com.elnoria.multiinstitute.test

import android.util.Log
import android.view.View
import android.widget.AdapterView

class SectionSelectedListener(private val activity: OneByOneViewActivity) :
    AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        Log.d("Selected Section-->", activity.getSectionName[position]+activity.getSectionId[position])
        activity.selectedSectionName = activity.getSectionName[position]
        activity.selectedSectionId = activity.getSectionId[position]
    }
}
