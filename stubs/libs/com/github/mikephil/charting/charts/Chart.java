// Stand-in for MPAndroidChart (not served here): base of the charts. It draws nothing beyond a plain View; it
// keeps the data, settings, listener, highlights and marker handed to it in readable properties.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T> extends View {
    private T data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private boolean touchEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private float dragDecelerationFrictionCoef = 0.9f;
    private float[] extraOffsets = new float[4];
    private OnChartValueSelectedListener selectionListener;
    private Highlight[] highlighted;
    private MarkerView marker;
    private int dataSetChangedCount = 0;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public T getData() {
        return data;
    }

    /**
     * Only stores the data here; MPAndroidChart's setData also calls notifyDataSetChanged, so here
     * the counter does not move.
     */
    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    /** Counts the calls, so a caller can see the chart was told about new data. */
    public void notifyDataSetChanged() {
        // Only counts here; MPAndroidChart recalculates the chart at this point.
        dataSetChangedCount++;
    }

    public int getDataSetChangedCount() {
        return dataSetChangedCount;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return highlightPerTapEnabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTapEnabled = enabled;
    }

    public float getDragDecelerationFrictionCoef() {
        return dragDecelerationFrictionCoef;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        this.dragDecelerationFrictionCoef = coef;
    }

    /** Left, top, right, bottom. */
    public float[] getExtraOffsets() {
        return extraOffsets;
    }

    /**
     * Kept as given here; MPAndroidChart converts the offsets from dp to pixels.
     */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        this.extraOffsets = new float[]{left, top, right, bottom};
    }

    public OnChartValueSelectedListener getOnChartValueSelectedListener() {
        return selectionListener;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        this.selectionListener = l;
    }

    /** The highlighted values; null clears them. */
    public void highlightValues(Highlight[] highs) {
        this.highlighted = highs;
        invalidate();
    }

    public Highlight[] getHighlighted() {
        return highlighted;
    }

    public void setMarkerView(MarkerView v) {
        this.marker = v;
    }

    public MarkerView getMarkerView() {
        return marker;
    }
}
