/*
 * Turns an entity into an Android ContentValues row using reflection. Each field annotated with
 * Column, except the one named nonInsertedField, is read from the entity and stored under its
 * field name. putValue stores ints, longs, doubles, floats, strings and byte arrays natively. Any
 * other type is serialized to JSON text with Gson, which is the form CursorReader parses back.
 */
package app.database;

import android.content.ContentValues;

import app.database.orm.model.DbItem;

import com.google.gson.Gson;

import java.lang.reflect.Field;

public class ContentValuesBuilder<T extends DbItem> {
    public ContentValues toContentValues(String nonInsertedField, T entity, Field[] fields) {
        ContentValues cv = new ContentValues();
        for (Field field : fields) {
            // nonInsertedField must not be null, because equals is called on it. If a field is not
            // accessible, get throws IllegalAccessException; the error is only printed and that
            // one field is left out of the row.
            if (field.getAnnotation(Column.class) != null && !nonInsertedField.equals(field.getName())) {
                try {
                    putValue(cv, field.getName(), field.getType(), field.get(entity));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return cv;
    }

    public void putValue(ContentValues cv, String fieldName, Class type, Object value) {
        if (type == Integer.class || type == Integer.TYPE) {
            cv.put(fieldName, (Integer) value);
        } else if (type == Long.class || type == Long.TYPE) {
            cv.put(fieldName, (Long) value);
        } else if (type == Double.class || type == Double.TYPE) {
            cv.put(fieldName, (Double) value);
        } else if (type == Float.class || type == Float.TYPE) {
            cv.put(fieldName, (Float) value);
        } else if (type == String.class) {
            cv.put(fieldName, (String) value);
        } else if (type == byte[].class) {
            cv.put(fieldName, (byte[]) value);
        } else {
            // Gson writes a null value as the text null, not as SQL NULL.
            cv.put(fieldName, new Gson().toJson(value));
        }
    }
}
