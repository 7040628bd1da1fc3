/*
 * Groups widgets per orientation and stamps each member with the group's numeric id. Widgets can
 * later be matched to their group through their own fields.
 */
package app.analyzer;

import java.util.ArrayList;

import app.constraint.ConstraintWidget;

/**
 * A group of widgets for one orientation (0 horizontal, 1 vertical); each member carries the group id.
 */
public class WidgetVisitor
{

    /**
     * Shared by every instance. Ids count up from 0 in construction order, so the first group gets
     * 0 and the next gets 1, whatever their orientation.
     */
    private static int nextId = 0;
    public final int id = nextId++;
    public final int orientation;
    public final ArrayList<ConstraintWidget> widgets = new ArrayList<>();

    public WidgetVisitor(int orientation)
    {
        this.orientation = orientation;
    }

    /**
     * Adds the widget if absent and stamps it with this group's id; true if it was added.
     */
    public boolean visit(ConstraintWidget widget)
    {
        // Membership is found by a linear identity search. A widget already present keeps its
        // stamp and is not added twice.
        if (widgets.contains(widget))
            return false;
        widgets.add(widget);
        if (orientation == 0)
            widget.horizontalGroup = id;
        else
            widget.verticalGroup = id;
        return true;
    }
}
