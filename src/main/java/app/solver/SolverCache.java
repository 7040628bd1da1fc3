package app.solver;

/**
 * Passed along when the solver variables of a widget tree are reset.
 */
public class SolverCache
{
}
