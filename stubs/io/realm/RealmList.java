// Stand-in for Realm (io.realm.RealmList): a list of model objects. A plain RealmList is an
// ArrayList; a managed one (a proxy's list field) is a view over the link list kept in the row.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import io.realm.internal.LinkView;

public class RealmList<E extends RealmObject> extends AbstractList<E> {

    private final List<E> unmanagedList;
    private final Class<E> clazz;
    private final LinkView view;
    private final Realm realm;

    public RealmList() {
        this.unmanagedList = new ArrayList<E>();
        this.clazz = null;
        this.view = null;
        this.realm = null;
    }

    RealmList(Class<E> clazz, LinkView view, Realm realm) {
        this.unmanagedList = null;
        this.clazz = clazz;
        this.view = view;
        this.realm = realm;
    }

    private boolean isManaged() {
        return view != null;
    }

    /**
     * A managed list links the object's row, so the object must be managed by the same Realm.
     */
    @Override
    public boolean add(E object) {
        // A plain list here takes null; Realm's RealmList rejects null with
        // IllegalArgumentException.
        if (isManaged()) {
            realm.checkIfValid();
            view.add(object.row.getIndex());
        } else {
            unmanagedList.add(object);
        }
        modCount++;
        return true;
    }

    @Override
    public E get(int location) {
        if (isManaged()) {
            realm.checkIfValid();
            return realm.get(clazz, view.getTargetRowIndex(location));
        }
        return unmanagedList.get(location);
    }

    @Override
    public int size() {
        if (isManaged()) {
            realm.checkIfValid();
            return (int) view.size();
        }
        return unmanagedList.size();
    }

    /**
     * A managed list drops the links only; the linked rows stay.
     */
    @Override
    public void clear() {
        if (isManaged()) {
            realm.checkIfValid();
            view.clear();
        } else {
            unmanagedList.clear();
        }
        modCount++;
    }
}
