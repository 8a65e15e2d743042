// Stand-in for MPAndroidChart (not served here): a value (y) axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
