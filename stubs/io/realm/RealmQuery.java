// Stand-in for Realm (io.realm.RealmQuery): conditions on the fields of one class, all of which a
// row must meet; beginGroup/endGroup nest them.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import io.realm.internal.Table;

public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean matches(long rowIndex);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final Table table;
    private final Map<String, Long> columnIndices;
    private final List<Condition> conditions = new ArrayList<Condition>();
    // Conditions of the groups begun and not yet ended, innermost first.
    private final Deque<List<Condition>> openGroups = new ArrayDeque<List<Condition>>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.table = realm.getTable(clazz);
        this.columnIndices = realm.getColumnInfo(clazz).getIndicesMap();
    }

    private long columnIndex(String fieldName) {
        Long columnIndex = columnIndices.get(fieldName);
        if (columnIndex == null) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.");
        }
        return columnIndex;
    }

    private RealmQuery<E> add(Condition condition) {
        (openGroups.isEmpty() ? conditions : openGroups.peek()).add(condition);
        return this;
    }

    private static boolean matchesAll(List<Condition> group, long rowIndex) {
        for (Condition condition : group) {
            if (!condition.matches(rowIndex)) {
                return false;
            }
        }
        return true;
    }

    public RealmQuery<E> equalTo(String fieldName, final String value) {
        final long column = columnIndex(fieldName);
        return add(new Condition() {
            @Override
            public boolean matches(long rowIndex) {
                return Objects.equals(value, table.getValue(column, rowIndex));
            }
        });
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        final long column = columnIndex(fieldName);
        final Long longValue = value == null ? null : Long.valueOf(value.longValue());
        return add(new Condition() {
            @Override
            public boolean matches(long rowIndex) {
                return Objects.equals(longValue, table.getValue(column, rowIndex));
            }
        });
    }

    public RealmQuery<E> beginGroup() {
        openGroups.push(new ArrayList<Condition>());
        return this;
    }

    public RealmQuery<E> endGroup() {
        final List<Condition> group = openGroups.pop();
        return add(new Condition() {
            @Override
            public boolean matches(long rowIndex) {
                return matchesAll(group, rowIndex);
            }
        });
    }

    /**
     * The matching row indices are collected once, when this runs, so the returned results keep
     * those rows and do not pick up rows that later start or stop meeting the conditions, unlike
     * Realm, whose query results update themselves as the data changes.
     */
    public RealmResults<E> findAll() {
        realm.checkIfValid();
        List<Long> rowIndices = new ArrayList<Long>();
        for (long rowIndex = 0; rowIndex < table.size(); rowIndex++) {
            if (matchesAll(conditions, rowIndex)) {
                rowIndices.add(rowIndex);
            }
        }
        return new RealmResults<E>(realm, clazz, rowIndices);
    }

    /**
     * The first object that meets the conditions, or null.
     */
    public E findFirst() {
        realm.checkIfValid();
        for (long rowIndex = 0; rowIndex < table.size(); rowIndex++) {
            if (matchesAll(conditions, rowIndex)) {
                return realm.get(clazz, rowIndex);
            }
        }
        return null;
    }
}
