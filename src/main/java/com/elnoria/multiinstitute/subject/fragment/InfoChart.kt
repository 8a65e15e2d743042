package com.elnoria.multiinstitute.subject.fragment

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Chart data for the subject test performance: datasets 0, 1 and 2 hold the obtained, maximum and
 * average marks, one value per label.
 */
class InfoChart {
    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("data")
    @Expose
    var data: Data? = null

    class Data {
        @SerializedName("labels")
        @Expose
        var labels: List<String>? = null

        @SerializedName("datasets")
        @Expose
        var datasets: List<Dataset>? = null
    }

    class Dataset {
        @SerializedName("data")
        @Expose
        var data: List<Double>? = null
    }
}
