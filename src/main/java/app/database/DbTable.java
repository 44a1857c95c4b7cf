package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.database.clause.EqualsClause;
import app.database.orm.model.DbItem;
import app.database.query.QueryBuilder;
import app.database.query.SelectQuery;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helper class to work with database table.
 * 데이터베이스의 table과 관련있정 얘기에 대한 작업
 */
public abstract class DbTable<T extends DbItem> {

    public static final String TAG = "DataDB";

    public static final String PRIMARY_KEY_NAME = "_id";

    private Context context;

    private CursorReader dbItemCreator = new CursorReader<T>();
    //table에서 cursor읽을 수 있는 class의 object

    private ContentValuesBuilder contentValuesCreator = new ContentValuesBuilder<T>();
    //contentvalues를 만들는 class의 object

    private SqlTypeMapper sqlTypeConverter = new SqlTypeMapper();
    //java type와 sql type를 연결해주는 class의 object

    private StringFormatter columnDefGenerator  = new StringFormatter();
    //column 정의 문자열을 만들어주는 class의 object
    public DbTable(Context context) {
        // The constructor touches the database, so building a table object may create the table or
        // add columns before any other call.
        this.context = context;
        // Runs after context is set because getDB() needs it; subclasses must return the table
        // name and item class before their own fields are initialised.
        updateDatabase();
    }

    public abstract String getTableName();

    public Context getContext(){
        return context;
    }

    public void setContentValuesCreator(ContentValuesBuilder contentValuesCreator) {
        this.contentValuesCreator = contentValuesCreator;
    }

    public void setDbItemCreator(CursorReader dbItemCreator) {
        this.dbItemCreator = dbItemCreator;
    }


   //DbItem의 getClass를 표함함
    protected abstract Class<T> getItemClass();

    /**
     * Every call goes through the shared helper instance; nothing here closes the returned
     * database.
     */
    protected SQLiteDatabase getDB(){
        return DatabaseHelper.getInstance(getContext()).getWritableDatabase();
    }

    public void setSqlTypeConverter(SqlTypeMapper sqlTypeConverter) {
        this.sqlTypeConverter = sqlTypeConverter;
    }

    public void setColumnDefGenerator(StringFormatter columnDefGenerator) {
        this.columnDefGenerator = columnDefGenerator;
    }

    public String getCreateTableSql(){
        //complete sql query statement for creating table으로 만드는 코드
        Field[] fields = getDBItemFields();
        boolean first = true;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CREATE TABLE ");
        stringBuilder.append(getTableName());
        stringBuilder.append(" (");

        // The primary key is always in.
        stringBuilder.append(PRIMARY_KEY_NAME).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        // Only fields carrying Column become columns; a field named _id is skipped because the key
        // column is already written.
        for (Field field : fields) {
            if(field.getAnnotation(Column.class) != null){
                if(PRIMARY_KEY_NAME.equals(field.getName())){
                    // If the field name is _id let is skip.
                    continue;
                }
                // The separator goes before every column but the first, so with no annotated
                // fields the statement ends with a trailing ", " before ")".
                if(!first){
                    stringBuilder.append(", ");
                }else {
                    first = false;
                }

                String name = field.getName();
                String type = sqlTypeConverter.getSqlType(field.getType());
                //database의 column name, column type을 넣음
                stringBuilder.append(columnDefGenerator.format(name, type));
            }
        }
        stringBuilder.append(");");
        Log.i("DataDB", "Create table sql: " + stringBuilder.toString());
        return  stringBuilder.toString();
    }

    /**
     * Reads every row of the cursor; an empty cursor gives an empty list. The caller keeps
     * ownership and must close the cursor.
     */
    private List<T> get(Cursor cursor) {
        //current position 을 the first row 로 이동한다.
        //만약 빈 cursor를 pass한다면, moveToFirst()는 false를 리턴한다.
        cursor.moveToFirst();
        List<T> result = new ArrayList<T>();
        while (!cursor.isAfterLast()) {
            //다음 row…가 비었을 때, moveToFirst()와 moveToNext()함수는 false를 return한다.
            // 그리고 cursor의 current position은 마지막 entry의 바로 뒤가 된다.
            T item = (T) dbItemCreator.readEntity(cursor, getItemClass(), getDBItemFields());
            result.add(item);
            cursor.moveToNext();
        }

        return result;
    }
    public List<T> get() {
        return get((SelectQuery) null);
    }

    /**
     * A null query selects every column and row. The caller must close the returned cursor.
     */
    public Cursor getCursor(SelectQuery selectQuery) {
        if (selectQuery != null) {
            //cursor : returned by a database query
            return getDB().query(
                    selectQuery.distinct,
                    getTableName(),
                    selectQuery.columns,
                    selectQuery.where,
                    selectQuery.whereArgs,
                    selectQuery.groupBy,
                    selectQuery.getHavingClause(),
                    selectQuery.orderBy,
                    selectQuery.limit
            );
        } else {
            return getDB().query(
                    getTableName(), null, null,
                    null, null, null, null
            );
        }
    }
    public List<T> get(SelectQuery selectQuery){

        Cursor cursor = getCursor(selectQuery);
        // If reading throws, the cursor is not closed.
        List<T> result = get(cursor);
        cursor.close();
        return result;
    }


    /**
     *  Delete all rows from the table.
     *truncate와 같은 역할함
     */
    public void clear() {
        SQLiteDatabase db = getDB();
        int result = db.delete(getTableName(), null, null);
        Log.i(TAG, "CLear count: " + result);
    }

