// Stand-in for Realm Java 0.8x: an object store held in memory for the life of the process, one per
// Realm path, so every instance opened on a path sees the same data. Model objects are written and
// read through their generated proxies (io.realm.<Model>RealmProxy: initTable, validateTable,
// copyOrUpdate and the accessors), as with Realm itself.
package io.realm;

import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    public static final String DEFAULT_REALM_NAME = "default.realm";

    private static final Map<String, ImplicitTransaction> stores = new HashMap<String, ImplicitTransaction>();
    private static RealmConfiguration defaultConfiguration;

    private final ImplicitTransaction transaction;
    private boolean inTransaction;

    private Realm(ImplicitTransaction transaction) {
        this.transaction = transaction;
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        ImplicitTransaction transaction = stores.get(configuration.getPath());
        if (transaction == null) {
            transaction = new ImplicitTransaction(configuration.getPath());
            stores.put(configuration.getPath(), transaction);
        }
        return new Realm(transaction);
    }

    public static Realm getDefaultInstance() {
        return getInstance(defaultConfiguration);
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public String getPath() {
        return transaction.getPath();
    }

    /**
     * A Realm here is never closed, so it is always valid.
     */
    public void checkIfValid() {
    }

    /**
     * All instances on a path share one store, so there is nothing newer to catch up with.
     */
    public void refresh() {
    }

    /**
     * Writes land in the shared store at once and are never rolled back, so a transaction only
     * brackets them; as with Realm, committing or cancelling with no transaction open throws.
     */
    public void beginTransaction() {
        inTransaction = true;
    }

    public void commitTransaction() {
        cancelTransaction();
    }

    public void cancelTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Not inside a transaction.");
        }
        inTransaction = false;
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        transaction.execute(this);
        commitTransaction();
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * A model's table is made by its proxy's initTable and checked by its validateTable (which also
     * sets the proxy's column indices) the first time this store needs it.
     */
    public Table getTable(Class<? extends RealmObject> clazz) {
        String name = "class_" + clazz.getSimpleName();
        if (!transaction.hasTable(name)) {
            callProxy(clazz, "initTable", new Class<?>[]{ImplicitTransaction.class}, transaction);
            callProxy(clazz, "validateTable", new Class<?>[]{ImplicitTransaction.class}, transaction);
        }
        return transaction.getTable(name);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        Table table = getTable(clazz);
        return get(clazz, table.getUncheckedRow(table.addEmptyRow()));
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        E object = createObject(clazz);
        object.row.setLong(getTable(clazz).getPrimaryKey(), ((Number) primaryKeyValue).longValue());
        return object;
    }

    /**
     * Stores a copy of the object, replacing the stored object with the same primary key if there
     * is one, and returns the stored object.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Class<?> clazz = object instanceof RealmObjectProxy ? object.getClass().getSuperclass() : object.getClass();
        return (E) callProxy(clazz, "copyOrUpdate", new Class<?>[]{Realm.class, clazz, boolean.class, Map.class},
                this, object, true, new HashMap<RealmObject, RealmObjectProxy>());
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> realmObjects = new ArrayList<E>();
        for (E object : objects) {
            realmObjects.add(copyToRealmOrUpdate(object));
        }
        return realmObjects;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(this, clazz);
    }

    public <E extends RealmObject> void clear(Class<E> clazz) {
        getTable(clazz).clear();
    }

    /**
     * A new proxy object reading and writing the given row.
     */
    <E extends RealmObject> E get(Class<E> clazz, Row row) {
        E object;
        try {
            object = clazz.cast(proxyClass(clazz).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        object.realm = this;
        object.row = row;
        return object;
    }

    private static Class<?> proxyClass(Class<?> clazz) throws ClassNotFoundException {
        return Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy");
    }

    private static Object callProxy(Class<?> clazz, String method, Class<?>[] parameterTypes, Object... args) {
        try {
            return proxyClass(clazz).getMethod(method, parameterTypes).invoke(null, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
