/*
 * Stands in for xUtils 2's com.lidroid.xutils.db.sqlite.Selector: a query on the table of one
 * class for DbUtils.findAll, built as SQL with its values as bound parameters.
 */
package com.lidroid.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike xUtils 2's Selector, which renders the whole query as one SQL string with the values
 * written into it, this stub keeps the WHERE text with "?" placeholders and hands the values out
 * separately as strings through getWhereArgs.
 */
public class Selector {

    private final Class<?> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> whereArgs = new ArrayList<Object>();
    private final List<String> orderBy = new ArrayList<String>();
    private int limit = 0;
    private int offset = 0;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public Selector where(String columnName, String op, Object value) {
        where.setLength(0);
        whereArgs.clear();
        appendCondition(null, columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        appendCondition("AND", columnName, op, value);
        return this;
    }

    public Selector or(String columnName, String op, Object value) {
        appendCondition("OR", columnName, op, value);
        return this;
    }

    public Selector orderBy(String columnName) {
        orderBy.add("\"" + columnName + "\"");
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBy.add("\"" + columnName + "\"" + (desc ? " DESC" : ""));
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    private void appendCondition(String conj, String columnName, String op, Object value) {
        if (where.length() > 0 && conj != null) {
            where.append(' ').append(conj).append(' ');
        }
        String o = op.trim().toUpperCase();
        where.append('"').append(columnName).append('"');
        if (value == null) {
            where.append("=".equals(o) ? " IS NULL" : " IS NOT NULL");
            return;
        }
        if ("IN".equals(o) || "NOT IN".equals(o)) {
            List<Object> items = new ArrayList<Object>();
            if (value instanceof Iterable) {
                for (Object v : (Iterable<?>) value) items.add(v);
            } else if (value.getClass().isArray()) {
                for (int i = 0; i < Array.getLength(value); i++) items.add(Array.get(value, i));
            } else {
                items.add(value);
            }
            where.append(' ').append(o).append(" (");
            for (int i = 0; i < items.size(); i++) {
                where.append(i == 0 ? "?" : ",?");
                whereArgs.add(toArg(items.get(i)));
            }
            where.append(')');
            return;
        }
        where.append(' ').append(o).append(" ?");
        whereArgs.add(toArg(value));
    }

    private static Object toArg(Object v) {
        if (v instanceof Boolean) return ((Boolean) v) ? 1 : 0;
        if (v instanceof java.util.Date) return ((java.util.Date) v).getTime();
        return v;
    }

    /** The WHERE clause without the keyword, or null when there is none. */
    public String getWhereClause() {
        return where.length() == 0 ? null : where.toString();
    }

    public String[] getWhereArgs() {
        String[] args = new String[whereArgs.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(whereArgs.get(i));
        }
        return args;
    }

    public String getOrderBy() {
        if (orderBy.isEmpty()) return null;
        StringBuilder sb = new StringBuilder();
        for (String o : orderBy) {
            if (sb.length() > 0) sb.append(',');
            sb.append(o);
        }
        return sb.toString();
    }

    public String getLimit() {
        if (limit <= 0) return null;
        return offset > 0 ? offset + "," + limit : String.valueOf(limit);
    }
}
