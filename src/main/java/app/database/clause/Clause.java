package app.database.clause;

import app.database.query.BoolOperator;

/**
 * One condition of a where or having part; QueryBuilder joins the clauses with their operators.
 */
public abstract class Clause {
    /**
     * Set by QueryBuilder; null for the first clause of a list.
     */
    private BoolOperator operator;

    public BoolOperator getOperator() {
        return operator;
    }

    /**
     * Nothing checks this value here, so a clause reused in a second list keeps whichever operator
     * was set last.
     */
    public void setOperator(BoolOperator operator) {
        this.operator = operator;
    }

    /**
     * The condition's SQL text, with a ? in place of its argument.
     */
    public abstract String toSql();

    /**
     * The argument bound to the ? of toSql(), or null when there is none.
     */
    public abstract String getArgs();
}
