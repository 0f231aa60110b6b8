// Stand-in for Realm Java 0.8x: one row of a Table, read and written by column index.
package io.realm.internal;

public class Row {

    private final Table table;
    private final Object[] values;

    Row(Table table, Object[] values) {
        this.table = table;
        this.values = values;
    }

    public Table getTable() {
        return table;
    }

    /**
     * Returns -1 once the row has been removed from its table.
     */
    public long getIndex() {
        return table.rows.indexOf(this);
    }

    public long getLong(long columnIndex) {
        return (Long) values[(int) columnIndex];
    }

    public void setLong(long columnIndex, long value) {
        values[(int) columnIndex] = value;
    }

    public boolean getBoolean(long columnIndex) {
        return (Boolean) values[(int) columnIndex];
    }

    public void setBoolean(long columnIndex, boolean value) {
        values[(int) columnIndex] = value;
    }

    public String getString(long columnIndex) {
        return (String) values[(int) columnIndex];
    }

    public void setString(long columnIndex, String value) {
        values[(int) columnIndex] = value;
    }
}
