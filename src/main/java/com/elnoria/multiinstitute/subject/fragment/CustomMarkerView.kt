package com.elnoria.multiinstitute.subject.fragment

import android.content.Context
import android.widget.TextView

import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.MPPointF

import com.elnoria.multiinstitute.R

import java.text.DecimalFormat

/**
 * Chart marker for the test performance chart: shows the label of the touched point (the x value
 * is the index into labels) and, for every data set, its value at that point, e.g.
 * "Test 2\nMax: 80\nAverage: 55\nObtain: 60".
 */
class CustomMarkerView(
    context: Context,
    layoutResource: Int,
    xAxisValueFormatter: IAxisValueFormatter,
    val dataSets: List<ILineDataSet>,
    val labels: List<String>
) : MarkerView(context, layoutResource) {

    private val tvContent: TextView = findViewById(R.id.tvContent)
    private val format = DecimalFormat("0.##")

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        if (e != null) {
            val index = e.x.toInt()
            val lines = ArrayList<String>()
            if (index >= 0 && index < labels.size) {
                lines.add(labels[index])
            }
            for (set in dataSets) {
                val point = set.getEntryForXValue(e.x, Float.NaN) ?: continue
                if (point.x == e.x) {
                    lines.add(set.label + ": " + format.format(point.y))
                }
            }
            tvContent.text = lines.joinToString("\n")
        }
        super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF {
        return MPPointF(-(width / 2f), -height.toFloat())
    }
}
