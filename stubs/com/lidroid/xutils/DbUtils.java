/*
 * Stands in for xUtils 2's com.lidroid.xutils.DbUtils: stores objects of annotated classes
 * (@Table, @Id, @Column; other non-static fields by their own names) in an Android SQLite
 * database named by a DaoConfig, one table per class, created on first use. Queries go through
 * Selector with bound parameters.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

    private static final Map<String, DbUtils> DAO_MAP = new HashMap<String, DbUtils>();

    private final DaoConfig daoConfig;
    private SQLiteDatabase database;
    private boolean allowTransaction = false;
    private final Set<String> checkedTables = new HashSet<String>();

    private DbUtils(DaoConfig config) {
        this.daoConfig = config;
        this.database = openDatabase(config);
    }

    /** The DbUtils of config's database, opened (again) when needed. */
    public static synchronized DbUtils create(DaoConfig daoConfig) {
        String key = daoConfig.getDbDir() + "/" + daoConfig.getDbName();
        DbUtils dao = DAO_MAP.get(key);
        if (dao == null || dao.database == null || !dao.database.isOpen()) {
            dao = new DbUtils(daoConfig);
            DAO_MAP.put(key, dao);
        }
        return dao;
    }

    public static DbUtils create(Context context) {
        return create(new DaoConfig(context));
    }

    public static DbUtils create(Context context, String dbName) {
        DaoConfig config = new DaoConfig(context);
        config.setDbName(dbName);
        return create(config);
    }

    private static SQLiteDatabase openDatabase(DaoConfig config) {
        SQLiteDatabase db;
        if (!TextUtils.isEmpty(config.getDbDir())) {
            File dir = new File(config.getDbDir());
            if (dir.exists() || dir.mkdirs()) {
                db = SQLiteDatabase.openOrCreateDatabase(new File(dir, config.getDbName()), null);
            } else {
                db = config.getContext().openOrCreateDatabase(config.getDbName(), 0, null);
            }
        } else {
            db = config.getContext().openOrCreateDatabase(config.getDbName(), 0, null);
        }
        int oldVersion = db.getVersion();
        if (oldVersion != config.getDbVersion()) {
            if (oldVersion != 0) {
                // A new version starts from empty tables.
                Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name<>'sqlite_sequence' AND name<>'android_metadata'", null);
                List<String> names = new ArrayList<String>();
                try {
                    while (c.moveToNext()) names.add(c.getString(0));
                } finally {
                    c.close();
                }
                for (String name : names) {
                    db.execSQL("DROP TABLE IF EXISTS \"" + name + "\"");
                }
            }
            db.setVersion(config.getDbVersion());
        }
        return db;
    }

    public DaoConfig getDaoConfig() {
        return daoConfig;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public DbUtils configDebug(boolean debug) {
        return this;
    }

    // ----------------------------------------------------------------- write

    public void save(Object entity) throws DbException {
        begin();
        try {
            insert(entity);
            success();
        } finally {
            end();
        }
    }

    public void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) return;
        begin();
        try {
            for (Object e : entities) {
                insert(e);
            }
            success();
        } finally {
            end();
        }
    }

    public void saveOrUpdate(Object entity) throws DbException {
        begin();
        try {
            replace(entity);
            success();
        } finally {
            end();
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) return;
        begin();
        try {
            for (Object e : entities) {
                replace(e);
            }
            success();
        } finally {
            end();
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        TableInfo t = TableInfo.of(entityType);
        if (!tableExists(t)) return;
        try {
            database.delete(quote(t.name), null, null);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void dropTable(Class<?> entityType) throws DbException {
        TableInfo t = TableInfo.of(entityType);
        try {
            database.execSQL("DROP TABLE IF EXISTS " + quote(t.name));
            checkedTables.remove(t.name);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    // ------------------------------------------------------------------ read

    /** The rows the selector picks, or null when the class has no table yet. */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        TableInfo t = TableInfo.of(selector.getEntityType());
        if (!tableExists(t)) return null;
        List<T> result = new ArrayList<T>();
        Cursor c = null;
        try {
            c = database.query(quote(t.name), null, selector.getWhereClause(), selector.getWhereArgs(),
                    null, null, selector.getOrderBy(), selector.getLimit());
            while (c.moveToNext()) {
                result.add((T) t.read(c));
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (c != null) c.close();
        }
        return result;
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.limit(1));
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        return tableExists(TableInfo.of(entityType));
    }

    public void close() {
        synchronized (DbUtils.class) {
            String key = daoConfig.getDbDir() + "/" + daoConfig.getDbName();
            if (DAO_MAP.get(key) == this) {
                DAO_MAP.remove(key);
            }
        }
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    // --------------------------------------------------------------- helpers

    private void begin() {
        if (allowTransaction) database.beginTransaction();
    }

    private void success() {
        if (allowTransaction) database.setTransactionSuccessful();
    }

    private void end() {
        if (allowTransaction) database.endTransaction();
    }

    private void insert(Object entity) throws DbException {
        TableInfo t = TableInfo.of(entity.getClass());
        createTableIfNeeded(t);
        try {
            long rowId = database.insertOrThrow(quote(t.name), null, t.values(entity));
            t.setAutoId(entity, rowId);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private void replace(Object entity) throws DbException {
        TableInfo t = TableInfo.of(entity.getClass());
        createTableIfNeeded(t);
        try {
            long rowId = database.replaceOrThrow(quote(t.name), null, t.values(entity));
            t.setAutoId(entity, rowId);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private boolean tableExists(TableInfo t) throws DbException {
        if (checkedTables.contains(t.name)) return true;
        Cursor c = null;
        try {
            c = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                    new String[]{t.name});
            boolean exists = c.moveToFirst() && c.getInt(0) > 0;
            if (exists) checkedTables.add(t.name);
            return exists;
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (c != null) c.close();
        }
    }

    private void createTableIfNeeded(TableInfo t) throws DbException {
        if (tableExists(t)) return;
        try {
            database.execSQL(t.createSql());
            checkedTables.add(t.name);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** Where a class is stored: its table, key column and other columns. */
    private static final class TableInfo {
        private static final Map<Class<?>, TableInfo> CACHE = new HashMap<Class<?>, TableInfo>();

        final Class<?> type;
        final String name;
        final Field idField;
        final String idColumn;
        final List<Field> fields = new ArrayList<Field>();
        final List<String> columns = new ArrayList<String>();
        final List<String> defaults = new ArrayList<String>();

        static synchronized TableInfo of(Class<?> type) throws DbException {
            TableInfo t = CACHE.get(type);
            if (t == null) {
                t = new TableInfo(type);
                CACHE.put(type, t);
            }
            return t;
        }

        private TableInfo(Class<?> type) throws DbException {
            this.type = type;
            Table table = type.getAnnotation(Table.class);
            name = table != null && !TextUtils.isEmpty(table.name())
                    ? table.name() : type.getName().replace('.', '_');
            Field id = null;
            String idCol = null;
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                            || f.getAnnotation(Transient.class) != null || sqlType(f.getType()) == null) {
                        continue;
                    }
                    f.setAccessible(true);
                    Id idAnn = f.getAnnotation(Id.class);
                    if (idAnn != null && id == null) {
                        id = f;
                        idCol = TextUtils.isEmpty(idAnn.column()) ? f.getName() : idAnn.column();
                        continue;
                    }
                    Column col = f.getAnnotation(Column.class);
                    fields.add(f);
                    columns.add(col != null && !TextUtils.isEmpty(col.column()) ? col.column() : f.getName());
                    defaults.add(col != null ? col.defaultValue() : null);
                }
            }
            if (id == null) {
                for (int i = 0; i < fields.size(); i++) {
                    String n = fields.get(i).getName();
                    if ("id".equals(n) || "_id".equals(n)) {
                        id = fields.remove(i);
                        idCol = columns.remove(i);
                        defaults.remove(i);
                        break;
                    }
                }
            }
            if (id == null) {
                throw new DbException("the class " + type.getName() + " has no id field");
            }
            idField = id;
            idColumn = idCol;
        }

        boolean autoIncrement() {
            Class<?> t = idField.getType();
            return t == int.class || t == Integer.class || t == long.class || t == Long.class;
        }

        String createSql() {
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name)).append(" (");
            sb.append(quote(idColumn));
            if (autoIncrement()) {
                sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            } else {
                sb.append(' ').append(sqlType(idField.getType())).append(" PRIMARY KEY");
            }
            for (int i = 0; i < fields.size(); i++) {
                sb.append(", ").append(quote(columns.get(i))).append(' ').append(sqlType(fields.get(i).getType()));
                String def = defaults.get(i);
                if (def != null && def.length() > 0) {
                    sb.append(" DEFAULT ").append(literal(def));
                }
            }
            return sb.append(')').toString();
        }

        private static String literal(String def) {
            try {
                Double.parseDouble(def);
                return def;
            } catch (NumberFormatException e) {
                return "'" + def.replace("'", "''") + "'";
            }
        }

        ContentValues values(Object entity) throws DbException {
            ContentValues cv = new ContentValues();
            try {
                Object idValue = idField.get(entity);
                boolean skipId = autoIncrement() && (idValue == null || ((Number) idValue).longValue() == 0);
                if (!skipId) put(cv, idColumn, idValue);
                for (int i = 0; i < fields.size(); i++) {
                    put(cv, columns.get(i), fields.get(i).get(entity));
                }
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
            return cv;
        }

        void setAutoId(Object entity, long rowId) throws DbException {
            if (!autoIncrement() || rowId < 0) return;
            try {
                Object idValue = idField.get(entity);
                if (idValue == null || ((Number) idValue).longValue() == 0) {
                    Class<?> t = idField.getType();
                    if (t == int.class || t == Integer.class) idField.set(entity, (int) rowId);
                    else idField.set(entity, rowId);
                }
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        Object read(Cursor c) throws DbException {
            try {
                java.lang.reflect.Constructor<?> ctor = type.getDeclaredConstructor();
                ctor.setAccessible(true);
                Object entity = ctor.newInstance();
                readField(c, entity, idField, idColumn);
                for (int i = 0; i < fields.size(); i++) {
                    readField(c, entity, fields.get(i), columns.get(i));
                }
                return entity;
            } catch (Exception e) {
                throw new DbException(e);
            }
        }

        private static void readField(Cursor c, Object entity, Field f, String column) throws IllegalAccessException {
            int index = c.getColumnIndex(column);
            if (index < 0) return;
            Class<?> t = f.getType();
            if (c.isNull(index)) {
                if (!t.isPrimitive()) f.set(entity, null);
                return;
            }
            if (t == String.class) f.set(entity, c.getString(index));
            else if (t == int.class || t == Integer.class) f.set(entity, c.getInt(index));
            else if (t == long.class || t == Long.class) f.set(entity, c.getLong(index));
            else if (t == short.class || t == Short.class) f.set(entity, c.getShort(index));
            else if (t == byte.class || t == Byte.class) f.set(entity, (byte) c.getInt(index));
            else if (t == boolean.class || t == Boolean.class) f.set(entity, c.getInt(index) != 0);
            else if (t == float.class || t == Float.class) f.set(entity, c.getFloat(index));
            else if (t == double.class || t == Double.class) f.set(entity, c.getDouble(index));
            else if (t == char.class || t == Character.class) {
                String s = c.getString(index);
                if (s != null && s.length() > 0) f.set(entity, s.charAt(0));
            } else if (t == Date.class) f.set(entity, new Date(c.getLong(index)));
            else if (t == java.sql.Date.class) f.set(entity, new java.sql.Date(c.getLong(index)));
            else if (t == byte[].class) f.set(entity, c.getBlob(index));
        }

        private static void put(ContentValues cv, String column, Object v) {
            if (v == null) cv.putNull(column);
            else if (v instanceof String) cv.put(column, (String) v);
            else if (v instanceof Integer) cv.put(column, (Integer) v);
            else if (v instanceof Long) cv.put(column, (Long) v);
            else if (v instanceof Short) cv.put(column, (Short) v);
            else if (v instanceof Byte) cv.put(column, (Byte) v);
            else if (v instanceof Boolean) cv.put(column, ((Boolean) v) ? 1 : 0);
            else if (v instanceof Float) cv.put(column, (Float) v);
            else if (v instanceof Double) cv.put(column, (Double) v);
            else if (v instanceof Character) cv.put(column, v.toString());
            else if (v instanceof Date) cv.put(column, ((Date) v).getTime());
            else if (v instanceof byte[]) cv.put(column, (byte[]) v);
            else cv.put(column, v.toString());
        }

        static String sqlType(Class<?> t) {
            if (t == String.class || t == char.class || t == Character.class) return "TEXT";
            if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                    || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                    || t == boolean.class || t == Boolean.class || Date.class.isAssignableFrom(t)) return "INTEGER";
            if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
            if (t == byte[].class) return "BLOB";
            return null;
        }
    }

    /** Which database DbUtils opens: its name, version and folder. */
    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private String dbDir;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Context getContext() {
            return context;
        }

        public String getDbName() {
            return dbName;
        }

        public void setDbName(String dbName) {
            if (!TextUtils.isEmpty(dbName)) {
                this.dbName = dbName;
            }
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public String getDbDir() {
            return dbDir;
        }

        public void setDbDir(String dbDir) {
            this.dbDir = dbDir;
        }
    }
}
