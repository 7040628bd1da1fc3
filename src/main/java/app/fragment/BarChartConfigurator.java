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
        this.leftAxis = this.chart.getAxisLeft();
        this.rightAxis = this.chart.getAxisRight();
        this.xAxis = this.chart.getXAxis();
    }

    /**
     * Setup for grouped bars. setDrawBorders is called with true and later with false; the last
     * call wins.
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
        chart.g(1500);
        chart.f(1500);


        //  是否可以缩放
        chart.setScaleEnabled(false);

        //  是否可以拖动
        chart.setDragEnabled(true);    //  随手势滑动

        chart.setDrawBorders(false);

        // 不显示数据描述
        Description description = new Description();
        description.g(false);
        chart.setDescription(description);

        // x坐标轴设置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//设置x轴标签显示位置
        xAxis.H(1f);
        xAxis.F(true);
        xAxis.E(0f);
        xAxis.G(false);

        // 图例
        Legend legend = chart.getLegend();
        //设置显示类型，LINE CIRCLE SQUARE EMPTY 等等 多种方式，查看LegendForm 即可
        legend.setForm(Legend.LegendForm.LINE);
        legend.h(11f);

        // 显示位置
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.F(false);

        leftAxis.J(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.d0(200f);
        leftAxis.E(0f);


        rightAxis.g(false);
    }

    /**
     * Setup for the single-series chart.
     */
    private void configureBarStyle()
    {

        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);

        chart.getDescription().g(false);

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

        chart.f(1500);
        chart.g(1500);

        chart.getAxisRight().g(false);
        chart.S(3.5f, 1f, 0f, 0f);
        chart.setHighlightPerDragEnabled(false);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.G(false);
        xAxis.H(1f);
        xAxis.E(0.5f);

        leftAxis.J(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.d0(200f);
        leftAxis.E(0f);

        chart.getAxisRight().g(false);

        Legend l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.F(false);
        l.setForm(Legend.LegendForm.SQUARE);
        l.I(9f);
        l.h(11f);
    }

    /**
     * Redraws straight away with the new spacing.
     */
    public void setXAxisSpacing(float valueSize)
    {
        xAxis.E(0f);
        xAxis.D(valueSize);
        xAxis.F(true);

        // 重新显示
        chart.invalidate();
    }

    /*
     * 单个条形图
     */

    public void showSingleBarChart(List<BarEntry> valueList, final List<String> labes, String valueName, int[] colors)
    {
        configureBarStyle();

        // create a dataset and give it a type
        BarDataSet set1;
        set1 = new BarDataSet(valueList, valueName);
        set1.V0(colors);

        // create a data object with the datasets
        BarData data = new BarData(set1);

        // This is the same list object, not a copy, so later changes to labes change the labels.
        final List<String> xValues = labes;


        xAxis.Q(-60f);
        xAxis.I(xValues.size());

        //X轴标签，数值从1开始对应列表下标0
        xAxis.setValueFormatter(new ValueFormatter()
        {
            int i = 0;

            @Override
            public String getFormattedValue(float value)
            {
                try
                {
                    return xValues.get((int) (value - 1));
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
                // Truncates toward zero: 12.7 shows as "12个" and -0.5 as "0个".
                return (int) value + "个";
            }
        });

        // set data
        chart.setData(data);

    }

    /**
     * Group size comes from the first series, so an empty valueList throws before any division by
     * setCount. valueNames and colors need at least setCount entries.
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

            ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

            for (int j = 0; j < valueList.get(i).size(); j++)
            {
                // The x position is the index j, which is also stored as the entry's data.
                BarEntry entry = new BarEntry(j, valueList.get(i).get(j), Integer.valueOf(j));
                yVals1.add(entry);
            }

            BarDataSet set;

            set = new BarDataSet(yVals1, valueNames.get(i));

            set.U0(colors[i]);

            set.W0(colors[i]);

            set.X0(10f);
            set.setAxisDependency(YAxis.AxisDependency.LEFT);

            data.a(set);
        }
        // Computes 0.7 / setCount × 0.9, so two sets give 0.315.
        data.y((float) (0.7 / (double) setCount / 10 * 9));
        // Unlike the single chart, the value here is used directly as a zero-based index.
        xAxis.setValueFormatter(new ValueFormatter()
        {
            @Override
            public String getFormattedValue(float value)
            {
                try
                {
                    return xValues.get((int) value);

                } catch (Exception e)
                {
                    return "";
                }

            }
        });
        // The third argument is 0.88 / setCount / 10, so two sets give 0.044.
        data.x(0f, 0.3f, (float) (0.88 / (double) setCount / 10));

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
