package app.constraint;

import android.view.View;

import app.solver.LinearSolver;

public class MatchParentSolver
{

    static boolean[] flags = new boolean[3];

    /**
     * @return void
     * @description 关于子布局跟随父布局
     **/
    static void applyMatchParent(ConstraintWidgetContainer container, LinearSolver solver, ConstraintWidget child)
    {
        //设置横向和纵向解析规则为-1
        child.horizontalResolution = -1;
        child.verticalResolution = -1;

        //父布局的横向处理规则 并非 WRAP_CONTENT 的前提下 ，子布局的横向处理规则 是 MATCH_PARENT
        if (container.dimensionBehaviors[0] != ConstraintWidget.DimensionBehaviour.WRAP_CONTENT
                && child.dimensionBehaviors[0] == ConstraintWidget.DimensionBehaviour.MATCH_PARENT)
        {

            //获取子布局左右边界
            int left = child.left.margin;
            // The child spans the parent minus its margins: width 400 with margins 10 and 20 gives
            // left 10 and right 380.
            int right = container.getWidth() - child.right.margin;

            //设置子布局左右边界的solver
            child.left.solverVariable = solver.createVariable(child.left);
            child.right.solverVariable = solver.createVariable(child.right);

            //执行约束
            solver.addEquality(child.left.solverVariable, left);
            solver.addEquality(child.right.solverVariable, right);

            //设置横向解析规则的和横向宽度
            child.horizontalResolution = 2;
            child.setHorizontalDimension(left, right);

        }

        //父布局的竖直方向处理规则 并非 WRAP_CONTENT 的前提下 ，子布局竖直方向上处理方式 是 MATCH_PARENT
        if (container.dimensionBehaviors[1] != ConstraintWidget.DimensionBehaviour.WRAP_CONTENT
                && child.dimensionBehaviors[1] == ConstraintWidget.DimensionBehaviour.MATCH_PARENT)
        {

            //获取子布局上下边界
            int top = child.top.margin;
            int bottom = container.getHeight() - child.bottom.margin;

            //设置子布局上下边界的solver
            child.top.solverVariable = solver.createVariable(child.top);
            child.bottom.solverVariable = solver.createVariable(child.bottom);

            //执行约束
            solver.addEquality(child.top.solverVariable, top);
            solver.addEquality(child.bottom.solverVariable, bottom);

            //基线处理
            if ((child.baselineDistance > 0) || (child.getVisibility() == View.GONE))
            {
                child.baseline.solverVariable = solver.createVariable(child.baseline);
                solver.addEquality(child.baseline.solverVariable, top + child.baselineDistance);
            }

            //设置竖直方向的解析规则 和 竖直方向控件的长度
            child.verticalResolution = 2;
            child.setVerticalDimension(top, bottom);
        }
    }

    /**
     * True only when every bit of flag is set in flags; 0b0110 with 0b0100 gives true,
     * 0b0101 with 0b0110 gives false. A flag of 0 always gives true.
     */
    public static final boolean hasFlag(int flags, int flag)
    {
        return (flags & (flag)) == flag;
    }

}
