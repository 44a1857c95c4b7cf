package app.database.orm.model;

import app.database.Column;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class of the items a DbTable stores; _id is the row's primary key.
 */
public abstract class DbItem {
    /**
     * Negative until the item is inserted; DbTable.insert writes the row id back.
     */
    @Column
    private long _id = -1;

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    /**
     * The fields of the item class and its superclasses up to DbItem, made accessible so the
     * readers and writers can use private fields.
     */
    public static Field[] getFields(Class type) {
        List<Field> fields = new ArrayList<Field>();
        // Walks up from the item class and stops before Object. For Note extends DbItem, Note's
        // fields come first, then _id.
        for (Class c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Applied on every call, to every field found, including fields without @Column.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields.toArray(new Field[fields.size()]);
    }
}
