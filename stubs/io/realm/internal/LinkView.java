// Stand-in for Realm (io.realm.internal.LinkView): the list of target row indices kept in a LIST
// cell of a row.
package io.realm.internal;

import java.util.List;

public class LinkView {

    private final Table table;
    private final long columnIndex;
    private final long rowIndex;

    public LinkView(Table table, long columnIndex, long rowIndex) {
        this.table = table;
        this.columnIndex = columnIndex;
        this.rowIndex = rowIndex;
    }

    @SuppressWarnings("unchecked")
    private List<Long> targets() {
        // Looked up on every call, so the view follows the cell when the file is read again.
        return (List<Long>) table.getValue(columnIndex, rowIndex);
    }

    public long size() {
        return targets().size();
    }

    public long getTargetRowIndex(long pos) {
        return targets().get((int) pos);
    }

    public void add(long targetRowIndex) {
        table.checkInWrite();
        targets().add(targetRowIndex);
    }

    public void clear() {
        table.checkInWrite();
        targets().clear();
    }
}
