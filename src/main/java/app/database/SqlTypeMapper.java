/*
 * Maps a Java field type to an SQLite column type: ints and longs to INTEGER, doubles and floats
 * to REAL, byte arrays to BLOB, and strings plus all other types to TEXT, which holds the JSON the
 * builder writes.
 */
package app.database;

public class SqlTypeMapper {
    public String getSqlType(Class type) {
        if (type == Integer.class || type == Integer.TYPE || type == Long.class || type == Long.TYPE) {
            return "INTEGER";
        }
        if (type == Double.class || type == Double.TYPE || type == Float.class || type == Float.TYPE) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return "TEXT";
    }
}
