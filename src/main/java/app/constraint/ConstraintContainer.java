/*
 * Stores a group's margins and resolves them into left and right values, and measures child
 * widgets through a measurer taken from the parent container. The margin setters only write
 * fields, and applyRtl later turns startMargin and baseMargin into resolvedLeft and resolvedRight
 * for the given direction. prepareMeasure measures every child it needs to in one pass, while
 * measureChild measures a single child with behaviours and sizes chosen by the caller. Both
 * methods reuse the one shared measure object, so each call overwrites the results of the previous
 * one.
 */
package app.constraint;

import java.util.HashSet;

import app.analyzer.Measurer;

public class ConstraintContainer extends WidgetGroup
{


    private int leftMargin = 0;
    private int rightMargin = 0;
    private int topMargin = 0;
    private int bottomMargin = 0;
    private int baseMargin = 0;
    private int startMargin = 0;
    /**
     * resolvedLeft and resolvedRight are written by setLeftAndResolved, setTopAndBottom,
     * setBaseMargin and applyRtl, whichever runs last.
     */
    private int resolvedLeft = 0;
    private int resolvedRight = 0;
    private boolean rtl = false;
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * One result object is shared by every measurement; read its fields before measuring the next
     * child, because the next call overwrites them.
     */
    protected Measurer.MeasureResult measure = new Measurer.MeasureResult();
    /**
     * Left null here and filled lazily by measureChild from the parent; once set it is never
     * refetched.
     */
    Measurer.MeasurerImpl measurer = null;

    public boolean isRtl()
    {
        return this.rtl;
    }

    protected void setRtl(boolean rtl)
    {
        this.rtl = rtl;
    }

