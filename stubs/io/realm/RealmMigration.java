// Stand-in for Realm (io.realm.RealmMigration): run by Realm.getInstance when the stored schema
// version is below the configured one.
package io.realm;

public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
