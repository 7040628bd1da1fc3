/*
 * Models a layout widget as plain mutable state: five anchors with margins and solver variables,
 * per-orientation dimension behaviours, resolution and group ids, position and size, baseline,
 * visibility and a parent link. Other code reads and writes the public fields directly. reset
 * returns everything to its defaults, and updateWith clears the solver variables before a new
 * solve. copyFrom clones layout properties from another widget and resolves the parent through a
 * map of originals to copies.
 */
package app.constraint;

import java.util.Arrays;
import java.util.HashMap;

import app.solver.LinearSolver;
import app.solver.SolverCache;

/**
 * One widget of a layout: size, position, margins (anchors), dimension behaviours and its parent.
 */
public class ConstraintWidget
{

    public enum DimensionBehaviour { FIXED, WRAP_CONTENT, MATCH_CONSTRAINT, MATCH_PARENT }

    /** One edge of the widget: its margin and the solver variable that holds its position. */
    public static class Anchor
    {
        public int margin;
        public LinearSolver.Variable solverVariable;
    }

    public final Anchor left = new Anchor();
    public final Anchor top = new Anchor();
    public final Anchor right = new Anchor();
    public final Anchor bottom = new Anchor();
    public final Anchor baseline = new Anchor();
    /**
     * The order is the same in every widget, so copyFrom can pair anchors by index, and loops over
     * this array touch all five edges.
     */
    private final Anchor[] anchors = {left, top, right, bottom, baseline};

    //[0] 横向, [1] 竖向
    public DimensionBehaviour[] dimensionBehaviors = {DimensionBehaviour.FIXED, DimensionBehaviour.FIXED};
    //1 表示按内容包裹
    public int matchConstraintDefaultWidth = 0;
    public int matchConstraintDefaultHeight = 0;
    //-1 未解析, 2 直接解析
    public int horizontalResolution = -1;
    public int verticalResolution = -1;
    //每个方向所在分组的 id, -1 表示没有分组
    public int horizontalGroup = -1;
    public int verticalGroup = -1;
    public int x = 0;
    public int y = 0;
    public int baselineDistance = 0;
    public boolean hasBaseline = false;
    //8 = GONE, 与 View.GONE 相同
    public int visibility = 0;
    /**
     * Set here only through invalidate. reset clears it, and copyFrom leaves it untouched.
     */
    public boolean needsLayout = false;
    protected ConstraintWidget parent = null;
    private int width = 0;
    private int height = 0;

    public DimensionBehaviour getDimensionBehaviour(int orientation)
    {
        // orientation 0 is horizontal and 1 is vertical; any other value throws
        // ArrayIndexOutOfBoundsException.
        return dimensionBehaviors[orientation];
    }

    public void invalidate(boolean needsLayout)
    {
        this.needsLayout = needsLayout;
    }

    public ConstraintWidget getParent()
    {
        return parent;
    }

    public void setParent(ConstraintWidget parent)
    {
        this.parent = parent;
    }

    /**
     * Back to the defaults, parent included.
     */
    public void reset()
    {
        // Solver variables are dropped as well as margins, the same way updateWith drops them.
        for (Anchor anchor : anchors)
        {
            anchor.margin = 0;
            anchor.solverVariable = null;
        }
        // Fills the array in place. Every widget owns its array, since each instance builds its
        // own and copyFrom clones the source's.
        Arrays.fill(dimensionBehaviors, DimensionBehaviour.FIXED);
        matchConstraintDefaultWidth = matchConstraintDefaultHeight = 0;
        horizontalResolution = verticalResolution = -1;
        horizontalGroup = verticalGroup = -1;
        x = y = width = height = baselineDistance = visibility = 0;
        hasBaseline = needsLayout = false;
        parent = null;
    }

    /**
     * Drops the solver variables of every anchor, so the next solve creates new ones.
     */
    public void updateWith(SolverCache cache)
    {
        for (Anchor anchor : anchors)
        {
            anchor.solverVariable = null;
        }
    }

    /**
     * Copies src's layout properties; the parent is taken through map (the copy of src's parent).
     */
    public void copyFrom(ConstraintWidget src, HashMap<ConstraintWidget, ConstraintWidget> map)
    {
        // Only margins are copied from the anchors; this widget's solver variables stay as they
        // were.
        for (int i = 0; i < anchors.length; i++)
        {
            anchors[i].margin = src.anchors[i].margin;
        }
        // Cloned so that later changes to either widget's behaviours do not reach the other.
        dimensionBehaviors = src.dimensionBehaviors.clone();
        matchConstraintDefaultWidth = src.matchConstraintDefaultWidth;
        matchConstraintDefaultHeight = src.matchConstraintDefaultHeight;
        x = src.x;
        y = src.y;
        width = src.width;
        height = src.height;
        baselineDistance = src.baselineDistance;
        hasBaseline = src.hasBaseline;
        visibility = src.visibility;
        // A parent missing from map's keys yields null, so parents must be copied first and
        // recorded in map. Resolution ids, group ids and needsLayout are not copied.
        parent = map.get(src.parent);
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public void setHasBaseline(boolean hasBaseline)
    {
        this.hasBaseline = hasBaseline;
    }

    public void setBaselineDistance(int baselineDistance)
    {
        this.baselineDistance = baselineDistance;
    }

    public int getVisibility()
    {
        return visibility;
    }

    public void setHorizontalDimension(int left, int right)
    {
        x = left;
        // For example, left 10 and right 50 give x 10 and width 40. A right value below left gives
        // a negative width.
        width = right - left;
    }

    public void setVerticalDimension(int top, int bottom)
    {
        y = top;
        // Same arithmetic as the horizontal case: top 5 and bottom 25 give y 5 and height 20.
        height = bottom - top;
    }
}
