package app.constraint;

/**
 * A guide line the other widgets align to; it is never measured.
 */
public class Guideline extends ConstraintWidget
{
}
