/*
 * Root widget container that keeps the measurer its children are measured through. The measurer
 * stays null until setMeasurer is called.
 */
package app.constraint;

import app.analyzer.Measurer;

/**
 * The root container; its children measure themselves through its measurer.
 */
public class ConstraintWidgetContainer extends WidgetContainer
{

    private Measurer.MeasurerImpl measurer = null;

    public Measurer.MeasurerImpl getMeasurer()
    {
        return measurer;
    }

    public void setMeasurer(Measurer.MeasurerImpl measurer)
    {
        this.measurer = measurer;
    }
}
