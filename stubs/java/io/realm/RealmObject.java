// Stand-in for Realm Java 0.8x: the base of the model classes. A stored object is a generated proxy
// whose realm and row are set; a plain model object has neither.
package io.realm;

import io.realm.internal.Row;

public abstract class RealmObject {

    protected Row row;
    protected Realm realm;

    /**
     * False for an object that is not stored, or whose row has been deleted.
     */
    public boolean isValid() {
        return row != null && row.getIndex() != -1;
    }
}
