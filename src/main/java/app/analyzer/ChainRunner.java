/*
 * Collects a widget into one WidgetVisitor, and recursively adds the children of any group widget
 * beneath it. The caller's list gets that visitor registered only once. Recursion continues only
 * through children the visitor newly accepted, so each widget is walked once.
 */
package app.analyzer;

import java.util.ArrayList;

import app.constraint.ConstraintWidget;
import app.constraint.WidgetGroup;

/**
 * Puts a widget, and the children of a group widget, into one group, and lists the group.
 */
public class ChainRunner
{

    public static WidgetVisitor run(ConstraintWidget widget, int orientation, ArrayList<WidgetVisitor> groups, WidgetVisitor group)
    {
        if (!groups.contains(group))
            groups.add(group);
        // This visit matters only for the top widget. A child reached by recursion was already
        // visited by the loop, so here it returns false and changes nothing.
        group.visit(widget);
        if (widget instanceof WidgetGroup)
        {
            WidgetGroup widgetGroup = (WidgetGroup) widget;
            for (int i = 0; i < widgetGroup.childCount; i++)
            {
                //只对新加入的子控件继续查找，避免重复
                if (group.visit(widgetGroup.children[i]))
                    run(widgetGroup.children[i], orientation, groups, group);
            }
        }
        return group;
    }
}
