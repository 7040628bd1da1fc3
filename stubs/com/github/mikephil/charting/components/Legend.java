// Stand-in for MPAndroidChart's Legend: takes the legend styling calls (the legend is not drawn).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    /**
     * Each enum holds only the constants the app uses; MPAndroidChart's have more.
     */
    public enum LegendForm { SQUARE, LINE }

    public enum LegendVerticalAlignment { BOTTOM }

    public enum LegendHorizontalAlignment { LEFT }

    public enum LegendOrientation { HORIZONTAL }

    public void setForm(LegendForm form) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    public void setDrawInside(boolean drawInside) {
    }

    public void setFormSize(float size) {
    }
}
