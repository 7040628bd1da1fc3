package app.solver;

import java.util.HashMap;

/**
 * Keeps one variable per object and fixes a variable to the value it is made equal to.
 */
public class LinearSolver
{

    public static class Variable
    {
        public int value;
    }

    private final HashMap<Object, Variable> variables = new HashMap<>();

    public Variable createVariable(Object owner)
    {
        Variable variable = variables.get(owner);
        if (variable == null)
        {
            variable = new Variable();
            variables.put(owner, variable);
        }
        return variable;
    }

    public void addEquality(Variable variable, int value)
    {
        variable.value = value;
    }
}
