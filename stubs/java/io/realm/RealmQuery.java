// Stand-in for Realm Java 0.8x: a query on the table of one model class. Each condition narrows the
// matching rows at once.
package io.realm;

import io.realm.internal.Row;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final Table table;
    private final List<Row> rows = new ArrayList<Row>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        table = realm.getTable(clazz);
        for (long i = 0; i < table.size(); i++) {
            rows.add(table.getUncheckedRow(i));
        }
    }

    public RealmQuery<E> equalTo(String fieldName, int value) {
        long columnIndex = table.getColumnIndex(fieldName);
        rows.removeIf(row -> row.getLong(columnIndex) != value);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, boolean value) {
        long columnIndex = table.getColumnIndex(fieldName);
        rows.removeIf(row -> row.getBoolean(columnIndex) != value);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<E>(realm, clazz, rows);
    }

    /**
     * Returns null when no row matches.
     */
    public E findFirst() {
        return rows.isEmpty() ? null : realm.get(clazz, rows.get(0));
    }
}
