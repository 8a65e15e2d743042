// Stand-in for MPAndroidChart (not served here): what a line chart reads from one of its data sets.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    String getLabel();

    int getColor();

    int getEntryCount();

    Entry getEntryForIndex(int index);

    /** The entry whose x is closest to xValue, or null for an empty set. */
    Entry getEntryForXValue(float xValue, float closestToY);
}
