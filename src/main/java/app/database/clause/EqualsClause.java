package app.database.clause;

/**
 * Condition "column=?" with the value as its argument.
 */
public class EqualsClause extends Clause {
    private String column;
    private Object value;

    public EqualsClause(String column, Object value) {
        this.column = column;
        this.value = value;
    }

    @Override
    public String toSql() {
        // For example column "_id" gives "_id=?".
        return column + "=?";
    }

    @Override
    public String getArgs() {
        // A null value becomes the text "null", so this class never returns null from getArgs.
        return String.valueOf(value);
    }
}
