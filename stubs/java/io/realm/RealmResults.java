// Stand-in for Realm Java 0.8x: the rows a query found, read as objects through the model's
// generated proxy. clear() deletes those rows from the Realm.
package io.realm;

import io.realm.internal.Row;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Row> rows;

    RealmResults(Realm realm, Class<E> clazz, List<Row> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return realm.get(clazz, rows.get(location));
    }

    @Override
    public int size() {
        return rows.size();
    }

    @Override
    public void clear() {
        for (Row row : rows) {
            row.getTable().remove(row.getIndex());
        }
        rows.clear();
    }
}
