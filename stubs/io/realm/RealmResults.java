// Stand-in for Realm (io.realm.RealmResults): the objects a RealmQuery found, as rows of the
// class's table at the time of the query.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    /**
     * Fixed at query time; Realm's results update live.
     */
    private final List<Long> rowIndices;

    RealmResults(Realm realm, Class<E> clazz, List<Long> rowIndices) {
        this.realm = realm;
        this.clazz = clazz;
        this.rowIndices = rowIndices;
    }

    @Override
    public E get(int location) {
        realm.checkIfValid();
        return realm.get(clazz, rowIndices.get(location));
    }

    @Override
    public int size() {
        return rowIndices.size();
    }

    public E first() {
        return get(0);
    }
}
