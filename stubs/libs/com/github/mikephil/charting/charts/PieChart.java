// Stand-in for MPAndroidChart (not served here): a pie chart. It draws nothing beyond a plain View and keeps
// its data and settings in readable properties (see Chart).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

public class PieChart extends Chart<PieData> {
    private boolean usePercentValues = false;
    private CharSequence centerText = "";
    private boolean drawCenterText = true;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text == null ? "" : text;
    }

    public boolean isDrawCenterTextEnabled() {
        return drawCenterText;
    }

    public void setDrawCenterText(boolean enabled) {
        this.drawCenterText = enabled;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    /**
     * Kept as given here; MPAndroidChart normalizes the angle into 0 to 360.
     */
    public void setRotationAngle(float angle) {
        this.rotationAngle = angle;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public float getHoleRadius() {
        return holeRadius;
    }

    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    public float getTransparentCircleRadius() {
        return transparentCircleRadius;
    }

    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadius = percent;
    }

    public int getEntryLabelColor() {
        return entryLabelColor;
    }

    public void setEntryLabelColor(int color) {
        this.entryLabelColor = color;
    }

    public float getEntryLabelTextSize() {
        return entryLabelTextSize;
    }

    /**
     * Kept as given here; MPAndroidChart converts the size from dp to pixels on the label paint.
     */
    public void setEntryLabelTextSize(float size) {
        this.entryLabelTextSize = size;
    }
}
