// Stand-in for Realm (io.realm.RealmSchema): the classes stored in a Realm file, by class name.
package io.realm;

import io.realm.internal.ImplicitTransaction;

public class RealmSchema {

    private static final String TABLE_PREFIX = "class_";

    private final ImplicitTransaction transaction;

    RealmSchema(ImplicitTransaction transaction) {
        this.transaction = transaction;
    }

    /**
     * The schema of the class, or null when the file has no table for it.
     */
    public RealmObjectSchema get(String className) {
        String tableName = TABLE_PREFIX + className;
        if (!transaction.hasTable(tableName)) {
            return null;
        }
        return new RealmObjectSchema(transaction.getTable(tableName));
    }
}
