/*
 * Fills one screen with three independent server results for a single course and subject: a list
 * of teachers, a line chart of test scores and a pie chart of attendance. onCreateView inflates
 * the layout, builds mSessionManager and then starts three Retrofit calls that all send the same
 * five request fields. Replies can arrive in any order, and each callback changes only its own
 * views under rootView. A failed call logs the error and shows a toast, while an exception thrown
 * while reading or drawing a reply is caught and only printed.
 */
package com.elnoria.multiinstitute.subject.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.MPPointF
import com.learning.asimov.networkutils.ApiClient
import com.elnoria.multiinstitute.R
import com.elnoria.multiinstitute.networkutils.ApiInterface
import com.elnoria.multiinstitute.subject.FullScreenChartActivity
import com.elnoria.multiinstitute.subject.SubjectDetailActivity
import com.elnoria.multiinstitute.utils.AppUtils
import com.elnoria.multiinstitute.utils.SessionManager

import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds rootView, the session manager and the teacher list, which the asynchronous callbacks read
 * after onCreateView has returned.
 */
class InfoFragment : Fragment() {
    lateinit var rootView: View
    internal lateinit var mSessionManager: SessionManager
    /**
     * Built once per fragment instance from the shared ApiClient.client and reused by all three
     * requests.
     */
    internal var apiService = ApiClient.client.create(ApiInterface::class.java)
    var TAG = javaClass.name
    /**
     * The same list object is cleared and refilled on each teacher reply and handed to a new
     * TeacherAdapter, so the adapter reads this list directly.
     */
    var getTeacherArr: MutableList<MySubjectTeacher.Datum> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_info, container, false)

        // Initialize the session manager
        mSessionManager = SessionManager(activity as Context)

        // The full-screen button starts FullScreenChartActivity with an empty intent, so no chart
        // data from this fragment is passed to it.
        val fullScreenBtn = rootView.findViewById<ImageView>(R.id.ivFullScreenChart)

        fullScreenBtn.setOnClickListener {
            val intent = Intent(requireContext(), FullScreenChartActivity::class.java)
            startActivity(intent)
        }

        // Load the charts and the teacher list
        getChartData()
        // The three loaders run only after mSessionManager is set, because each one reads the user
        // and institute ids from it when it builds its request map.
        getAttendanceChartData()
        getSubjectTeacher()

        return rootView
    }


    /**
     * Requests the teachers for the current course and subject and shows or hides the teacher
     * header and card depending on whether any came back.
     */
    fun getSubjectTeacher() {
        // When the network check fails, nothing is sent and the views keep their inflated state.
        if (!AppUtils.isNetworkAvailable(requireContext(), true))
            return

        // The same five keys are sent by all three loaders. CourseID and SubjectID come from
        // static fields on SubjectDetailActivity, so those fields must be set before this fragment
        // creates its view.
        val map = HashMap<String, String>()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["UserID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID)
        map["InstituteID"] = mSessionManager.getFromPref(SessionManager.INSTITUTE_ID)
        map["CourseID"] = SubjectDetailActivity.course
        map["SubjectID"] = SubjectDetailActivity.subject

        apiService.getMySubjectTeacher(map).enqueue(object : Callback<MySubjectTeacher> {
            override fun onResponse(call: Call<MySubjectTeacher>, response: Response<MySubjectTeacher>) {
                try {
                    // Retrofit gives a null body for a non-success HTTP status, so the !! throws
                    // here and the catch block leaves the views unchanged.
                    val body = response.body()!!
                    getTeacherArr.clear()
                    // A null data field leaves the list empty, which hides the header and card in
                    // the branch below.
                    body.data?.let { getTeacherArr.addAll(it) }

                    if (getTeacherArr.isNotEmpty()) {
                        rootView.findViewById<TextView>(R.id.tvMyTeacher).visibility = View.VISIBLE
                        rootView.findViewById<CardView>(R.id.cardView).visibility = View.VISIBLE
                    } else {
                        rootView.findViewById<TextView>(R.id.tvMyTeacher).visibility = View.GONE
                        rootView.findViewById<CardView>(R.id.cardView).visibility = View.GONE
                    }
                    val rvTeacherList = rootView.findViewById<RecyclerView>(R.id.rvTeacherList)
                    // A new adapter is attached on every reply, even when the list is empty and
                    // the card is hidden.
                    val adapter = TeacherAdapter(getTeacherArr, requireActivity())
                    rvTeacherList.adapter = adapter
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<MySubjectTeacher>, t: Throwable) {
                Log.e(TAG, t.toString())
                // The toast is shown only while the fragment still has a context, so a reply that
                // arrives after the fragment is detached only writes a log line.
                context?.let { Toast.makeText(it, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show() }
            }
        })
    }

    /**
     * Loads test performance and draws it as three cubic line series on the combined chart. The
     * reply must hold at least three datasets in a fixed order: index 0 is the obtained score, 1
     * the maximum and 2 the average. Any of them being missing throws inside the try, and the
     * chart is left untouched.
     */
    fun getChartData() {
        if (!AppUtils.isNetworkAvailable(requireContext(), true))
            return
        val map = HashMap<String, String>()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["UserID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID)
        map["InstituteID"] = mSessionManager.getFromPref(SessionManager.INSTITUTE_ID)
        map["CourseID"] = SubjectDetailActivity.course
        map["SubjectID"] = SubjectDetailActivity.subject

        apiService.getSubjectTestPerformance(map).enqueue(object : Callback<InfoChart> {
            override fun onResponse(call: Call<InfoChart>, response: Response<InfoChart>) {
                try {
                    val body = response.body()!!
                    val obtainEntries = ArrayList<Entry>()
                    // Each value becomes an Entry whose x is its position in the list, for example
                    // data [40, 55, 62] gives (0,40), (1,55), (2,62). The three series therefore
                    // line up by index, not by label.
                    for (i in body.data!!.datasets!![0].data!!.indices) {
                        val d = body.data!!.datasets!![0].data!![i]
                        obtainEntries.add(Entry(i.toFloat(), d.toFloat()))
                    }

                    val maxEntries = ArrayList<Entry>()
                    for (i in body.data!!.datasets!![1].data!!.indices) {
                        val d = body.data!!.datasets!![1].data!![i]
                        maxEntries.add(Entry(i.toFloat(), d.toFloat()))
                    }

                    val averageEntries = ArrayList<Entry>()
                    for (i in body.data!!.datasets!![2].data!!.indices) {
                        val d = body.data!!.datasets!![2].data!![i]
                        averageEntries.add(Entry(i.toFloat(), d.toFloat()))
                    }

                    // The chart and its color key are shown if any one of the three series has
                    // points. Only when all three are empty does the no-data text replace them.
                    // The chart is still configured below in both cases.
                    if (body.data!!.datasets!![0].data!!.size > 0 || body.data!!.datasets!![1].data!!.size > 0 || body.data!!.datasets!![2].data!!.size > 0) {
                        rootView.findViewById<FrameLayout>(R.id.flChart).visibility = View.VISIBLE
                        rootView.findViewById<LinearLayout>(R.id.llColorData).visibility = View.VISIBLE
                        rootView.findViewById<View>(R.id.tvNoDataFound).visibility = View.GONE
                    } else {
                        rootView.findViewById<FrameLayout>(R.id.flChart).visibility = View.GONE
                        rootView.findViewById<LinearLayout>(R.id.llColorData).visibility = View.GONE
                        rootView.findViewById<View>(R.id.tvNoDataFound).visibility = View.VISIBLE
                    }

                    // Each findViewById call looks up the same chart under rootView. None of them
                    // is cached across calls.
                    rootView.findViewById<CombinedChart>(R.id.chart).description.isEnabled = false
                    rootView.findViewById<CombinedChart>(R.id.chart).setBackgroundColor(Color.WHITE)
                    rootView.findViewById<CombinedChart>(R.id.chart).setDrawGridBackground(false)

                    // Configure the legend
                    val legend: Legend = rootView.findViewById<CombinedChart>(R.id.chart).getLegend()
                    legend.setWordWrapEnabled(true)
                    legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM)
                    legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER)
                    legend.setOrientation(Legend.LegendOrientation.VERTICAL)
                    legend.setDrawInside(false)

                    // Configure the axes
                    val rightAxis: YAxis = rootView.findViewById<CombinedChart>(R.id.chart).getAxisRight()
                    rightAxis.setDrawGridLines(false)
                    // Both y axes start at zero, so scores never appear below the baseline even if
                    // every value is large.
                    rightAxis.axisMinimum = 0f

                    val leftAxis: YAxis = rootView.findViewById<CombinedChart>(R.id.chart).getAxisLeft()
                    leftAxis.setDrawGridLines(false)
                    leftAxis.axisMinimum = 0f

                    val xAxis: XAxis = rootView.findViewById<CombinedChart>(R.id.chart).getXAxis()
                    xAxis.position = XAxis.XAxisPosition.BOTTOM
                    xAxis.axisMinimum = 0f
                    // A granularity of 1 together with labelCount set to the number of labels
                    // allows one tick for each entry index.
                    xAxis.granularity = 1f
                    xAxis.labelRotationAngle = -90f
                    xAxis.labelCount = body.data!!.labels?.size ?: 0

                    // X axis labels are left blank
                    class MyXAxisFormatter : ValueFormatter() {
                        override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                            return ""
                        }
                    }
                    // Every tick therefore prints an empty string, whatever labels the reply
                    // contains.
                    xAxis.valueFormatter = MyXAxisFormatter()

                    // Prepare the line data sets
                    val chartDataArr = ArrayList<ILineDataSet>()
                    // The three series share the same width, circle size, bezier mode and value
                    // text and differ only in their color resource. Their value text uses the same
                    // color as the line.
                    val greenSetInput = LineDataSet(obtainEntries, "Obtain")
                    greenSetInput.color = ContextCompat.getColor(requireContext(), R.color.appGreen)
                    greenSetInput.lineWidth = 2.5f
                    greenSetInput.circleColor = ContextCompat.getColor(requireContext(), R.color.appGreen)
                    greenSetInput.circleRadius = 5f
                    greenSetInput.fillColor = ContextCompat.getColor(requireContext(), R.color.appGreen)
                    greenSetInput.mode = LineDataSet.Mode.CUBIC_BEZIER
                    greenSetInput.setDrawValues(true)
                    greenSetInput.valueTextSize = 10f
                    greenSetInput.valueTextColor = ContextCompat.getColor(requireContext(), R.color.appGreen)

                    val yellowSetInput = LineDataSet(averageEntries, "Average")
                    yellowSetInput.color = ContextCompat.getColor(requireContext(), R.color.appYellow)
                    yellowSetInput.lineWidth = 2.5f
                    yellowSetInput.circleColor = ContextCompat.getColor(requireContext(), R.color.appYellow)
                    yellowSetInput.circleRadius = 5f
                    yellowSetInput.fillColor = ContextCompat.getColor(requireContext(), R.color.appYellow)
                    yellowSetInput.mode = LineDataSet.Mode.CUBIC_BEZIER
                    yellowSetInput.setDrawValues(true)
                    yellowSetInput.valueTextSize = 10f
                    yellowSetInput.valueTextColor = ContextCompat.getColor(requireContext(), R.color.appYellow)

                    val blueSetInput = LineDataSet(maxEntries, "Max")
                    blueSetInput.color = ContextCompat.getColor(requireContext(), R.color.chartBlue)
                    blueSetInput.lineWidth = 2.5f
                    blueSetInput.circleColor = ContextCompat.getColor(requireContext(), R.color.chartBlue)
                    blueSetInput.circleRadius = 5f
                    blueSetInput.fillColor = ContextCompat.getColor(requireContext(), R.color.chartBlue)
                    blueSetInput.mode = LineDataSet.Mode.CUBIC_BEZIER
                    blueSetInput.setDrawValues(true)
                    blueSetInput.valueTextSize = 10f
                    blueSetInput.valueTextColor = ContextCompat.getColor(requireContext(), R.color.chartBlue)

                    // Sets are added as Max, Average, Obtain, and the renderer draws them in list
                    // order, so the obtained-score line is painted last, over the other two.
                    chartDataArr.add(blueSetInput)
                    chartDataArr.add(yellowSetInput)
                    chartDataArr.add(greenSetInput)

                    rootView.findViewById<CombinedChart>(R.id.chart).legend.isEnabled = false
                    val mChartData = CombinedData()
                    // Only line data goes into the CombinedData, so the combined chart renders
                    // just these three line sets.
                    mChartData.setData(LineData(chartDataArr))
                    rootView.findViewById<CombinedChart>(R.id.chart).data = mChartData
                    // notifyDataSetChanged recomputes axis ranges from the new entries, and
                    // invalidate then redraws the view with them.
                    rootView.findViewById<CombinedChart>(R.id.chart).notifyDataSetChanged()
                    rootView.findViewById<CombinedChart>(R.id.chart).invalidate()

                    rootView.findViewById<CombinedChart>(R.id.chart).setTouchEnabled(true)
                    rootView.findViewById<CombinedChart>(R.id.chart).setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                        override fun onValueSelected(e: Entry, h: Highlight?) {
                            // The marker is created inside the selection callback, so none is
                            // attached until the first value is tapped, and a new one is built on
                            // every tap. The marker gets the labels list that the x axis itself never
                            // prints.
                            val marker = CustomMarkerView(requireContext(), R.layout.custom_marker_view_layout, xAxis.valueFormatter, chartDataArr ,body.data!!.labels.orEmpty())
                            // The marker receives the same blank x formatter and the full list of
                            // sets, so it can read values from every series at the tapped index.
                            rootView.findViewById<CombinedChart>(R.id.chart).setMarkerView(marker)
                        }

                        override fun onNothingSelected() {
                        }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            override fun onFailure(call: Call<InfoChart>, t: Throwable) {
                Log.e(TAG, t.toString())
                context?.let { Toast.makeText(it, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show() }
            }
        })
    }

    /**
     * Loads attendance figures and draws the first dataset as a donut pie with one slice per
     * value. It uses a hole radius of 60 and no rotation or tap highlighting.
     */
    fun getAttendanceChartData() {
        if (!AppUtils.isNetworkAvailable(requireContext(), true))
            return
        val map = HashMap<String, String>()
        map["TokenId"] = AppUtils.TOKEN_ID
        map["UserID"] = mSessionManager.getFromPref(SessionManager.KEY_USER_ID)
        map["InstituteID"] = mSessionManager.getFromPref(SessionManager.INSTITUTE_ID)
        map["CourseID"] = SubjectDetailActivity.course
        map["SubjectID"] = SubjectDetailActivity.subject

        apiService.getSubjectAttendance(map).enqueue(object : Callback<SubjectAttendancePojo> {
            override fun onResponse(call: Call<SubjectAttendancePojo>, response: Response<SubjectAttendancePojo>) {
                try {
                    val body = response.body()!!
                    // Configure the pie chart
                    rootView.findViewById<PieChart>(R.id.pieChartKnowledgeUnit).setUsePercentValues(true)
                    rootView.findViewById<PieChart>(R.id.pieChartKnowledgeUnit).getDescription().setEnabled(false)
                    rootView.findViewById<PieChart>(R.id.pieChartKnowledgeUnit).setExtraOffsets(5f, 10f, 5f, 5f)
                    rootView.findViewById<PieChart>(R.id.pieChartKnowledgeUnit).setDragDecelerationFrictionCoef(0.95f)
                    rootView.findViewById<PieChart>(R.id.pieChartKnowledgeUnit).setCenterText("")
                    rootView.findViewById<PieChart>(R.id.pieChartKnowledgeUnit).setDrawCenterText(false)
                    rootView.findViewById<PieChart>(R.id.pieChartKnowledgeUnit).setRotationAngle(0f)
                    rootView.findViewById<PieChart>(R.id.pieChartKnowledgeUnit).setRotationEnabled(false)
                    rootView.findViewById<PieChart>(R.id.pieChartKnowledgeUnit).setHighlightPerTapEnabled(false)
                    rootView.findViewById<PieChart>(R.id.pieChartKnowledgeUnit).setHoleRadius(60f)
                    rootView.findViewById<PieChart>(R.id.pieChartKnowledgeUnit).setTransparentCircleRadius(0f)
                    // This later call wins over the earlier setUsePercentValues(true), so slices
                    // carry the raw values and the library does not convert them to shares of the
                    // total.
                    rootView.findViewById<PieChart>(R.id.pieChartKnowledgeUnit).setUsePercentValues(false)
                    val legend = rootView.findViewById<PieChart>(R.id.pieChartKnowledgeUnit).getLegend()
                    legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
                    legend.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
                    legend.orientation = Legend.LegendOrientation.HORIZONTAL
                    legend.setDrawInside(true)
                    legend.xEntrySpace = 7f
                    legend.yEntrySpace = 0f
                    legend.yOffset = 0f
                    rootView.findViewById<PieChart>(R.id.pieChartKnowledgeUnit).legend.isEnabled = false
                    rootView.findViewById<PieChart>(R.id.pieChartKnowledgeUnit).setEntryLabelColor(Color.WHITE)
                    rootView.findViewById<PieChart>(R.id.pieChartKnowledgeUnit).setEntryLabelTextSize(12f)

                    val entries = java.util.ArrayList<PieEntry>()
                    // A null dataset list or null data counts as zero points here, which shows the
                    // no-data text and hides the pie and its key.
                    if ((body.data!!.datasets?.get(0)?.data?.size ?: 0) > 0) {
                        rootView.findViewById<PieChart>(R.id.pieChartKnowledgeUnit).visibility = View.VISIBLE
                        rootView.findViewById<LinearLayout>(R.id.llColorData2).visibility = View.VISIBLE
                        rootView.findViewById<View>(R.id.tvNoDataFound2).visibility = View.GONE
                    } else {
                        rootView.findViewById<PieChart>(R.id.pieChartKnowledgeUnit).visibility = View.GONE
                        rootView.findViewById<LinearLayout>(R.id.llColorData2).visibility = View.GONE
                        rootView.findViewById<View>(R.id.tvNoDataFound2).visibility = View.VISIBLE
                    }

                    // Every value goes through toInt before it becomes a float slice value, so
                    // each slice holds a whole number, for example 12 becomes 12.0.
                    for (attendance in body.data!!.datasets?.get(0)?.data!!) {
                        val value = attendance.toInt()
                        entries.add(PieEntry(value.toFloat()))
                    }

                    // Slices get no labels of their own and the legend is disabled, so only the
                    // formatted values appear on the slices.
                    val dataSet = PieDataSet(entries, "")
                    dataSet.setDrawIcons(false)
                    dataSet.setSliceSpace(1f)
                    dataSet.setIconsOffset(MPPointF(0f, 20f))
                    dataSet.setSelectionShift(3f)

                    // Set colors
                    val colors = java.util.ArrayList<Int>()
                    colors.add(ContextCompat.getColor(requireContext(), R.color.pie_aqua))
                    colors.add(ContextCompat.getColor(requireContext(), R.color.pie_pink))
                    colors.add(ContextCompat.getColor(requireContext(), R.color.pie_yellow))

                    // The three colors are assigned to slices by index and then repeat, so a
                    // fourth value takes the first color again.
                    dataSet.setColors(colors)

                    // Finalize the data
                    val data = PieData(dataSet)
                    // The formatter only appends a percent sign to the raw value. The number shown
                    // is not computed as a share of the total.
                    data.setValueFormatter(MyValueFormatter())
                    data.setValueTextSize(11f)
                    data.setValueTextColor(Color.WHITE)
                    rootView.findViewById<PieChart>(R.id.pieChartKnowledgeUnit).setData(data)

                    // undo all highlights
                    rootView.findViewById<PieChart>(R.id.pieChartKnowledgeUnit).highlightValues(null)

                    // loading data and displaying the chart.
                    rootView.findViewById<PieChart>(R.id.pieChartKnowledgeUnit).invalidate()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            override fun onFailure(call: Call<SubjectAttendancePojo>, t: Throwable) {
                Log.e(TAG, t.toString())
                context?.let { Toast.makeText(it, "Something went wrong.Please try again later !!", Toast.LENGTH_SHORT).show() }
            }
        })
    }

    /**
     * Nested rather than inner, so it holds no reference to the fragment. Each instance keeps its
     * own DecimalFormat.
     */
    class MyValueFormatter : ValueFormatter() {
        private val mFormat: DecimalFormat

        init {
            // The pattern uses grouping separators and always exactly one decimal place. With the
            // default locale's symbols, 5 becomes "5.0" and 1234.56 becomes "1,234.6".
            mFormat = DecimalFormat("###,###,##0.0")
        }

        override fun getFormattedValue(value: Float): String {
            // For example, a slice value of 12.0 is drawn as "12.0%".
            return mFormat.format(value) + "%"
        }
    }
}