    /**
     * 设置偏移
     * @param offsetX
     * @param offsetY
     */
    public void setOffset(int offsetX, int offsetY)
    {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * 设置边距
     * @param margin
     */
    public void setAllMargins(int margin)
    {
        //设置所有的边距
        this.topMargin = margin;
        this.leftMargin = margin;
        this.bottomMargin = margin;
        this.rightMargin = margin;
        // Setting baseMargin and startMargin here does not change resolvedLeft or resolvedRight;
        // applyRtl has to run afterwards for them to follow.
        this.baseMargin = margin;
        this.startMargin = margin;
    }

    public void setRightMargin(int margin)
    {
        this.rightMargin = margin;
    }

    /**
     * 设置开始的边距
     * @param startMargin
     */
    public void setStartMargin(int startMargin)
    {
        this.startMargin = startMargin;
    }

    /**
     * After this call getLeftMargin and getResolvedLeft return the same value.
     */
    public void setLeftAndResolved(int margin)
    {
        this.leftMargin = margin;
        this.resolvedLeft = margin;
    }

    /**
     * Writes bottomMargin and resolvedRight only; topMargin keeps its old value.
     */
    public void setTopAndBottom(int margin)
    {
        this.bottomMargin = margin;
        this.resolvedRight = margin;
    }

    /**
     * Both resolved sides take the same value, but a later applyRtl replaces them if baseMargin or
     * startMargin is above 0.
     */
    public void setBaseMargin(int margin)
    {
        this.baseMargin = margin;
        this.resolvedLeft = margin;
        this.resolvedRight = margin;
    }

    public void setLeftMargin(int margin)
    {
        this.leftMargin = margin;
    }

    @Override
    public void applyLayout(ConstraintWidgetContainer container)
    {
        // The container argument is not used; the only effect is that every child is invalidated.
        invalidateChildren();
    }

    public void applyRtl(boolean isRtl)
    {
        // When both margins are 0 or negative, the resolved values keep whatever was set before.
        // With baseMargin 8 and startMargin 16, RTL gives left 16 and right 8, and LTR gives left
        // 8 and right 16. The rtl field is not changed here.
        if ((this.baseMargin > 0) || (this.startMargin > 0))
        {
            if (isRtl)
            {
                this.resolvedLeft = this.startMargin;
                this.resolvedRight = this.baseMargin;
            }
            else
            {
                this.resolvedLeft = this.baseMargin;
                this.resolvedRight = this.startMargin;
            }
        }
    }

    /**
     * 重新布局
     */
    public void invalidateChildren()
    {
        //遍历所有的子控件，使其重新布局
        for (int i = 0; i < this.childCount; i++)
        {
            ConstraintWidget widget = this.children[i];
            // Only the first childCount slots are read, and null slots are skipped.
            if (widget != null)
                widget.invalidate(true);
        }
    }

    /**
     * 判断是否有这个控件
     * @param set
     * @return
     */
    public boolean containsAny(HashSet<ConstraintWidget> set)
    {
        //判断当前的控件容器的子控件，是否在后面的set中
        for (int i = 0; i < this.childCount; i++)
        {
            // Returns at the first child found in the set; an empty set or zero children gives
            // false.
            if (set.contains(this.children[i]))
            {
                return true;
            }
        }
        return false;
    }

    public int getOffsetY()
    {
        return this.offsetY;
    }

    public int getOffsetX()
    {
        return this.offsetX;
    }

    public int getRightMargin()
    {
        return this.rightMargin;
    }

    public int getResolvedLeft()
    {
        return this.resolvedLeft;
    }

    public int getResolvedRight()
    {
        return this.resolvedRight;
    }

    public int getLeftMargin()
    {
        return this.leftMargin;
    }

    public void onLayoutBounds(int left, int top, int right, int bottom)
    {
    }

    protected void measureChild(ConstraintWidget child, ConstraintWidget.DimensionBehaviour horizontalBehavior, int width, ConstraintWidget.DimensionBehaviour verticalBehavior, int height)
    {
        // The measurer is fetched from the parent until one is found and then cached. With no
        // parent, or a parent without a measurer, it stays null, so the parent's measurer must be
        // set before the first call, and the parent must be a ConstraintWidgetContainer for the cast.
        if ((this.measurer == null) && (getParent() != null))
            this.measurer = ((ConstraintWidgetContainer) getParent()).getMeasurer();

        // The requested behaviours and sizes go into the shared measure object, and the measurer
        // writes the measured width, height and baseline back into it.
        this.measure.horizontalBehavior = horizontalBehavior;
        this.measure.verticalBehavior = verticalBehavior;
        this.measure.horizontalDimension = width;
        this.measure.verticalDimension = height;

        measurer.measure(child, this.measure);

        //设置构建的视图对象测量后的宽度
        child.setWidth(this.measure.measuredWidth);

        //设置构建的视图对象测量后的高度
        child.setHeight(this.measure.measuredHeight);

        // Unlike prepareMeasure, this path also copies the hasBaseline flag.
        child.setHasBaseline(this.measure.hasBaseline);
        child.setBaselineDistance(this.measure.baseline);
    }

    protected boolean prepareMeasure()
    {
        // With no parent, or a parent that has no measurer, nothing is measured and false is
        // returned. The cast requires the parent to be a ConstraintWidgetContainer.
        ConstraintWidgetContainer parent = (ConstraintWidgetContainer) this.parent;
        Measurer.MeasurerImpl measurer = parent != null ? parent.getMeasurer() : null;
        if (measurer == null)
            return false;

        for (int i = 0; i < this.childCount; i++)
        {
            ConstraintWidget child = this.children[i];
            // Guidelines are never measured.
            if ((child != null) && (!(child instanceof Guideline)))
            {
                ConstraintWidget.DimensionBehaviour horizontalBehavior = child.getDimensionBehaviour(0);
                ConstraintWidget.DimensionBehaviour verticalBehavior = child.getDimensionBehaviour(1);
                // 两个方向都按约束撑满时不需要测量
                boolean bothMatchConstraint = (horizontalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT)
                        && (child.matchConstraintDefaultWidth != 1) && (verticalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT)
                        && (child.matchConstraintDefaultHeight != 1);

                // A child that is MATCH_CONSTRAINT on only one axis is still measured, with that
                // axis treated as WRAP_CONTENT. For example, horizontal MATCH_CONSTRAINT with a
                // fixed vertical size is measured as WRAP_CONTENT by fixed.
                if (!bothMatchConstraint)
                {
                    if (horizontalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT)
                    {
                        horizontalBehavior = ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
                    }

                    if (verticalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT)
                    {
                        verticalBehavior = ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
                    }

                    this.measure.horizontalBehavior = horizontalBehavior;
                    this.measure.verticalBehavior = verticalBehavior;

                    // The child's current size is passed as the size hint for the measurer.
                    this.measure.horizontalDimension = child.getWidth();
                    this.measure.verticalDimension = child.getHeight();

                    measurer.measure(child, this.measure);

                    child.setWidth(this.measure.measuredWidth);
                    child.setHeight(this.measure.measuredHeight);

                    child.setBaselineDistance(this.measure.baseline);
                }
            }
        }
        // True as soon as a measurer was found, even if no child needed measuring.
        return true;
    }
    
}
