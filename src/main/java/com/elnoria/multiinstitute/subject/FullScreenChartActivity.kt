/*
 * Shows one subject's test performance as a full-screen line chart. On creation the activity hides
 * the title and status bar, loads the layout and builds the session manager before requesting the
 * data, and the request reads that manager. The request sends the token, user and institute from
 * the session plus the course and subject stored on SubjectDetailActivity. The reply's first three
 * data sets become the Obtain, Max and Average lines. Any missing piece of the reply throws inside
 * the try block, which only prints the trace; a transport failure shows a toast instead.
 */
package com.elnoria.multiinstitute.subject

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.subject.fragment.CustomMarkerView
import com.elnoria.multiinstitute.subject.fragment.InfoChart
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.SessionManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FullScreenChartActivity : AppCompatActivity() {
    /**
     * Built once when the activity is constructed; every chart request goes through it.
     */
    internal var apiService = ApiClient.getClient().create(ApiInterface::class.java)
    var TAG = javaClass.name
    /**
     * Set in onCreate before getChartData runs; reading it earlier throws because it is lateinit.
     */
    internal lateinit var mSessionManager: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, since Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_full_screen_chart)
        mSessionManager = SessionManager(this)

        getChartData()
    }

    fun getChartData() {
        // Returns without any request when no network is available, leaving the chart empty.
        if (!AppUtils.isNetworkAvailable(this, true)) return
        val map = HashMap<String, String>()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["UserID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID)
        map["InstituteID"] = mSessionManager.getFromPref(SessionManager.INSTITUTE_ID)
        // Read from SubjectDetailActivity's shared fields, so these are whatever that screen last
        // stored there, not extras of this activity's intent.
        map["CourseID"] = SubjectDetailActivity.course
        map["SubjectID"] = SubjectDetailActivity.subject

        apiService.getSubjectTestPerformance(map).enqueue(object : Callback<InfoChart> {
            override fun onResponse(call: Call<InfoChart>, response: Response<InfoChart>) {
                try {
                    // An error status from the server leaves the body null, so this throws and the
                    // catch below swallows it.
                    val chart = response.body()!!

                    // The index becomes x and the reported score becomes y; for example, data [40,
                    // 55, 70] gives points (0,40), (1,55), (2,70). Set 0 is read as obtained
                    // marks, set 1 as max and set 2 as average, and a reply with fewer than three
                    // sets throws here.
                    val obtainEntries = java.util.ArrayList<Entry>()
                    for (k in chart.data?.datasets!![0].data!!.indices) {
                        obtainEntries.add(Entry(k.toFloat(), chart.data?.datasets!![0].data!![k].toFloat()))
                    }
                    val maxEntries = java.util.ArrayList<Entry>()
                    for (k in chart.data?.datasets!![1].data!!.indices) {
                        maxEntries.add(Entry(k.toFloat(), chart.data?.datasets!![1].data!![k].toFloat()))
                    }
                    val averageEntries = java.util.ArrayList<Entry>()
                    for (k in chart.data?.datasets!![2].data!!.indices) {
                        averageEntries.add(Entry(k.toFloat(), chart.data?.datasets!![2].data!![k].toFloat()))
                    }

                    findViewById<CombinedChart>(R.id.chart).description.isEnabled = false
                    findViewById<CombinedChart>(R.id.chart).setBackgroundColor(Color.WHITE)
                    findViewById<CombinedChart>(R.id.chart).setDrawGridBackground(false)

                    val legend = findViewById<CombinedChart>(R.id.chart).legend
                    legend.isWordWrapEnabled = true
                    legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
                    legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
                    legend.orientation = Legend.LegendOrientation.VERTICAL
                    legend.setDrawInside(false)

                    val rightAxis = findViewById<CombinedChart>(R.id.chart).axisRight
                    rightAxis.setDrawGridLines(false)
                    // Both y axes start at zero rather than at the lowest score in the data.
                    rightAxis.axisMinimum = 0f

                    val leftAxis = findViewById<CombinedChart>(R.id.chart).axisLeft
                    leftAxis.setDrawGridLines(false)
                    leftAxis.axisMinimum = 0f

                    val xAxis = findViewById<CombinedChart>(R.id.chart).xAxis
                    xAxis.position = XAxis.XAxisPosition.BOTTOM
                    // X starts at the first index and, with granularity 1, steps only by whole
                    // indices, matching the integer x values built above.
                    xAxis.axisMinimum = 0f
                    xAxis.granularity = 1f
                    xAxis.labelRotationAngle = -90f
                    // One label slot per server label, or 0 when labels are absent; the chart
                    // library clamps the count to between 2 and 25.
                    xAxis.labelCount = chart.data!!.labels?.size ?: 0

                    // Hides the x-axis labels
                    class MyXAxisFormatter : ValueFormatter() {
                        override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                            return ""
                        }
                    }
                    xAxis.valueFormatter = MyXAxisFormatter()

                    val dataSets = java.util.ArrayList<ILineDataSet>()
                    //-----------------OBTAIN----------------
                    val obtainSet = LineDataSet(obtainEntries, "Obtain")
                    obtainSet.color = ContextCompat.getColor(this@FullScreenChartActivity, R.color.appGreen)//for line chart

                    obtainSet.lineWidth = 2.5f
                    obtainSet.circleColor = ContextCompat.getColor(this@FullScreenChartActivity, R.color.appGreen)
                    obtainSet.circleRadius = 5f
                    obtainSet.fillColor = ContextCompat.getColor(this@FullScreenChartActivity, R.color.appGreen)//for area chart

                    // Each point's value is drawn as text in the line's own colour, so all three
                    // lines show their numbers.
                    obtainSet.mode = LineDataSet.Mode.CUBIC_BEZIER
                    obtainSet.setDrawValues(true)
                    obtainSet.valueTextSize = 10f
                    obtainSet.valueTextColor = ContextCompat.getColor(this@FullScreenChartActivity, R.color.appGreen)

                    //-----------------AVERAGE----------------
                    val averageSet = LineDataSet(averageEntries, "Average")
                    averageSet.color = ContextCompat.getColor(this@FullScreenChartActivity, R.color.appYellow)//for line chart

                    averageSet.lineWidth = 2.5f
                    averageSet.circleColor = ContextCompat.getColor(this@FullScreenChartActivity, R.color.appYellow)
                    averageSet.circleRadius = 5f
                    averageSet.fillColor = ContextCompat.getColor(this@FullScreenChartActivity, R.color.appYellow)//for area chart

                    averageSet.mode = LineDataSet.Mode.CUBIC_BEZIER
                    averageSet.setDrawValues(true)
                    averageSet.valueTextSize = 10f
                    averageSet.valueTextColor = ContextCompat.getColor(this@FullScreenChartActivity, R.color.appYellow)


                    val maxSet = LineDataSet(maxEntries, "Max")
                    maxSet.color = ContextCompat.getColor(this@FullScreenChartActivity, R.color.chartBlue)//for line chart
                    maxSet.lineWidth = 2.5f
                    maxSet.circleColor = ContextCompat.getColor(this@FullScreenChartActivity, R.color.chartBlue)
                    maxSet.circleRadius = 5f
                    maxSet.fillColor = ContextCompat.getColor(this@FullScreenChartActivity, R.color.chartBlue)
                    maxSet.mode = LineDataSet.Mode.CUBIC_BEZIER
                    maxSet.setDrawValues(true)
                    maxSet.valueTextSize = 10f
                    maxSet.valueTextColor = ContextCompat.getColor(this@FullScreenChartActivity, R.color.chartBlue)

                    // Sets later in the list are drawn over earlier ones, so the obtained line
                    // ends up on top of average and max.
                    dataSets.add(maxSet)
                    dataSets.add(averageSet)
                    dataSets.add(obtainSet)

                    // While the legend is disabled, the alignment and wrapping settings above have
                    // no visible effect.
                    findViewById<CombinedChart>(R.id.chart).legend.isEnabled = false//to disable legend

                    // The combined data holds only line data here; no bar or other layers are set.
                    val data = com.github.mikephil.charting.data.CombinedData()

                    data.setData(LineData(dataSets))
                    findViewById<CombinedChart>(R.id.chart).data = data
                    // Recomputes axis ranges from the new data before invalidate triggers the
                    // redraw.
                    findViewById<CombinedChart>(R.id.chart).notifyDataSetChanged()
                    findViewById<CombinedChart>(R.id.chart).invalidate()


                    findViewById<CombinedChart>(R.id.chart).setTouchEnabled(true)
                    findViewById<CombinedChart>(R.id.chart).setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                        override fun onValueSelected(e: Entry, h: Highlight?) {
                            // A new marker is built on every selection, replacing the previous
                            // one. It gets the blank label formatter, all three data sets, and the
                            // server labels, or an empty list when there are none.
                            val marker = CustomMarkerView(this@FullScreenChartActivity, R.layout.custom_marker_view_layout, xAxis.valueFormatter,
                                    dataSets, chart.data!!.labels.orEmpty())
                            findViewById<CombinedChart>(R.id.chart).setMarkerView(marker)
                        }

                        override fun onNothingSelected() {

                        }
                    })

                } catch (e: Exception) {
                    // Any null or out-of-range access above ends here, and the chart keeps
                    // whatever settings were applied before the throw.
                    e.printStackTrace()
                }
            }

            // Reached for network or response conversion errors, not for error status codes, which
            // arrive in onResponse.
            override fun onFailure(call: Call<InfoChart>, t: Throwable) {

                Log.e(TAG, t.toString())
                Toast.makeText(this@FullScreenChartActivity, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
