// Stand-in for xUtils 2's WhereBuilder (an AND-joined condition).
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An AND-joined condition, kept with bound values for DbUtils and rendered with quoted literals by
 * toString() for SQL the callers assemble themselves.
 */
public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final StringBuilder text = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().and(column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(" AND ");
            text.append(" AND ");
        }
        String c = "\"" + column + "\" ";
        if (value == null) {
            String s = c + ("=".equals(op) ? "IS NULL" : "IS NOT NULL");
            sql.append(s);
            text.append(s);
        } else {
            Object v = DbUtils.toDb(value);
            sql.append(c).append(op).append(" ?");
            args.add(v);
            text.append(c).append(op).append(' ')
                    .append(v instanceof Number ? v : "'" + v.toString().replace("'", "''") + "'");
        }
        return this;
    }

    /** The condition with ? placeholders. */
    public String getSql() {
        return sql.toString();
    }

    public List<Object> getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
