// Stand-in for Realm (io.realm.RealmObjectSchema): the fields of one stored class, changed by
// migrations.
package io.realm;

import io.realm.internal.Table;

public class RealmObjectSchema {

    private final Table table;

    RealmObjectSchema(Table table) {
        this.table = table;
    }

    public boolean hasField(String fieldName) {
        return table.getColumnIndex(fieldName) != -1;
    }

    /**
     * Adds a column for the field: String is nullable, int is not. Existing rows get null or 0.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        // Only String and int here; Realm also accepts boolean, long, Date and others.
        if (fieldType == String.class) {
            table.addColumn(RealmFieldType.STRING, fieldName, true);
        } else if (fieldType == int.class) {
            table.addColumn(RealmFieldType.INTEGER, fieldName, false);
        } else {
            throw new IllegalArgumentException("Realm doesn't support this field type: " + fieldName + "(" + fieldType + ")");
        }
        return this;
    }

    /**
     * A required field holds no null; its null values become "" (or 0).
     */
    public RealmObjectSchema setRequired(String fieldName, boolean required) {
        long columnIndex = table.getColumnIndex(fieldName);
        if (required) {
            table.convertColumnToNotNullable(columnIndex);
        } else {
            table.convertColumnToNullable(columnIndex);
        }
        return this;
    }
}
