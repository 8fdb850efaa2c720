// Stand-in for xUtils 2's Selector: which model class to read, with its condition and order.
package com.lidroid.xutils.db.sqlite;

public class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder where) {
        this.where = where;
        return this;
    }

    public Selector where(String column, String op, Object value) {
        return where(WhereBuilder.b(column, op, value));
    }

    /**
     * With no condition set yet, this stub starts one, whereas xUtils 2 calls and() on a null
     * WhereBuilder and throws.
     */
    public Selector and(String column, String op, Object value) {
        return where == null ? where(column, op, value) : where(where.and(column, op, value));
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy = (orderBy == null ? "" : orderBy + ", ") + "\"" + column + "\"" + (desc ? " DESC" : "");
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public WhereBuilder getWhereBuilder() {
        return where;
    }

    public String getOrderBy() {
        return orderBy;
    }
}
