/*
 * Builds the SQL text of a SUM aggregate over the column held by the base class.
 */
package app.database.aggregate;

/**
 *  Sum function aggregate.
 */
public class SumFunction extends AggregateFunction{
    public SumFunction(String column) {
        super(column);
    }

    @Override
    public String toSql() {
        return String.format("SUM(%s)", getColumn());
    }

}
