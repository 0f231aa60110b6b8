// Stand-in for Realm Java 0.8x: a table of rows in memory, with the members the generated proxies
// and the stand-in's Realm call.
package io.realm.internal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Table {

    private final String name;
    private final List<String> columnNames = new ArrayList<String>();
    private final List<ColumnType> columnTypes = new ArrayList<ColumnType>();
    private final Set<Long> searchIndexes = new HashSet<Long>();
    private long primaryKey = -1;
    final List<Row> rows = new ArrayList<Row>();

    Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long addColumn(ColumnType type, String name) {
        columnNames.add(name);
        columnTypes.add(type);
        return columnNames.size() - 1;
    }

    public long getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(long columnIndex) {
        return columnNames.get((int) columnIndex);
    }

    public ColumnType getColumnType(long columnIndex) {
        return columnTypes.get((int) columnIndex);
    }

    /**
     * Returns -1 for an unknown name.
     */
    public long getColumnIndex(String name) {
        return columnNames.indexOf(name);
    }

    public void addSearchIndex(long columnIndex) {
        searchIndexes.add(columnIndex);
    }

    public boolean hasSearchIndex(long columnIndex) {
        return searchIndexes.contains(columnIndex);
    }

    public void setPrimaryKey(String columnName) {
        primaryKey = getColumnIndex(columnName);
    }

    public long getPrimaryKey() {
        return primaryKey;
    }

    /**
     * Returns the index of the first row holding value in that column, or -1.
     */
    public long findFirstLong(long columnIndex, long value) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getLong(columnIndex) == value) {
                return i;
            }
        }
        return -1;
    }

    public long size() {
        return rows.size();
    }

    public Row getUncheckedRow(long index) {
        return rows.get((int) index);
    }

    /**
     * Appends a row holding each column type's default value and returns its index.
     */
    public long addEmptyRow() {
        Object[] values = new Object[columnTypes.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = columnTypes.get(i).defaultValue;
        }
        rows.add(new Row(this, values));
        return rows.size() - 1;
    }

    /**
     * The rows after it move up by one; a Row already handed out keeps its values.
     */
    public void remove(long index) {
        rows.remove((int) index);
    }

    public void clear() {
        rows.clear();
    }
}
