// Stand-in for MPAndroidChart's Entry: one value at an x position, with optional attached data.
package com.github.mikephil.charting.data;

public class Entry {
    private float x;
    /**
     * No setY here, unlike MPAndroidChart's Entry.
     */
    private final float y;
    private final Object data;

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }
}
