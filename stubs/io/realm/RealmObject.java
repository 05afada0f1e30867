// Stand-in for Realm (io.realm.RealmObject): base of the models. A managed object (a
// <Model>RealmProxy) has its Realm and its row set; a plain one has neither.
package io.realm;

import io.realm.internal.Row;

public abstract class RealmObject {

    protected Realm realm;
    protected Row row;

    /**
     * True for a managed object whose Realm is still open.
     */
    public boolean isValid() {
        return row != null && !realm.isClosed();
    }
}
