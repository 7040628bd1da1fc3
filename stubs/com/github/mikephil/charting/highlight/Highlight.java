// Stand-in for MPAndroidChart's Highlight: which bar of which data set was tapped (the app reads nothing from it).
package com.github.mikephil.charting.highlight;

public class Highlight {
    /**
     * Arguments are discarded; MPAndroidChart keeps them.
     */
    public Highlight(float x, float y, int dataSetIndex) {
    }
}
