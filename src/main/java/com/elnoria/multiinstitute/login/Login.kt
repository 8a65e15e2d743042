/*
 * Login reply: a status and a message, plus a data object that Gson fills with the user's
 * identifiers, names, email and photo, and with the institute the user belongs to. Every value
 * arrives as a nullable string, so callers check for null before using any of them.
 */
package com.elnoria.multiinstitute.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Login {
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
     * Each field maps to one lowercase key; a key the reply leaves out keeps the field null, and
     * keys with no matching field are skipped.
     */
    class Data {
        @SerializedName("userid")
        @Expose
        var userid: String? = null

        /**
         * userid, userida and userguid are three separate keys, and Gson fills each only from its
         * exact name.
         */
        @SerializedName("userida")
        @Expose
        var userida: String? = null

        @SerializedName("userguid")
        @Expose
        var userguid: String? = null

        @SerializedName("usertype")
        @Expose
        var usertype: String? = null

        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("firstname")
        @Expose
        var firstname: String? = null

        @SerializedName("lastname")
        @Expose
        var lastname: String? = null

        @SerializedName("email")
        @Expose
        var email: String? = null

        @SerializedName("photo")
        @Expose
        var photo: String? = null

        /**
         * The institute fields carry its id, name, icon and two colours as plain text, so any
         * parsing of the colours happens in the caller.
         */
        @SerializedName("instituteid")
        @Expose
        var instituteid: String? = null

        @SerializedName("institutename")
        @Expose
        var institutename: String? = null

        @SerializedName("instituteicon")
        @Expose
        var instituteicon: String? = null

        @SerializedName("institutebgcolor")
        @Expose
        var institutebgcolor: String? = null

        @SerializedName("institutefontcolor")
        @Expose
        var institutefontcolor: String? = null
    }
}
