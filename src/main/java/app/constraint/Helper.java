/*
 * Contract for widgets that manage a child list and lay it out in a container.
 */
package app.constraint;

/**
 * A widget that holds other widgets and lays them out.
 */
public interface Helper
{

    void applyLayout(ConstraintWidgetContainer container);

    void add(ConstraintWidget widget);

    void removeAllChildren();
}
