/*
 * Applies a style to an MPAndroidChart BarChart and fills it with either one data set or several
 * grouped data sets. The constructor caches the chart's axes, and each show method first applies
 * its own style, then builds BarData with axis label and value formatters and sets it on the
 * chart. The single chart uses x values starting at 1 that map to label index 0, while the grouped
 * chart places groups from x 0 with bar and space widths derived from the number of sets.
 */
package app.fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 柱状图的样式与数据设置
 */
public class BarChartConfigurator
{
    private BarChart chart;
    private YAxis leftAxis, rightAxis;
    private XAxis xAxis;

    public BarChartConfigurator(BarChart chart)
    {
        super();
        this.chart = chart;
        // The axes are fetched once here, and every later style call configures these same
        // objects.
        this.leftAxis = this.chart.getAxisLeft();
        this.rightAxis = this.chart.getAxisRight();
        this.xAxis = this.chart.getXAxis();
    }

    /**
     * Used by the grouped chart. Borders are turned on and later off again in this method, so they
     * end up hidden.
     */
    private void configureChartStyle()
    {
        //图表的网格背景
        chart.setDrawGridBackground(false);


        // 不绘制柱子阴影
        chart.setDrawBarShadow(false);


        chart.setHighlightFullBarEnabled(false);

        //绘制边框
        chart.setDrawBorders(true);
        //图的动画
        chart.animateY(1500);
        chart.animateX(1500);


        //  是否可以缩放
        chart.setScaleEnabled(false);

        //  是否可以拖动
        chart.setDragEnabled(true);    //  随手势滑动

        // Replaces the earlier setDrawBorders(true), so no border is drawn.
        chart.setDrawBorders(false);

        // 不显示数据描述
        Description description = new Description();
        description.setEnabled(false);
        chart.setDescription(description);

        // x坐标轴设置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//设置x轴标签显示位置
        xAxis.setGranularity(1f);
        xAxis.setCenterAxisLabels(true);
        xAxis.setAxisMinimum(0f);
        xAxis.setDrawGridLines(false);

        // 图例
        Legend legend = chart.getLegend();
        //设置显示类型，LINE CIRCLE SQUARE EMPTY 等等 多种方式，查看LegendForm 即可
        legend.setForm(Legend.LegendForm.LINE);
        legend.setTextSize(11f);

        // 显示位置
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);

        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // spaceTop is a percentage of the axis range, so 200 leaves room above the tallest bar of
        // twice that range.
        leftAxis.setSpaceTop(200f);
        leftAxis.setAxisMinimum(0f);


        rightAxis.setEnabled(false);
    }

    /**
     * Used by the single chart. It zooms 3.5 times on x at the origin, so only about 1/3.5 of the
     * bars show at once and the rest are reached by dragging.
     */
    private void configureBarStyle()
    {

        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);

        chart.getDescription().setEnabled(false);

        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        chart.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        chart.setPinchZoom(false);

        chart.setDrawGridBackground(false);

        //  是否可以缩放
        chart.setScaleEnabled(false);

        //  是否可以拖动
        chart.setDragEnabled(true);    //  随手势滑动
        chart.setHighlightPerDragEnabled(false);

        chart.setDragDecelerationEnabled(true); //拖拽滚动时，手放开后是否继续滚动

        chart.animateX(1500);
        chart.animateY(1500);

        chart.getAxisRight().setEnabled(false);
        chart.zoom(3.5f, 1f, 0f, 0f);
        chart.setHighlightPerDragEnabled(false);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        // With the 1-based x values implied by the label formatter, a minimum of 0.5 leaves half a
        // unit before the first bar.
        xAxis.setAxisMinimum(0.5f);

        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(200f);
        leftAxis.setAxisMinimum(0f);

        chart.getAxisRight().setEnabled(false);

        Legend l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
    }

    /**
     * Sets the x range to 0 through valueSize and redraws; 5 values per set give a range from 0 to
     * 5.
     */
    public void setXAxisSpacing(float valueSize)
    {
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(valueSize);
        xAxis.setCenterAxisLabels(true);

        // 重新显示
        chart.invalidate();
    }

    /*
     * 单个条形图
     */

    public void showSingleBarChart(List<BarEntry> valueList, final List<String> labels, String valueName, int[] colors)
    {
        configureBarStyle();

        // create a dataset and give it a type
        BarDataSet set1;
        set1 = new BarDataSet(valueList, valueName);
        set1.setColors(colors);

        // create a data object with the datasets
        BarData data = new BarData(set1);


        // The label count equals the number of labels, and labels are tilted by -60 degrees.
        xAxis.setLabelRotationAngle(-60f);
        xAxis.setLabelCount(labels.size());

        //X轴标签，数值从1开始对应列表下标0
        xAxis.setValueFormatter(new ValueFormatter()
        {
            int i = 0;

            @Override
            public String getFormattedValue(float value)
            {
                try
                {
                    // A value of 0, or one past the list end, throws here and gives an empty
                    // label.
                    return labels.get((int) (value - 1));
                } catch (Exception e)
                {
                    e.printStackTrace();
                    return "";
                }
            }
        });

        data.setValueFormatter(new ValueFormatter()
        {
            @Override
            public String getFormattedValue(float value)
            {
                // Values are cut to int before the suffix, so 3.7 shows as "3个".
                return (int) value + "个";
            }
        });

        // set data
        chart.setData(data);

    }

    /**
     * valueList must hold at least one set, since the first set's size sets the x range.
     * valueNames and colors need at least as many entries as valueList.
     */
    public void showGroupedBarChart(List<List<Float>> valueList, List<String> valueNames, final List<String> xValues, int[] colors)
    {

        configureChartStyle();


        final int setCount = valueList.size();
        float xAxisValueCount = valueList.get(0).size();

        setXAxisSpacing(xAxisValueCount);


        BarData data = new BarData();

        for (int i = 0; i < setCount; i++)
        {

            ArrayList<BarEntry> entries = new ArrayList<BarEntry>();

            for (int j = 0; j < valueList.get(i).size(); j++)
            {
                // x is the index j from 0, and j is also stored as the entry's data.
                BarEntry entry = new BarEntry(j, valueList.get(i).get(j), j);
                entries.add(entry);
            }

            BarDataSet set;

            set = new BarDataSet(entries, valueNames.get(i));

            set.setColor(colors[i]);

            set.setValueTextColor(colors[i]);

            set.setValueTextSize(10f);
            set.setAxisDependency(YAxis.AxisDependency.LEFT);

            data.addDataSet(set);
        }
        // The bar width is 0.63 / setCount; two sets give 0.315.
        data.setBarWidth((float) (0.7 / setCount / 10 * 9));
        xAxis.setValueFormatter(new ValueFormatter()
        {
            @Override
            public String getFormattedValue(float value)
            {
                try
                {
                    // The value is cut to int to pick the label, and out-of-range values give an
                    // empty label.
                    return xValues.get((int) value);

                } catch (Exception e)
                {
                    return "";
                }

            }
        });
        // The bar space is 0.088 / setCount, so a group is 0.3 + setCount × (0.63 + 0.088) /
        // setCount = 1.018 wide for any set count, about one x unit per group starting at 0.
        data.groupBars(0f, 0.3f, (float) (0.88 / setCount / 10));

        data.setValueFormatter(new ValueFormatter()
        {
            @Override
            public String getFormattedValue(float value)
            {
                return (int) value + "个";
            }
        });


        // set data
        chart.setData(data);
    }

}
