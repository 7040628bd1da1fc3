// Stand-in for MPAndroidChart's YAxis: takes the value-axis styling calls (bars always start at 0).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum YAxisLabelPosition { OUTSIDE_CHART }

    public enum AxisDependency { LEFT }

    public void setPosition(YAxisLabelPosition position) {
    }

    /**
     * Ignored; MPAndroidChart reserves this headroom above the top.
     */
    public void setSpaceTop(float percent) {
    }
}
