/*
 * Keeps child widgets in an ArrayList and moves a widget between containers by appending it here,
 * detaching it from its old parent and then reparenting it. reset and updateWith act on the
 * container first or last and cover every listed child, and updateChildrenRecursively descends
 * only into nested containers.
 */
package app.constraint;

import java.util.ArrayList;

import app.solver.SolverCache;

public class WidgetContainer extends ConstraintWidget
{

    //容器的所有子控件都保存到这个列表内
    public ArrayList<ConstraintWidget> items = new ArrayList<ConstraintWidget>();

    public void addItem(ConstraintWidget item)
    {
        //向这个容器内添加view
        items.add(item);

        //通知其父容器  （我的父容器）  移除我
        if (item.getParent() != null)
        {
            // The old parent must be a WidgetContainer for this cast. Its removeItem also calls
            // reset on the item before setParent(this) runs.
            WidgetContainer oldParent = (WidgetContainer) item.getParent();
            oldParent.removeItem(item);
        }

        //将我的父容器 设定为当前对象
        item.setParent(this);
    }


    public ArrayList<ConstraintWidget> getItems()
    {
        return items;
    }

    public void updateChildrenRecursively()
    {
        //防空
        if (items == null)
            return;

        //遍历所有视图，如果还是容器，递归更新子容器
        int count = items.size();
        for (int i = 0; i < count; i++)
        {
            ConstraintWidget widget = items.get(i);
            // Only nested containers are visited; leaf widgets get no update on this path.
            if (widget instanceof WidgetContainer)
            {
                WidgetContainer container = (WidgetContainer) widget;
                container.updateChildrenRecursively();
            }
        }
    }

    public void removeItem(ConstraintWidget widget)
    {
        items.remove(widget);
        // The widget is reset even if it was not in the list.
        widget.reset();
    }

    public void clearItems()
    {
        items.clear();
    }

    @Override
    public void reset()
    {
        items.clear();
        super.reset();
    }

    /**
     * 更新当前容器及其所有子控件
     *
     * @param system 同时传给所有子控件
     */
    @Override
    public void updateWith(SolverCache system)
    {
        // The container itself is updated first, then each child in list order with the same
        // cache.
        super.updateWith(system);
        int count = items.size();
        for (int i = 0; i < count; i++)
        {
            ConstraintWidget widget = items.get(i);
            widget.updateWith(system);
        }
    }
}
