// Stand-in for Realm (io.realm.DynamicRealm): the Realm handed to a RealmMigration, reached by
// class names instead of model classes.
package io.realm;

import io.realm.internal.ImplicitTransaction;

public class DynamicRealm {

    private final ImplicitTransaction transaction;

    DynamicRealm(ImplicitTransaction transaction) {
        this.transaction = transaction;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(transaction);
    }
}
