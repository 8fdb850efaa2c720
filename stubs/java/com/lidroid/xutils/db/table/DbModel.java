// Stand-in for xUtils 2's DbModel: one result row as column name -> text value.
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import java.util.HashMap;

public class DbModel {
    private final HashMap<String, String> dataMap = new HashMap<String, String>();

    /** Copies the cursor's current row. */
    public DbModel(Cursor cursor) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            dataMap.put(cursor.getColumnName(i), cursor.getString(i));
        }
    }

    public String getString(String column) {
        return dataMap.get(column);
    }

    public int getInt(String column) {
        String v = dataMap.get(column);
        return v == null ? 0 : (int) Double.parseDouble(v);
    }

    public HashMap<String, String> getDataMap() {
        return dataMap;
    }
}
