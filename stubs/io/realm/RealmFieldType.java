// Stand-in for Realm (io.realm.RealmFieldType): the column types the app's models use.
package io.realm;

public enum RealmFieldType {
    INTEGER,
    BOOLEAN,
    STRING,
    LIST
}
