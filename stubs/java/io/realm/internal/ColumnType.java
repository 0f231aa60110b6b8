// Stand-in for Realm Java 0.8x: the column types the generated proxies create, each with the value
// a new row holds.
package io.realm.internal;

public enum ColumnType {
    INTEGER(0L),
    BOOLEAN(false),
    STRING("");

    final Object defaultValue;

    ColumnType(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}
