/*
 * Builds a CREATE TABLE statement from a class's fields. The column named nonInsertedField becomes
 * an auto-incrementing INTEGER primary key. Every other Column-annotated field then adds a
 * name-and-type pair, with the type chosen by SqlTypeMapper.
 */
package app.database;

import java.lang.reflect.Field;

public class TableSqlBuilder {
    private SqlTypeMapper typeMapper;

    public TableSqlBuilder(SqlTypeMapper typeMapper) {
        this.typeMapper = typeMapper;
    }

    public String createTableSql(String nonInsertedField, String tableName, Field[] fields) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ");
        sql.append(tableName);
        sql.append(" (");
        sql.append(nonInsertedField + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
        // first controls the separators. For example, with key id and fields a of type int and b
        // of type String, the result is CREATE TABLE t (id INTEGER PRIMARY KEY AUTOINCREMENT, a
        // INTEGER, b TEXT);
        boolean first = true;
        for (Field field : fields) {
            if (field.getAnnotation(Column.class) != null && !nonInsertedField.equals(field.getName())) {
                if (!first) {
                    sql.append(", ");
                }
                String name = field.getName();
                Class type = field.getType();
                sql.append(name);
                sql.append(" ");
                sql.append(this.typeMapper.getSqlType(type));
                first = false;
            }
        }
        sql.append(");");
        return sql.toString();
    }
}
