package app.database.clause;

import app.database.aggregate.AggregateFunction;

/**
 * Condition on an aggregate for the having part, e.g. "SUM(price)=?"; QueryBuilder refuses it
 * in the where part.
 */
public class HavingClause extends EqualsClause {
    private AggregateFunction having;

    public HavingClause(AggregateFunction having, Object value) {
        // The aggregate's SQL is taken once, here, and used as the column text.
        super(having.toSql(), value);
        this.having = having;
    }

    public AggregateFunction getHaving() {
        return having;
    }
}
