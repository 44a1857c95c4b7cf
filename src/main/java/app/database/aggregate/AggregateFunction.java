package app.database.aggregate;

/**
 * Aggregation functions
 * Aggregate function과 함께 쓰는 group by
 */
public abstract class AggregateFunction {
    /**
     * Column name inserted into the SQL text as given, not quoted.
     */
    private String column;

    public AggregateFunction(String column) {
        this.column = column;
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public abstract String toSql();
}
