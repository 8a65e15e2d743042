package com.elnoria.multiinstitute.test.imageUpload

import android.content.Context
import android.widget.ArrayAdapter

/**
 * Spinner adapter over section names: each row shows one name.
 */
class CustomAdapter(context: Context, items: ArrayList<String>?) :
    ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items ?: ArrayList()) {

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}
