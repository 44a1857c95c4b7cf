/*
 * Collects selection and having clauses plus query options into one SelectQuery through chained
 * calls. where() and havingClause() choose which list later clauses go to, and and(), or() and
 * not() append to that chosen list with their operator. build() then joins each list in order into
 * SQL text and gathers each clause's argument string. Those results are written into the
 * SelectQuery that build() returns.
 */
package app.database.query;

import app.database.clause.Clause;
import app.database.clause.HavingClause;

import java.util.ArrayList;

/**
 * Builder class to build SelectQuery.
 * */
public class QueryBuilder {
    private StringBuilder builder;
    private SelectQuery query;
    /**
     * Points at whereClauses or havingClauses, whichever list the last where() or havingClause()
     * call picked; and/or/not append here.
     */
    private ArrayList<Clause> currentClauses;

    private ArrayList<Clause> whereClauses;
    private ArrayList<String> args;

    private ArrayList<Clause> havingClauses;

    public QueryBuilder() {
        builder = new StringBuilder();
        query = new SelectQuery();
        whereClauses = new ArrayList<Clause>();
        args = new ArrayList<String>();

        havingClauses = new ArrayList<Clause>();
    }



    public QueryBuilder and(final Clause clause) {
        addClause(clause, BoolOperator.and);// oprator and
        return this;
    }
    /**
     * The clause is later joined as " and not ", so it excludes rows rather than standing alone.
     */
    public QueryBuilder not(final Clause clause) {
        addClause(clause, BoolOperator.not);

        return this;
    }

    public QueryBuilder or(final Clause clause) {
        addClause(clause, BoolOperator.or);
        return this;
    }
    /**
     * Passing a null operator marks this clause as one that gets no connector when it comes first
     * in the list.
     */
    public QueryBuilder where(final Clause selectionClause) {
        currentClauses = whereClauses;
        addClause(selectionClause,null); // no oprator
        return this;
    }


    public QueryBuilder having(String having) {
        query.having = having;
        return this;
    }


    /**
     * Switches the target list, so any and/or/not calls after this one add having clauses, not
     * where clauses.
     */
    public QueryBuilder havingClause(Clause clause) {
        currentClauses = havingClauses;
        addClause(clause, null);
        return this;
    }

    public QueryBuilder groupBy(String groupBy) {
        query.groupBy = groupBy;
        return this;
    }

    public QueryBuilder distinct(boolean distinct) {
        query.distinct = distinct;
        return this;
    }


    public QueryBuilder addArg(String arg) {
        args.add(arg);
        return this;
    }

    public QueryBuilder addArgs(String [] args) {
        for (String arg : args)
            addArg(arg);
        return this;
    }

//    it indicates whether the result will be in an ascending or descending order
    public QueryBuilder orderBy(String column, SortOrder sortOrder) {
        // A null column gives a leading space, e.g. orderBy(null, SortOrder.asc) yields " asc";
        // orderBy("name", SortOrder.desc) yields "name desc".
        query.orderBy = String.format("%s %s", column == null ? "" : column, sortOrder);
        return this;
    }

    /**
     * Written as "offset,count", so limit(20, 10) stores "20,10", which skips 20 rows and returns
     * 10.
     */
    public QueryBuilder limit(int offset, int rowCount) {
        query.limit = String.format("%s,%s", offset, rowCount);
        return this;
    }

    public QueryBuilder limit(int rowCount) {
        query.limit = String.valueOf(rowCount);
        return this;
    }

    /**
     * The operator is stored on the clause itself, so build() reads it back from each clause when
     * joining.
     */
    private void addClause(final Clause clause, BoolOperator boolOperator) {
        clause.setOperator(boolOperator);
        // Clauses added before any where() or havingClause() call fall into the where list.
        if(currentClauses == null) currentClauses = whereClauses;
        if(currentClauses == whereClauses && clause instanceof HavingClause){
            if(((HavingClause) clause).getHaving() != null){
                throw new IllegalArgumentException("Selection clause can not have having method");
            }
        }
        currentClauses.add(clause);

    }

    /**
     * Fills and returns the same SelectQuery object on each call, overwriting where, whereArgs and
     * havingArgs.
     */
    public SelectQuery build() {
        boolean firstWhere = true;
        StringBuilder whereBuilder = new StringBuilder();
        ArrayList<String> whereArgs = new ArrayList<String>();
        String currentArgs;
        for(Clause clause : whereClauses){
            if(!firstWhere){
                // "not" is written as " and not ", while "and" and "or" are written using their
                // enum names, e.g. " or ".
                if(clause.getOperator() == BoolOperator.not){
                    whereBuilder.append(" and not ");
                } else if(clause.getOperator() != null){
                    whereBuilder.append(' ').append(clause.getOperator()).append(' ');
                }
            }
            whereBuilder.append(clause.toSql());
            // Each clause contributes at most one argument string, which is added in clause order
            // to match its placeholders.
            currentArgs = clause.getArgs();
            if(currentArgs != null){
                whereArgs.add(clause.getArgs());
            }
            firstWhere = false;
        }

        query.where = whereBuilder.toString();
        query.whereArgs = whereArgs.toArray(new String[whereArgs.size()]);






        boolean firstHaving = true;
        StringBuilder havingBuilder = new StringBuilder();
        ArrayList<String> havingArgs = new ArrayList<String>();
        for (Clause clause : havingClauses){
            if(!firstHaving){
                if(clause.getOperator() == BoolOperator.not){
                    havingBuilder.append(" and not ");
                } else if(clause.getOperator() != null){
                    havingBuilder.append(' ').append(clause.getOperator()).append(' ');
                }
            }

            havingBuilder.append(clause.toSql());
            currentArgs = clause.getArgs();
            if(currentArgs != null){
                havingArgs.add(clause.getArgs());
            }
            firstHaving = false;
        }

        // An empty having list keeps anything set earlier through having(String).
        if(!havingClauses.isEmpty()){
            query.having = havingBuilder.toString();
        }
        // Always set, so a query with no having clauses gets an empty array rather than null.
        query.havingArgs = havingArgs.toArray(new String[havingArgs.size()]);

        return query;
    }
}
