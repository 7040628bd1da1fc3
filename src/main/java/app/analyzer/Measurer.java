/*
 * Defines the exchange for measuring one widget. The caller fills in the behaviour and suggested
 * size for both directions in a MeasureResult, and a MeasurerImpl writes the measured size and
 * baseline back into the same object.
 */
package app.analyzer;

import app.constraint.ConstraintWidget;

/**
 * Holds the measure request/answer and the interface that measures a widget.
 */
public class Measurer
{

    public static class MeasureResult
    {
        //输入: 两个方向的处理方式和建议尺寸
        public ConstraintWidget.DimensionBehaviour horizontalBehavior;
        public ConstraintWidget.DimensionBehaviour verticalBehavior;
        public int horizontalDimension;
        public int verticalDimension;
        //输出: 测量结果
        public int measuredWidth;
        public int measuredHeight;
        public boolean hasBaseline;
        public int baseline;
    }

    public interface MeasurerImpl
    {
        /** Fills measure's outputs from its inputs. */
        void measure(ConstraintWidget widget, MeasureResult measure);
    }
}
