/*
 * Builds the SQL text of an AVG aggregate over the column held by the base class.
 */
package app.database.aggregate;

public class AvgFunction  extends  AggregateFunction{
        public AvgFunction(String column) {
            super(column);
        }

        @Override
        public String toSql() {
            return String.format("AVG(%s)", getColumn());
        }
}
