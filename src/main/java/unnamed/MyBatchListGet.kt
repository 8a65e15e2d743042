/*
 * Gson model of a batch list reply: a status, a message and a list of batches, each with an id, a
 * name, a code, a student value and start and end dates, all kept as text.
 */
package unnamed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MyBatchListGet {
    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    /**
     * Null when the reply has no data key.
     */
    @SerializedName("data")
    @Expose
    var data: List<Datum>? = null

    class Datum {
        @SerializedName("id")
        @Expose
        var id: String? = null

        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("code")
        @Expose
        var code: String? = null

        @SerializedName("student")
        @Expose
        var student: String? = null

        @SerializedName("startdate")
        @Expose
        var startdate: String? = null

        @SerializedName("enddate")
        @Expose
        var enddate: String? = null
    }
}
