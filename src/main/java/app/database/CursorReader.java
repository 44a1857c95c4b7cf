/*
 * Builds an entity from the cursor's current row using reflection, reversing ContentValuesBuilder.
 * A new instance comes from the class's no-argument constructor. Each Column-annotated field whose
 * name matches a cursor column is then set from that column. readColumn picks the Cursor getter by
 * field type and parses any other type from JSON text with Gson.
 */
package app.database;

import android.database.Cursor;

import app.database.orm.model.DbItem;

import com.google.gson.Gson;

import java.lang.reflect.Field;

public class CursorReader<T extends DbItem> {
    protected T readEntity(Cursor cursor, Class type, Field[] fields) {
        try {
            // Needs an accessible no-argument constructor. If instantiation fails or a field set
            // is refused, the error is printed and null is returned instead of a partly filled
            // entity.
            T entity = (T) (type.newInstance());
            for (Field field : fields) {
                if (field.getAnnotation(Column.class) != null) {
                    int colIndex = cursor.getColumnIndex(field.getName());
                    // getColumnIndex returns -1 for a missing column, so such fields keep the
                    // values set by the constructor.
                    if (colIndex >= 0) {
                        field.set(entity, readColumn(cursor, colIndex, field.getType()));
                    }
                }
            }
            return entity;
        } catch (InstantiationException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Object readColumn(Cursor cursor, int colIndex, Class type) {
        // Wrapper and object types get null for SQL NULL. Primitive fields skip this check, since
        // null cannot be set into them, and take whatever the getter returns.
        if (!type.isPrimitive() && cursor.isNull(colIndex)) {
            return null;
        }
        if (type == Integer.class || type == Integer.TYPE) {
            return Integer.valueOf(cursor.getInt(colIndex));
        }
        if (type == Long.class || type == Long.TYPE) {
            return Long.valueOf(cursor.getLong(colIndex));
        }
        if (type == Double.class || type == Double.TYPE) {
            return Double.valueOf(cursor.getDouble(colIndex));
        }
        if (type == Float.class || type == Float.TYPE) {
            return Float.valueOf(cursor.getFloat(colIndex));
        }
        if (type == String.class) {
            return cursor.getString(colIndex);
        }
        if (type == byte[].class) {
            return cursor.getBlob(colIndex);
        }
        // A null text column yields null here rather than going to Gson.
        String json = cursor.getString(colIndex);
        if (json != null) {
            return new Gson().fromJson(json, (Class<Object>) type);
        }
        return null;
    }
}
