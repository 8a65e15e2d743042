// Stand-in for MPAndroidChart (not served here): the data of a combined chart (here only its line part).
package com.github.mikephil.charting.data;

public class CombinedData {
    private LineData lineData;

    public void setData(LineData data) {
        this.lineData = data;
    }

    public LineData getLineData() {
        return lineData;
    }
}
