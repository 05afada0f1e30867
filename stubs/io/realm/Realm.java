// Stand-in for Realm (io.realm.Realm): a small object store. One Realm per file, shared by every
// caller of getInstance and counted: close releases one reference, the last one closes it. The
// tables are kept by an ImplicitTransaction and written to the file at each commit. Model classes
// are handled by their generated proxies, found by name (io.realm.<Model>RealmProxy): initTable
// and validateTable when a class is first used, the proxy's constructor for each object.
package io.realm;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

public final class Realm {

    // Open Realms by file path.
    private static final Map<String, Realm> instances = new HashMap<String, Realm>();

    private final RealmConfiguration configuration;
    private final ImplicitTransaction transaction;
    private final Map<Class<?>, ColumnInfo> columnInfos = new HashMap<Class<?>, ColumnInfo>();
    private final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();
    private int referenceCount;
    private volatile boolean closed;

    /**
     * Reads the file, or starts an empty one. A stored schema version below the configured one
     * runs the configured migration; the configured version is then stored.
     */
    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.transaction = new ImplicitTransaction(configuration.getPath());
        long storedVersion = transaction.getVersion();
        long version = configuration.getSchemaVersion();
        // A stored version above the configured one opens quietly here; Realm refuses such a file
        // with IllegalArgumentException.
        if (storedVersion < version) {
            transaction.beginWrite();
            if (storedVersion != ImplicitTransaction.UNVERSIONED) {
                configuration.getMigration().migrate(new DynamicRealm(transaction), storedVersion, version);
            }
            transaction.setVersion(version);
            transaction.commitWrite();
        }
    }

    /**
     * One instance per file here serves every thread. Realm instead gives each thread its own
     * instance and throws when an instance is used from another thread.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (instances) {
            Realm realm = instances.get(configuration.getPath());
            if (realm == null) {
                realm = new Realm(configuration);
                instances.put(configuration.getPath(), realm);
            }
            realm.referenceCount++;
            return realm;
        }
    }

    /**
     * Releases one reference; the last one closes the Realm, and the next getInstance reads the
     * file again.
     */
    public void close() {
        synchronized (instances) {
            referenceCount--;
            if (referenceCount == 0) {
                closed = true;
                instances.remove(configuration.getPath());
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public String getPath() {
        return configuration.getPath();
    }

    public void beginTransaction() {
        checkIfValid();
        transaction.beginWrite();
    }

    /**
     * Writes every table to the file and ends the write transaction.
     */
    public void commitTransaction() {
        checkIfValid();
        transaction.commitWrite();
    }

    /**
     * Data written through any Realm of this file is already shared in memory; this reads the file
     * again when another process changed it.
     */
    public void refresh() {
        checkIfValid();
        transaction.reloadIfChanged();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<E>(this, clazz);
    }

    /**
     * Adds a row with default values to the class's table and returns the object over it. Only
     * inside a transaction.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkIfValid();
        long rowIndex = getTable(clazz).addEmptyRow();
        return get(clazz, rowIndex);
    }

    /**
     * A plain copy of a managed object and of the objects it links (the proxy's
     * createDetachedCopy), readable after this Realm is closed.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        checkIfValid();
        return (E) invokeStatic(realmObject.getClass(), "createDetachedCopy", realmObject, 0, Integer.MAX_VALUE,
                new HashMap<RealmObject, RealmObjectProxy.CacheData<RealmObject>>());
    }

    Table getTable(Class<? extends RealmObject> clazz) {
        getColumnInfo(clazz);
        return tables.get(clazz);
    }

    /**
     * On the first use of a class: creates its table if missing (initTable), checks it against the
     * class (validateTable, which throws RealmMigrationNeededException on a mismatch) and keeps the
     * column indices it returns.
     */
    synchronized ColumnInfo getColumnInfo(Class<? extends RealmObject> clazz) {
        ColumnInfo columnInfo = columnInfos.get(clazz);
        if (columnInfo == null) {
            Class<?> proxyClass = proxyClass(clazz);
            invokeStatic(proxyClass, "initTable", transaction);
            columnInfo = (ColumnInfo) invokeStatic(proxyClass, "validateTable", transaction);
            tables.put(clazz, transaction.getTable((String) invokeStatic(proxyClass, "getTableName")));
            columnInfos.put(clazz, columnInfo);
        }
        return columnInfo;
    }

    /**
     * The managed object (a new proxy) over the row of that index.
     */
    <E extends RealmObject> E get(Class<E> clazz, long rowIndex) {
        ColumnInfo columnInfo = getColumnInfo(clazz);
        try {
            Constructor<?> constructor = proxyClass(clazz).getDeclaredConstructor(ColumnInfo.class);
            constructor.setAccessible(true);
            E object = clazz.cast(constructor.newInstance(columnInfo));
            object.realm = this;
            object.row = new Row(tables.get(clazz), rowIndex);
            return object;
        } catch (InvocationTargetException e) {
            throw rethrow(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create the proxy of " + clazz.getName(), e);
        }
    }

    private static Class<?> proxyClass(Class<?> clazz) {
        try {
            return Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy", true, clazz.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(clazz.getName() + " is not part of the schema for this Realm", e);
        }
    }

    private static Object invokeStatic(Class<?> proxyClass, String name, Object... args) {
        try {
            for (Method method : proxyClass.getMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    return method.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(proxyClass.getName() + "." + name);
        } catch (InvocationTargetException e) {
            throw rethrow(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not call " + proxyClass.getName() + "." + name, e);
        }
    }

    // Hands on what the proxy threw (e.g. RealmMigrationNeededException) as it is.
    private static RuntimeException rethrow(InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof RuntimeException) {
            throw (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        return new IllegalStateException(cause);
    }
}
