// Stand-in for MPAndroidChart (not served here): base of a chart's pop-up marker: a RelativeLayout holding the
// inflated marker layout. Subclasses fill it in refreshContent and place it with getOffset.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Called with the selected entry before the marker is shown. */
    public void refreshContent(Entry e, Highlight highlight) {
    }

    /** Where the marker sits relative to the selected point. */
    public MPPointF getOffset() {
        return new MPPointF();
    }
}