    /**
     * Delete a row in the database.
     *
     * @param item the DbItem to be deleted.  delete할 object
     */
    public void delete(T item) {
        SQLiteDatabase db = getDB();
        // Matches by the item's id; an id with no row deletes nothing and only logs a count of 0.
        int result = db.delete(getTableName(), "_id=?", new String[]{  String.valueOf(item.get_id()   )  });
        Log.i(TAG, "Delete count: " + result);
    }

    /**
     * Delete items from database.
     *
     * @param items the items to be deleted,
     */
    public void delete(List<T> items) {
        SQLiteDatabase db = getDB();
        // One transaction around all deletes, so they commit together. If a delete throws,
        // endTransaction is not reached.
        db.beginTransaction();
        for (T dbItem : items)
            delete(dbItem);
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    public void update(T item) {
        SQLiteDatabase db = getDB();
        int result = db.update(
                getTableName(),
                contentValuesCreator.toContentValues(PRIMARY_KEY_NAME, item, getDBItemFields()),
                PRIMARY_KEY_NAME + "=?",
                new String[] { String.valueOf(item.get_id())}
        );

        Log.i(TAG, "Update count: " + result);
    }


    public void updateOrInsert(T item) {
        // An id of 0 or more counts as possibly stored and is looked up first; a negative id
        // always inserts.
        boolean isIdValid = item.get_id() >= 0;

        if(isIdValid){
            final List<T> tList = get(new QueryBuilder()
                    .where(new EqualsClause(PRIMARY_KEY_NAME, item.get_id()))
                    .build());

            // A lookup followed by a separate write; two writers for the same id between them can
            // both insert.
            if(tList.size() > 0){
                update(item);
            }else{
                insert(item);
            }

        }else {
            insert(item);
        }
    }

    /**
     * Get fields that will be used when create database table, the fields need to have the Column annotation.
     */
    private Field[] getDBItemFields() {
        return DbItem.getFields(getItemClass());
    }

    /**
     * Adds columns for new annotated fields, never drops or alters existing ones, so removed
     * fields leave their columns in place.
     */
    private void updateDatabase() {
        List<String> existingColumns = new ArrayList<String>();
        List<ColumnDef> columns = new ArrayList<ColumnDef>();
        List<ColumnDef> newColumns = new ArrayList<ColumnDef>();

        SQLiteDatabase db = getDB();
        Cursor cursor = null;

        try {

            cursor = db.query(
                    getTableName(),
                    null, // all columns
                    null, null, null, null, null
            );

        } catch (Exception ignore) {
            /**
             * The error will still occur when there is no table in the
             * database.
             */
            Log.i(TAG, "DB not created, create one");
            getDB().execSQL(getCreateTableSql());
            return;
        }

        // Reading columns in existing table - column exists in database.
        final String[] columnNames = cursor.getColumnNames();
        for (String columnName : columnNames) {
            existingColumns.add(columnName);
        }
        // The column names are copied before the cursor is closed, since they are not needed from
        // it afterwards.
        cursor.close();

        final Field[] dbItemFields = getDBItemFields();

        for (Field field : dbItemFields) {
            final Column annotation = field.getAnnotation(Column.class);
            if (annotation == null) continue;

            String columnName = getFieldColumnName(field.getName());
            String type = sqlTypeConverter.getSqlType(field.getType());

            columns.add(new ColumnDef(columnName, type));
        }

        for (ColumnDef columnDef : columns) {
            // Compares names exactly as stored, so a case difference counts as a new column.
            if (!existingColumns.contains(columnDef.name)) {
                newColumns.add(columnDef);
            }
        }

        if (newColumns.size() > 0) {
            Log.i(TAG, "New columns found: " + Arrays.toString(newColumns.toArray()));

            for (ColumnDef newColumn : newColumns) {

                String sql = String.format("ALTER TABLE %s ADD COLUMN %s;",
                        getTableName(), columnDefGenerator.format(newColumn.name, newColumn.type));

                Log.i(TAG, "Alter table: " + sql);
                getDB().execSQL(sql);
            }
            // The probe query above stays prepared with the old columns until it runs again, and the
            // next read of all columns would miss the new ones; so run it once here.
            cursor = db.query(getTableName(), null, null, null, null, null, null);
            cursor.getCount();
            cursor.close();
        }
    }

    /**
     * Insert a new row to the table.
     *
     * @param item the DdItem object to be inserted.
     * @return the DbItem with the new id.
     */
    public T insert(T item) {
        //T는 파라미터로보내진 item의 type을 의미

        SQLiteDatabase db = getDB();
        // Throws on a failed insert instead of returning -1, so set_id below only gets a real row
        // id.
        long result = db.insertOrThrow(
                getTableName(), null,
                contentValuesCreator.toContentValues(PRIMARY_KEY_NAME, item, getDBItemFields())
        );

        // The id is written back into the same object, which is also returned.
        item.set_id(result); //db 상에 사용되는 id값을 item object에 갱신함

        Log.i(TAG, "Insert result: " + result);

        return item;
    }

    /**
     * Column names are the field names unchanged.
     */
    private String getFieldColumnName(String fieldName) {
        return fieldName;
    }

    // 새로 추가할 수 있는 column의 이름과 sql type
    private static class ColumnDef {
        String name;
        String type;

        ColumnDef(String name, String type) {
            this.name = name;
            this.type = type;
        }

        @Override
        public String toString() {
            return String.format("%s: %s", name, type);
        }
    }

}
