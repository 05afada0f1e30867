// Stand-in for Realm (io.realm.internal.Table): a table of one model class, held in memory by its
// ImplicitTransaction and written to the Realm file with it (Java serialization).
package io.realm.internal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import io.realm.RealmFieldType;

public class Table implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final List<String> columnNames = new ArrayList<String>();
    private final List<RealmFieldType> columnTypes = new ArrayList<RealmFieldType>();
    private final List<Boolean> columnNullable = new ArrayList<Boolean>();
    // Name of the target table of each LIST column, null for the other columns.
    private final List<String> linkTargets = new ArrayList<String>();
    // One list of cell values per row, in column order; a LIST cell holds the target row indices.
    private final List<List<Object>> rows = new ArrayList<List<Object>>();
    private String primaryKey = "";

    // The group this table belongs to; set again after the file is read.
    private transient ImplicitTransaction group;

    Table(String name, ImplicitTransaction group) {
        this.name = name;
        this.group = group;
    }

    void setGroup(ImplicitTransaction group) {
        this.group = group;
    }

    public String getName() {
        return name;
    }

    public long addColumn(RealmFieldType type, String columnName, boolean isNullable) {
        return addColumn(type, columnName, isNullable, null);
    }

    public long addColumnLink(RealmFieldType type, String columnName, Table target) {
        return addColumn(type, columnName, false, target.getName());
    }

    private long addColumn(RealmFieldType type, String columnName, boolean isNullable, String target) {
        columnNames.add(columnName);
        columnTypes.add(type);
        columnNullable.add(isNullable);
        linkTargets.add(target);
        // Existing rows get the default of the new column: null when nullable, else the type's zero.
        for (List<Object> row : rows) {
            row.add(defaultValue(type, isNullable));
        }
        return columnNames.size() - 1;
    }

    private static Object defaultValue(RealmFieldType type, boolean isNullable) {
        if (type == RealmFieldType.LIST) {
            return new ArrayList<Long>();
        }
        if (isNullable) {
            return null;
        }
        switch (type) {
            case INTEGER:
                return 0L;
            case BOOLEAN:
                return false;
            default:
                return "";
        }
    }

    /**
     * Makes the column non-nullable; cells holding null get the type's zero value ("" for
     * strings).
     */
    public void convertColumnToNotNullable(long columnIndex) {
        int column = (int) columnIndex;
        columnNullable.set(column, false);
        for (List<Object> row : rows) {
            if (row.get(column) == null) {
                row.set(column, defaultValue(columnTypes.get(column), false));
            }
        }
    }

    public void convertColumnToNullable(long columnIndex) {
        columnNullable.set((int) columnIndex, true);
    }

    /**
     * The key is only recorded: unlike Realm, nothing checks that the column's values are unique.
     */
    public void setPrimaryKey(String columnName) {
        // "" means no primary key.
        primaryKey = columnName;
    }

    public long getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(long columnIndex) {
        return columnNames.get((int) columnIndex);
    }

    /**
     * Index of the column with that name, or -1 when there is none.
     */
    public long getColumnIndex(String columnName) {
        return columnNames.indexOf(columnName);
    }

    public RealmFieldType getColumnType(long columnIndex) {
        return columnTypes.get((int) columnIndex);
    }

    public boolean isColumnNullable(long columnIndex) {
        return columnNullable.get((int) columnIndex);
    }

    public Table getLinkTarget(long columnIndex) {
        return group.getTable(linkTargets.get((int) columnIndex));
    }

    /**
     * Same column names, types, nullability and link targets, in the same order.
     */
    public boolean hasSameSchema(Table other) {
        return columnNames.equals(other.columnNames)
                && columnTypes.equals(other.columnTypes)
                && columnNullable.equals(other.columnNullable)
                && linkTargets.equals(other.linkTargets);
    }

    public long size() {
        return rows.size();
    }

    /**
     * Appends a row holding the default value of every column and returns its index.
     */
    public long addEmptyRow() {
        group.checkInWrite();
        List<Object> row = new ArrayList<Object>(columnNames.size());
        for (int i = 0; i < columnNames.size(); i++) {
            row.add(defaultValue(columnTypes.get(i), columnNullable.get(i)));
        }
        rows.add(row);
        return rows.size() - 1;
    }

    public Object getValue(long columnIndex, long rowIndex) {
        return rows.get((int) rowIndex).get((int) columnIndex);
    }

    public void setValue(long columnIndex, long rowIndex, Object value) {
        group.checkInWrite();
        rows.get((int) rowIndex).set((int) columnIndex, value);
    }

    void checkInWrite() {
        group.checkInWrite();
    }

    /**
     * Takes the columns and rows of the same table read again from the file, keeping this
     * instance so the rows and lists already handed out stay attached.
     */
    void replaceContent(Table other) {
        columnNames.clear();
        columnNames.addAll(other.columnNames);
        columnTypes.clear();
        columnTypes.addAll(other.columnTypes);
        columnNullable.clear();
        columnNullable.addAll(other.columnNullable);
        linkTargets.clear();
        linkTargets.addAll(other.linkTargets);
        rows.clear();
        rows.addAll(other.rows);
        primaryKey = other.primaryKey;
    }
}
