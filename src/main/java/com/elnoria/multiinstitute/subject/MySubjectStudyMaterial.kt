/*
 * One study material item read straight from a JSON object with no status wrapper: an id, a name,
 * a date, an icon, a type and an href link, all nullable strings.
 */
package com.elnoria.multiinstitute.subject

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MySubjectStudyMaterial {
    @SerializedName("dataid")
    @Expose
    var dataid: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("date")
    @Expose
    var date: String? = null

    @SerializedName("icon")
    @Expose
    var icon: String? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("href")
    @Expose
    var href: String? = null
}
