package com.ixnolia.swing.requesttable.filter.parser;

import com.ixnolia.swing.requesttable.RequestTableModel;
import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;

/**
 * What a visit needs: the row being tested and the table model that custom columns are looked up
 * in, which may be null.
 */
public class VisitorData {
    /**
     * tableModel may be null, and then every comparison on a bracketed column is false.
     */
    private final SimpleRequestRowObject row;
    private final RequestTableModel<?> tableModel;

    public VisitorData(SimpleRequestRowObject row, RequestTableModel<?> tableModel) {
        this.row = row;
        this.tableModel = tableModel;
    }

    public SimpleRequestRowObject getRow() {
        return row;
    }

    public RequestTableModel<?> getTableModel() {
        return tableModel;
    }
}
