// Stand-in for MPAndroidChart's BarChart: a plain View that draws one solid bar per entry and reports a tapped bar.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description description = new Description();
    private BarData data;
    private OnChartValueSelectedListener listener;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    // Styling and gestures the stand-in does not render.
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    public void setMaxVisibleValueCount(int count) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setDragDecelerationEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public void animateX(int durationMillis) {
    }

    public void animateY(int durationMillis) {
    }

    public void zoom(float scaleX, float scaleY, float x, float y) {
    }

    /** {first x, last x, highest value}: the x range is the axis's where set, else the bars'. */
    private float[] range() {
        float half = data.getBarWidth() / 2, min = Float.MAX_VALUE, max = -Float.MAX_VALUE, top = 0;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getValues()) {
                min = Math.min(min, e.getX() - half);
                max = Math.max(max, e.getX() + half);
                top = Math.max(top, e.getY());
            }
        }
        return new float[]{xAxis.getAxisMinimum() != null ? xAxis.getAxisMinimum() : min,
                xAxis.getAxisMaximum() != null ? xAxis.getAxisMaximum() : max, top > 0 ? top : 1};
    }

    private float px(float x, float[] r) {
        return (x - r[0]) / (r[1] - r[0]) * getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data nothing is drawn, where MPAndroidChart shows its no-data text.
        if (data == null) return;
        float[] r = range();
        float d = getResources().getDisplayMetrics().density, half = data.getBarWidth() / 2, angle = xAxis.getLabelRotationAngle();
        // Bars always rise from 0 to fit the highest value; limits set on the left or right axis
        // are ignored, which MPAndroidChart would apply.
        float bottom = getHeight() - (angle == 0 ? 16 : 56) * d, scale = (bottom - 16 * d) / r[2];
        ValueFormatter values = data.getValueFormatter(), labels = xAxis.getValueFormatter();
        paint.setTextAlign(Paint.Align.CENTER);
        for (BarDataSet set : data.getDataSets()) {
            paint.setTextSize(set.getValueTextSize() * d);
            List<BarEntry> entries = set.getValues();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry e = entries.get(i);
                float top = bottom - e.getY() * scale;
                paint.setColor(set.getColor(i));
                canvas.drawRect(px(e.getX() - half, r), top, px(e.getX() + half, r), bottom, paint);
                // Value text is drawn only when the data has a formatter; MPAndroidChart draws
                // values by default.
                if (values != null) {
                    paint.setColor(set.getValueTextColor());
                    canvas.drawText(values.getFormattedValue(e.getY()), px(e.getX(), r), top - 2 * d, paint);
                }
            }
        }
        // X labels likewise need a formatter here; MPAndroidChart falls back to its default one.
        if (labels == null) return;
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(10 * d);
        if (angle != 0) paint.setTextAlign(Paint.Align.RIGHT);
        // One label per whole x; label count and granularity, which MPAndroidChart uses to space
        // labels, are ignored.
        for (float i = (float) Math.ceil(r[0]); i <= r[1]; i++) {
            float pos = xAxis.isCenterAxisLabelsEnabled() ? i + 0.5f : i;
            if (pos > r[1]) break;
            canvas.save();
            canvas.rotate(angle, px(pos, r), bottom + 12 * d);
            canvas.drawText(labels.getFormattedValue(pos), px(pos, r), bottom + 12 * d, paint);
            canvas.restore();
        }
    }

    /** A tap reports the bar under the finger (any height in its column), or that there is none. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && data != null && listener != null) {
            float[] r = range();
            float x = r[0] + event.getX() / getWidth() * (r[1] - r[0]), half = data.getBarWidth() / 2;
            List<BarDataSet> sets = data.getDataSets();
            for (int s = 0; s < sets.size(); s++) {
                for (BarEntry e : sets.get(s).getValues()) {
                    // Tapping the same bar again reports it again, while MPAndroidChart clears the
                    // highlight and calls onNothingSelected.
                    if (Math.abs(e.getX() - x) <= half) {
                        listener.onValueSelected(e, new Highlight(e.getX(), e.getY(), s));
                        return true;
                    }
                }
            }
            listener.onNothingSelected();
        }
        return true;
    }
}
