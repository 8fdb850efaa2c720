// Stand-in for xUtils 2's DbUtils (an ORM over android.database.sqlite).
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A small ORM over android.database.sqlite. A model class maps to the table its @Table names (else its
 * class name); its non-static, non-transient fields of simple types map to columns of the same name;
 * the @Id field (else one named "id" or "_id") is the primary key, generated unless it carries
 * @NoAutoIncrement or is not an integer.
 */
public class DbUtils {
    private static final HashMap<String, DbUtils> OPEN = new HashMap<String, DbUtils>();
    private static final HashMap<Class<?>, Meta> METAS = new HashMap<Class<?>, Meta>();

    private final SQLiteDatabase db;
    private final Set<String> tables = new HashSet<String>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context) {
        return create(context, "xutils.db");
    }

    public static DbUtils create(Context context, String dbName) {
        return open(context.getDatabasePath(dbName));
    }

    public static DbUtils create(Context context, String dbDir, String dbName) {
        return open(new File(dbDir, dbName));
    }

    private static synchronized DbUtils open(File file) {
        DbUtils utils = OPEN.get(file.getAbsolutePath());
        if (utils == null || !utils.db.isOpen()) {
            file.getParentFile().mkdirs();
            utils = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null));
            OPEN.put(file.getAbsolutePath(), utils);
        }
        return utils;
    }

    public void createTableIfNotExist(Class<?> type) throws DbException {
        table(type);
    }

    /**
     * Besides inserting, this stub writes the generated key back into the entity's id field. In
     * xUtils, save leaves that field as it was, and only saveBindingId assigns the new key.
     */
    public void save(Object entity) throws DbException {
        insert(entity, false);
    }

    public void saveAll(List<?> entities) throws DbException {
        for (Object entity : entities) {
            save(entity);
        }
    }

    /** Inserts, or replaces the row with the same primary key. A generated key still 0 means a new row. */
    public void saveOrUpdate(Object entity) throws DbException {
        Meta m = table(entity.getClass());
        insert(entity, m.id != null && !(m.autoId && isZero(get(m.id, entity))));
    }

    /**
     * An entity whose key value is null here updates the rows whose key IS NULL. xUtils instead
     * throws DbException when the id value is null.
     */
    public void update(Object entity, String... columns) throws DbException {
        Meta m = table(entity.getClass());
        update(entity, WhereBuilder.b(m.requireId(), "=", get(m.id, entity)), columns);
    }

    /** Writes the named columns (all but the key when none are named) to the rows the condition selects. */
    public void update(Object entity, WhereBuilder where, String... columns) throws DbException {
        Meta m = table(entity.getClass());
        List<String> only = Arrays.asList(columns);
        StringBuilder sql = new StringBuilder("UPDATE \"" + m.table + "\" SET ");
        List<Object> args = new ArrayList<Object>();
        for (Map.Entry<String, Field> e : m.columns.entrySet()) {
            if (only.isEmpty() ? e.getValue() != m.id : only.contains(e.getKey())) {
                sql.append('"').append(e.getKey()).append("\"=?,");
                args.add(get(e.getValue(), entity));
            }
        }
        sql.setLength(sql.length() - 1);
        run(where(sql, where, args), args, false);
    }

    public void updateAll(List<?> entities, String... columns) throws DbException {
        for (Object entity : entities) {
            update(entity, columns);
        }
    }

    /**
     * An entity whose key value is null here deletes the rows whose key IS NULL. xUtils instead
     * throws DbException when the id value is null.
     */
    public void delete(Object entity) throws DbException {
        Meta m = table(entity.getClass());
        delete(entity.getClass(), WhereBuilder.b(m.requireId(), "=", get(m.id, entity)));
    }

    public void delete(Class<?> type, WhereBuilder where) throws DbException {
        List<Object> args = new ArrayList<Object>();
        run(where(new StringBuilder("DELETE FROM \"" + table(type).table + "\""), where, args), args, false);
    }

    public void deleteAll(Class<?> type) throws DbException {
        delete(type, null);
    }

    public void deleteAll(List<?> entities) throws DbException {
        for (Object entity : entities) {
            delete(entity);
        }
    }

    public <T> T findById(Class<T> type, Object idValue) throws DbException {
        return findFirst(Selector.from(type).where(table(type).requireId(), "=", idValue));
    }

    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = (List<T>) query(selector, " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** Raw, as callers both assign it to List<Model> and cast it. */
    @SuppressWarnings("rawtypes")
    public List findAll(Selector selector) throws DbException {
        return query(selector, "");
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Class<T> type) throws DbException {
        return findAll(Selector.from(type));
    }

    public long count(Selector selector) throws DbException {
        List<Object> args = new ArrayList<Object>();
        String sql = where(new StringBuilder("SELECT COUNT(*) FROM \"" + table(selector.getEntityType()).table + "\""),
                selector.getWhereBuilder(), args);
        DbModel row = findDbModelFirst(new SqlInfo(sql, args.toArray()));
        return row == null ? 0 : Long.parseLong(row.getString(row.getDataMap().keySet().iterator().next()));
    }

    public DbModel findDbModelFirst(SqlInfo sqlInfo) throws DbException {
        List<DbModel> rows = findDbModelAll(sqlInfo);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public List<DbModel> findDbModelAll(SqlInfo sqlInfo) throws DbException {
        List<DbModel> rows = new ArrayList<DbModel>();
        try {
            Cursor c = db.rawQuery(sqlInfo.sql, strings(sqlInfo.bindArgs));
            try {
                while (c.moveToNext()) {
                    rows.add(new DbModel(c));
                }
            } finally {
                c.close();
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
        return rows;
    }

    public void execNonQuery(String sql) throws DbException {
        execNonQuery(new SqlInfo(sql));
    }

    public void execNonQuery(SqlInfo sqlInfo) throws DbException {
        run(sqlInfo.sql, Arrays.asList(sqlInfo.bindArgs), false);
    }

    /** The stored form of a value: booleans as 0/1, dates as epoch milliseconds, chars as text. */
    public static Object toDb(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        return value instanceof Character ? value.toString() : value;
    }

    private synchronized Meta table(Class<?> type) throws DbException {
        Meta m = meta(type);
        if (tables.add(m.table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + m.table + "\" (");
            for (Map.Entry<String, Field> e : m.columns.entrySet()) {
                sql.append('"').append(e.getKey()).append("\" ").append(sqlType(e.getValue().getType()))
                        .append(e.getValue() != m.id ? "" : m.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY").append(',');
            }
            sql.setCharAt(sql.length() - 1, ')');
            try {
                db.execSQL(sql.toString());
            } catch (RuntimeException e) {
                tables.remove(m.table);
                throw new DbException(e);
            }
        }
        return m;
    }

    private void insert(Object entity, boolean replace) throws DbException {
        Meta m = table(entity.getClass());
        boolean withId = replace || !m.autoId;
        StringBuilder sql = new StringBuilder(replace ? "INSERT OR REPLACE INTO \"" : "INSERT INTO \"").append(m.table).append("\" (");
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        for (Map.Entry<String, Field> e : m.columns.entrySet()) {
            if (withId || e.getValue() != m.id) {
                sql.append('"').append(e.getKey()).append("\",");
                marks.append("?,");
                args.add(get(e.getValue(), entity));
            }
        }
        sql.setLength(sql.length() - 1);
        marks.setLength(marks.length() - 1);
        long row = run(sql + ") VALUES (" + marks + ")", args, true);
        if (!withId) {
            set(m.id, entity, m.id.getType() == long.class || m.id.getType() == Long.class ? (Object) row : (Object) (int) row);
        }
    }

    private List<Object> query(Selector selector, String limit) throws DbException {
        Meta m = table(selector.getEntityType());
        List<Object> args = new ArrayList<Object>();
        String sql = where(new StringBuilder("SELECT * FROM \"" + m.table + "\""), selector.getWhereBuilder(), args)
                + (selector.getOrderBy() == null ? "" : " ORDER BY " + selector.getOrderBy()) + limit;
        List<Object> result = new ArrayList<Object>();
        try {
            Cursor c = db.rawQuery(sql, strings(args.toArray()));
            try {
                while (c.moveToNext()) {
                    Object entity = m.constructor.newInstance();
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        Field f = m.columns.get(c.getColumnName(i));
                        if (f != null && !c.isNull(i)) {
                            f.set(entity, fromDb(c, i, f.getType()));
                        }
                    }
                    result.add(entity);
                }
            } finally {
                c.close();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return result;
    }

    private static String where(StringBuilder sql, WhereBuilder where, List<Object> args) {
        if (where != null && where.getSql().length() > 0) {
            sql.append(" WHERE ").append(where.getSql());
            args.addAll(where.getArgs());
        }
        return sql.toString();
    }

    private long run(String sql, List<Object> args, boolean insert) throws DbException {
        try {
            SQLiteStatement st = db.compileStatement(sql);
            try {
                for (int i = 0; i < args.size(); i++) {
                    DatabaseUtils.bindObjectToProgram(st, i + 1, toDb(args.get(i)));
                }
                return insert ? st.executeInsert() : st.executeUpdateDelete();
            } finally {
                st.close();
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private static String[] strings(Object[] args) {
        String[] s = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object v = toDb(args[i]);
            s[i] = v == null ? null : v.toString();
        }
        return s;
    }

    private static Object get(Field f, Object entity) throws DbException {
        try {
            return toDb(f.get(entity));
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static void set(Field f, Object entity, Object value) throws DbException {
        try {
            f.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static boolean isZero(Object v) {
        return v == null || v instanceof Number && ((Number) v).longValue() == 0;
    }

    private static String sqlType(Class<?> t) {
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return t.isPrimitive() || Number.class.isAssignableFrom(t) && t.getName().startsWith("java.lang.")
                || t == Boolean.class || Date.class.isAssignableFrom(t) ? "INTEGER" : null;
    }

    private static Object fromDb(Cursor c, int i, Class<?> t) {
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        if (t == char.class || t == Character.class) return c.getString(i).charAt(0);
        if (t == byte[].class) return c.getBlob(i);
        if (t == java.sql.Date.class) return new java.sql.Date(c.getLong(i));
        if (t == Date.class) return new Date(c.getLong(i));
        return c.getString(i);
    }

    private static synchronized Meta meta(Class<?> type) throws DbException {
        Meta m = METAS.get(type);
        if (m == null) {
            m = new Meta(type);
            METAS.put(type, m);
        }
        return m;
    }

    private static final class Meta {
        final String table;
        final LinkedHashMap<String, Field> columns = new LinkedHashMap<String, Field>();
        final Constructor<?> constructor;
        Field id;
        String idColumn;
        final boolean autoId;

        Meta(Class<?> type) throws DbException {
            Table t = type.getAnnotation(Table.class);
            table = t != null && t.name().length() > 0 ? t.name() : type.getName().replace('.', '_');
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || sqlType(f.getType()) == null) {
                        continue;
                    }
                    Id idMark = f.getAnnotation(Id.class);
                    String name = idMark != null && idMark.column().length() > 0 ? idMark.column() : f.getName();
                    if (columns.containsKey(name)) {
                        continue;
                    }
                    f.setAccessible(true);
                    columns.put(name, f);
                    if (idMark != null || id == null && (name.equals("id") || name.equals("_id"))) {
                        id = f;
                        idColumn = name;
                    }
                }
            }
            Class<?> k = id == null ? null : id.getType();
            autoId = k != null && id.getAnnotation(NoAutoIncrement.class) == null
                    && (k == int.class || k == Integer.class || k == long.class || k == Long.class);
            try {
                constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                throw new DbException(e);
            }
        }

        String requireId() throws DbException {
            if (id == null) {
                throw new DbException("no id column in " + table);
            }
            return idColumn;
        }
    }
}
