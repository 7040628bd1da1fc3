// Stand-in for MPAndroidChart's XAxis: the labels under the bars.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    private float labelRotationAngle;

    public enum XAxisPosition { BOTTOM }

    /**
     * Ignored; MPAndroidChart can also place labels on top.
     */
    public void setPosition(XAxisPosition position) {
    }

    public float getLabelRotationAngle() {
        return labelRotationAngle;
    }

    public void setLabelRotationAngle(float angle) {
        labelRotationAngle = angle;
    }
}
