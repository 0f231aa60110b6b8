/*
 * Maps each Publisher property onto one column of the class_Publisher table, reading and writing
 * the bound row through the Realm it belongs to. initTable creates the four-column table with
 * pubId as an indexed primary key. validateTable checks an existing table against that shape and
 * records the column positions that the getters and setters use, so it must run before any proxy
 * touches a row. copyOrUpdate brings an outside Publisher into a Realm: with update set it
 * rewrites the row whose pubId matches, otherwise it creates a new row through copy, and the
 * caller's cache records the source-to-proxy pairing.
 */
package io.realm;

import com.solletor.newsmix.realmentitymodals.Publisher;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.util.HashMap;
import java.util.Map;

/**
 * Proxy that binds the Publisher fields to one row of the "class_Publisher" table, in the shape of
 * ArticlesRealmProxy, with only the members the Realm stand-in and the app call.
 */
public class PublisherRealmProxy extends Publisher
    implements RealmObjectProxy {

    /**
     * Column positions shared by all proxies; they stay 0 until validateTable fills them in from
     * the table.
     */
    private static long INDEX_PUBID;
    private static long INDEX_TITLE;
    private static long INDEX_IMAGE;
    private static long INDEX_SELECTED;

    /**
     * Each accessor first lets the Realm check that it is still usable, then reads or writes the
     * bound row at the column validateTable recorded.
     */
    public int getPubId() {
        realm.checkIfValid();
        // The column holds a long; narrowing it to int gives back the value that setPubId wrote.
        return (int) row.getLong(INDEX_PUBID);
    }

    public void setPubId(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_PUBID, (long) value);
    }

    public String getTitle() {
        realm.checkIfValid();
        return row.getString(INDEX_TITLE);
    }

    public void setTitle(String value) {
        realm.checkIfValid();
        row.setString(INDEX_TITLE, value);
    }

    public String getImage() {
        realm.checkIfValid();
        return row.getString(INDEX_IMAGE);
    }

    public void setImage(String value) {
        realm.checkIfValid();
        row.setString(INDEX_IMAGE, value);
    }

    public boolean getSelected() {
        realm.checkIfValid();
        return row.getBoolean(INDEX_SELECTED);
    }

    public void setSelected(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_SELECTED, value);
    }

    /**
     * The columns are built only when the table is absent; an existing table is returned as it is,
     * with no check of its columns, which is left to validateTable.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_Publisher")) {
            Table table = transaction.getTable("class_Publisher");
            table.addColumn(ColumnType.INTEGER, "pubId");
            table.addColumn(ColumnType.STRING, "title");
            table.addColumn(ColumnType.STRING, "image");
            table.addColumn(ColumnType.BOOLEAN, "selected");
            table.addSearchIndex(table.getColumnIndex("pubId"));
            table.setPrimaryKey("pubId");
            return table;
        }
        return transaction.getTable("class_Publisher");
    }

    public static void validateTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_Publisher")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Publisher class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Publisher");
        // The count must be exactly four, so an extra column fails here even when all four
        // expected ones are present.
        if(table.getColumnCount() != 4) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 4 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Builds a name-to-type map of columns 0 to 3, so each field below is checked by name
        // rather than by position.
        for(long i = 0; i < 4; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Positions are looked up by name, so a table whose columns are in another order still
        // maps correctly.
        INDEX_PUBID = table.getColumnIndex("pubId");
        INDEX_TITLE = table.getColumnIndex("title");
        INDEX_IMAGE = table.getColumnIndex("image");
        INDEX_SELECTED = table.getColumnIndex("selected");

        if(!columnTypes.containsKey("pubId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'pubId'");
        }
        if(columnTypes.get("pubId") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'pubId'");
        }
        // Compares the table's primary-key column with the position of pubId; a table keyed on any
        // other column fails.
        if(table.getPrimaryKey() != table.getColumnIndex("pubId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'pubId'");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("pubId"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'pubId'");
        }
        if(!columnTypes.containsKey("title")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'title'");
        }
        if(columnTypes.get("title") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'title'");
        }
        if(!columnTypes.containsKey("image")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'image'");
        }
        if(columnTypes.get("image") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'image'");
        }
        if(!columnTypes.containsKey("selected")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'selected'");
        }
        if(columnTypes.get("selected") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'selected'");
        }
    }

    public static Publisher copyOrUpdate(Realm realm, Publisher object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // An object already held by a Realm at the same path is returned untouched, with no new
        // row and no cache entry.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        Publisher realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(Publisher.class);
            long pkColumnIndex = table.getPrimaryKey();
            // Looks the row up by primary key: for a source with pubId 7, a row holding 7 gives
            // its index, and no match gives -1, which falls back to copy.
            long rowIndex = table.findFirstLong(pkColumnIndex, object.getPubId());
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                realmObject = new PublisherRealmProxy();
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                cache.put(object, (RealmObjectProxy) realmObject);
            }
        }
        return canUpdate ? update(realm, realmObject, object, cache) : copy(realm, object, update, cache);
    }

    public static Publisher copy(Realm realm, Publisher newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // The row is created with its key, then every field, pubId included, is written; a null
        // title or image is stored as "", so a later getTitle returns "" rather than null.
        Publisher realmObject = realm.createObject(Publisher.class, newObject.getPubId());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setPubId(newObject.getPubId());
        realmObject.setTitle(newObject.getTitle() != null ? newObject.getTitle() : "");
        realmObject.setImage(newObject.getImage() != null ? newObject.getImage() : "");
        realmObject.setSelected(newObject.getSelected());
        return realmObject;
    }

    /**
     * pubId is not written, since the row was found by that same value; title, image and selected
     * are overwritten, and null strings are again stored as "".
     */
    static Publisher update(Realm realm, Publisher realmObject, Publisher newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setTitle(newObject.getTitle() != null ? newObject.getTitle() : "");
        realmObject.setImage(newObject.getImage() != null ? newObject.getImage() : "");
        realmObject.setSelected(newObject.getSelected());
        return realmObject;
    }

}
