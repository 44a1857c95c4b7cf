package app.database.query;

import java.util.Arrays;

/**
 * Helper class to build select query with order by, group by, having
 */

public class SelectQuery {
    /**
     * query 원하는 column
     */
    public String [] columns;

    public boolean distinct; //distinct selects unique data

    public String where;

    public String [] whereArgs;

    public String orderBy;

    public String having;

    public String groupBy;

    public String limit;

    public String [] havingArgs;

    /**
     * Having 관련 하위 method
     * @return having clause
     */


    public String getHavingClause(){
        // Returns null when having is null or empty.
        return bindArgs(having, havingArgs);
    }

    public String getWhereClause(){
        return bindArgs(where, whereArgs);
    }


    /**
     *  @param where selection condition
     * @param whereArgs ?에 채워 넣을 값
     * @return args가 채워진 clause
     */

    private String bindArgs(String where, String[] whereArgs){
        //checking valid args
        if( where == null || where.length() <= 0 ) return null;

        StringBuilder stringBuilder = new StringBuilder(where);
        int startIndex = 0;
        int argIndex = 0;
        while(true){
            startIndex = stringBuilder.indexOf("?", startIndex);//complete sql query에서 ?은 params를 받을 때만 쓸 수 있다.
            if(startIndex < 0){
                break;
            }else {
                // 앞에 '\'가 있는 ?는 건너뜀
                if(startIndex <=0 || stringBuilder.charAt(startIndex - 1) != '\\'){
                    final String replaceValue = quote(whereArgs[argIndex++]);
                    stringBuilder.replace(startIndex, startIndex+1, replaceValue);
                    // Scanning resumes after the inserted text so a ? inside a value is not
                    // replaced again.
                    startIndex += replaceValue.length();
                }else {
                    startIndex++;
                }
            }
        }
        return stringBuilder.toString();
    }

    private String quote(String string){
        return string.replaceAll("\"", "\\\"")
                .replaceAll("\\\\\"", "\\\"");
    }

    /**
     * complete sql query string화시킨 selectquery
     */

    public String toSql(){
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ");
        if(distinct){
            builder.append("DISTINCT ");
        }
        if(columns != null && columns.length > 0){
            // Arrays.toString gives brackets, e.g. {"a","b"} becomes "[a, b]".
            builder.append(Arrays.toString(columns));
        }else builder.append("*");

        // The text carries a literal "[TABLE_NAME]" placeholder; no table name is filled in here.
        builder.append(" FROM [TABLE_NAME]");

        if(where != null && where.length() > 0 ){
            builder.append(" WHERE ");
            builder.append(bindArgs(where, whereArgs));
        }

        if(groupBy != null && groupBy.length() > 0){
            builder.append(" GROUP BY ");
            builder.append(groupBy);
        }

        if(having != null && having.length() > 0){
            builder.append(" HAVING ");
            builder.append(bindArgs(having, havingArgs));
        }

        if(orderBy != null && orderBy.length() > 0){
            builder.append(" ORDER BY ");
            builder.append(orderBy);
        }

        if(limit != null && limit.length() > 0){
            builder.append(" LIMIT ");
            builder.append(limit);
        }

        builder.append(';');

        return builder.toString();
    }
}
