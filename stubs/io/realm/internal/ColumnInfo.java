// Stand-in for Realm (io.realm.internal.ColumnInfo): base of the proxies' <Model>ColumnInfo, the
// column index of each field of a model class.
package io.realm.internal;

import java.util.Map;

import io.realm.exceptions.RealmMigrationNeededException;

public abstract class ColumnInfo {

    private Map<String, Long> indicesMap;

    /**
     * Index of the column named after the field; a missing column means the file needs a
     * migration.
     */
    protected final long getValidColumnIndex(String realmPath, Table table, String className, String columnName) {
        long columnIndex = table.getColumnIndex(columnName);
        if (columnIndex == -1) {
            throw new RealmMigrationNeededException(realmPath,
                    "Field '" + columnName + "' not found for type " + className);
        }
        return columnIndex;
    }

    protected final void setIndicesMap(Map<String, Long> indicesMap) {
        this.indicesMap = indicesMap;
    }

    /**
     * Column index by field name, as registered by the subclass.
     */
    public Map<String, Long> getIndicesMap() {
        return indicesMap;
    }
}
