package com.ixnolia.swing.requesttable.column;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of a table, each visible or hidden by default; getAllColumns lists the visible ones
 * in the order added, then the hidden ones.
 *
 * @param <ROW> the type of row the columns read
 */
public class TableColumnDescriptor<ROW> {
    private final List<DynamicTableColumn<ROW, ?>> visibleColumns = new ArrayList<>();
    private final List<DynamicTableColumn<ROW, ?>> hiddenColumns = new ArrayList<>();

    public void addVisibleColumn(DynamicTableColumn<ROW, ?> column) {
        visibleColumns.add(column);
    }

    public void addHiddenColumn(DynamicTableColumn<ROW, ?> column) {
        hiddenColumns.add(column);
    }

    /**
     * A new list on each call, so changing it leaves the descriptor as it was.
     */
    public List<DynamicTableColumn<ROW, ?>> getAllColumns() {
        List<DynamicTableColumn<ROW, ?>> all = new ArrayList<>(visibleColumns);
        all.addAll(hiddenColumns);
        return all;
    }

    /**
     * A column that was never added counts as hidden.
     */
    public boolean isVisibleByDefault(DynamicTableColumn<ROW, ?> column) {
        return visibleColumns.contains(column);
    }
}
