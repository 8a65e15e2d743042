// Stand-in for MPAndroidChart (not served here): a line series with its line, circle and fill settings.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends BaseDataSet<Entry> implements ILineDataSet {

    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private float lineWidth = 2.5f;
    private int circleColor = Color.rgb(140, 234, 255);
    private float circleRadius = 8f;
    private int fillColor = Color.rgb(140, 234, 255);
    private Mode mode = Mode.LINEAR;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * Kept as given; MPAndroidChart limits the width to 0–10 and converts it from dp to pixels.
     */
    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(float radius) {
        this.circleRadius = radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }
}
