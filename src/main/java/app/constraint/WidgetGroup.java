/*
 * Holds child widgets in an array that grows as needed, with childCount marking how many slots are
 * used. Adding ignores null and the group itself. copyFrom rebuilds the children through a widget
 * map, applyToChildren hands each child to a visitor and then to chain processing, and
 * findChildGroupId reports the first group id found.
 */
package app.constraint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import app.analyzer.ChainRunner;
import app.analyzer.WidgetVisitor;

public class WidgetGroup extends ConstraintWidget implements Helper
{

    /**
     * 子布局
     */
    public ConstraintWidget[] children = new ConstraintWidget[4];
    /**
     * 子布局数量
     */
    public int childCount = 0;

    @Override
    public void applyLayout(ConstraintWidgetContainer container)
    {

    }

    /**
     * @return void
     * @description 添加视图，数组不够时容量翻倍
     **/
    @Override
    public void add(ConstraintWidget widget)
    {
        // Null and self are dropped, so every slot below childCount holds a widget.
        if (widget == this || widget == null)
        {
            return;
        }
        // The capacity doubles: with 4 slots full, a fifth add copies the array into 8 slots.
        if (childCount + 1 > this.children.length)
        {
            children = Arrays.copyOf(children, this.children.length * 2);
        }
        children[childCount] = widget;
        childCount++;
    }

    @Override
    public void removeAllChildren()
    {
        this.childCount = 0;
        // Clearing the slots drops the references, so no old child stays reachable past
        // childCount.
        Arrays.fill(this.children, null);
    }

    @Override
    public void copyFrom(ConstraintWidget src, HashMap<ConstraintWidget, ConstraintWidget> map)
    {
        super.copyFrom(src, map);
        WidgetGroup group = (WidgetGroup) src;
        // src must be a WidgetGroup. A source child missing from the map maps to null, which add
        // skips, so the copy can end up with fewer children.
        this.childCount = 0;
        int count = group.childCount;
        for (int i = 0; i < count; i++)
        {
            add(map.get(group.children[i]));
        }
    }

    public void applyToChildren(ArrayList<WidgetVisitor> groups, int orientation, WidgetVisitor group)
    {
        int i = 0;

        // Every child is visited first, and only after that does chain processing run for each
        // one, sharing the same groups list and visitor.
        for (; i < this.childCount; i++)
        {
            group.visit(this.children[i]);
        }


        for (i = 0; i < this.childCount; i++)
        {
            ChainRunner.run(children[i], orientation, groups, group);
        }

    }

    /**
     * Returns the first non -1 group id for orientation 0 or 1. It returns -1 when no child has
     * one, or for any other orientation.
     */
    public int findChildGroupId(int orientation)
    {
        int groupId = -1;
        for (int i = 0; i < childCount; i++)
        {
            ConstraintWidget child = children[i];
            if ((orientation == 0) && (child.horizontalGroup != -1))
            {
                groupId = child.horizontalGroup;
                break;
            }
            if ((orientation == 1) && (child.verticalGroup != -1))
            {
                groupId = child.verticalGroup;
                break;
            }
        }
        return groupId;
    }
}
