package app.database.query;

/**
 * Conditional clause relationship.
 */
public enum BoolOperator {
    /**
     * The lowercase names are appended into SQL text by QueryBuilder.build().
     */
    and, //and ->  has to be true both, and any of the criteria is not true if the result will be FALSE instead
    not, //not -> 조건 부정
    or //or ->  and it is enough if one of the criteria is met
}
