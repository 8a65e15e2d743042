/*
 * Reply describing one institute: a status, a message and a nested data object whose fields Gson
 * reads from capitalised JSON keys such as "Name" and "Logo". The Kotlin names differ from the
 * keys, so only the serialized names tie the fields to the reply.
 */
package com.elnoria.multiinstitute.joininstitute

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class InstituteDetail {
    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("data")
    @Expose
    var data: Data? = null

    /**
     * Every field is a nullable String, so a key missing from the reply leaves that field null
     * instead of failing the parse.
     */
    class Data {
        @SerializedName("Name")
        @Expose
        var name: String? = null

        @SerializedName("Code")
        @Expose
        var code: String? = null

        @SerializedName("Logo")
        @Expose
        var logo: String? = null

        @SerializedName("Email")
        @Expose
        var email: String? = null

        @SerializedName("Website")
        @Expose
        var website: String? = null

        @SerializedName("ContactName")
        @Expose
        var contactName: String? = null

        @SerializedName("ContactNumber")
        @Expose
        var contactNumber: String? = null

        @SerializedName("Address")
        @Expose
        var address: String? = null
    }
}
