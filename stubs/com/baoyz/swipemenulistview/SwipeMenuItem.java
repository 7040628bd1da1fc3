// Stand-in for baoyz SwipeMenuListView's SwipeMenuItem: one entry of a row's menu (only its title is shown).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    private String title;

    public SwipeMenuItem(Context context) {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * These setters ignore their argument; the library's item keeps each one to draw its button.
     */
    public void setBackground(Drawable background) {
    }

    public void setTitleColor(int color) {
    }

    public void setTitleSize(int size) {
    }

    public void setWidth(int width) {
    }
}
