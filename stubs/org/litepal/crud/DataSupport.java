/*
 * Stand-in for LitePal (org.litepal), which no registry reached here serves: the base of a mapped
 * class. Every non-static field that is not marked @Column(ignore = true) is a column named by the
 * field in lower case.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataSupport {

    private long baseObjId;

    protected long getBaseObjId() {
        return baseObjId;
    }

    /**
     * conditions[0] is the where clause, the rest its arguments.
     */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    /**
     * Updates the rows that match the conditions (all rows when none are given) from this
     * object's fields, or inserts a row when none matches. False when the database refuses.
     */
    public boolean saveOrUpdate(String... conditions) {
        SQLiteDatabase db = LitePal.getDatabase();
        String table = tableName(getClass());
        ClusterQuery query = new ClusterQuery(conditions);
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                String name = field.getName().toLowerCase();
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        try (Cursor cursor = db.query(table, new String[]{"id"}, query.mWhere, query.mArgs, null, null, null)) {
            if (cursor.moveToFirst()) {
                baseObjId = cursor.getLong(0);
                return db.update(table, values, query.mWhere, query.mArgs) > 0;
            }
        }
        long id = db.insert(table, null, values);
        if (id == -1) {
            return false;
        }
        baseObjId = id;
        return true;
    }

    public static String tableName(Class<?> cls) {
        return cls.getSimpleName().toLowerCase();
    }

    public static String createTableSql(Class<?> cls) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(cls)
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(cls)) {
            Class<?> type = field.getType();
            sql.append(", ").append(field.getName().toLowerCase()).append(type == String.class ? " TEXT"
                    : type == float.class || type == double.class ? " REAL" : " INTEGER");
            Column column = field.getAnnotation(Column.class);
            if (column != null && column.unique()) {
                sql.append(" UNIQUE");
            }
            if (column != null && !column.defaultValue().isEmpty()) {
                sql.append(" DEFAULT '").append(column.defaultValue().replace("'", "''")).append('\'');
            }
        }
        return sql.append(')').toString();
    }

    static List<Field> columns(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != DataSupport.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()
                        && (column == null || !column.ignore())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    public static class ClusterQuery {

        private final String mWhere;
        private final String[] mArgs;

        ClusterQuery(String[] conditions) {
            mWhere = conditions.length > 0 ? conditions[0] : null;
            mArgs = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        }

        /**
         * The matching rows, each made with the class's no-argument constructor and then filled
         * from its columns.
         */
        public <T> List<T> find(Class<T> cls) {
            List<T> result = new ArrayList<>();
            try (Cursor cursor = LitePal.getDatabase().query(tableName(cls), null, mWhere, mArgs, null, null, null)) {
                Constructor<T> constructor = cls.getDeclaredConstructor();
                constructor.setAccessible(true);
                while (cursor.moveToNext()) {
                    T row = constructor.newInstance();
                    ((DataSupport) row).baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                    // Only String fields and primitive int, long, boolean, float and double fields
                    // are read back. A field of any other type keeps what the constructor gave it,
                    // whereas LitePal also fills wrapper types such as Integer and Date fields.
                    for (Field field : columns(cls)) {
                        int index = cursor.getColumnIndex(field.getName().toLowerCase());
                        Class<?> type = field.getType();
                        if (index < 0 || cursor.isNull(index)) {
                            continue;
                        } else if (type == String.class) {
                            field.set(row, cursor.getString(index));
                        } else if (type == int.class) {
                            field.setInt(row, cursor.getInt(index));
                        } else if (type == long.class) {
                            field.setLong(row, cursor.getLong(index));
                        } else if (type == boolean.class) {
                            field.setBoolean(row, cursor.getInt(index) != 0);
                        } else if (type == float.class) {
                            field.setFloat(row, cursor.getFloat(index));
                        } else if (type == double.class) {
                            field.setDouble(row, cursor.getDouble(index));
                        }
                    }
                    result.add(row);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return result;
        }
    }
}
