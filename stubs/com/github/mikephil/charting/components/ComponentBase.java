// Stand-in for MPAndroidChart's ComponentBase: on/off and text size of a chart part (the stand-in draws neither).
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    /**
     * Ignored; MPAndroidChart hides a disabled component.
     */
    public void setEnabled(boolean enabled) {
    }

    public void setTextSize(float size) {
    }
}
