// Stand-in for Realm (io.realm.internal.RealmObjectProxy): marks the generated <Model>RealmProxy
// classes; CacheData is what createDetachedCopy keeps per copied object.
package io.realm.internal;

public interface RealmObjectProxy {

    class CacheData<E> {
        public int minDepth;
        public final E object;

        public CacheData(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}
